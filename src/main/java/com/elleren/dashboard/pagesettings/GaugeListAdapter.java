/*
 * Lists the gauges of every ECU session in an EcuDefinitionRegistry, with one entry for each
 * distinct gauge label, in the order they are first found. Entries are built once in the
 * constructor and never change. getItem returns the display label, and getGroupName and
 * getGaugeName map a row position back to the session name and the raw label. Rows whose positions
 * are in the positions set use the subheader layout; all other rows use the regular item layout.
 */
package com.elleren.dashboard.pagesettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ecu.EcuSession;
import com.elleren.h.lookup.EcuDefinitionRegistry;
import com.elleren.gauge.Gauge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TreeSet;

final class GaugeListAdapter extends BaseAdapter {
	
	private final LayoutInflater inflater;
	private static final int ROW_REGULAR = 0;
	private static final int ROW_HEADER = 1;
	private EcuDefinitionRegistry pageModel;
	private HashSet<String> seenNames;
	/**
	 * Row positions drawn as subheaders; only getItemViewType reads it.
	 */
	private TreeSet<Integer> positions = new TreeSet<Integer>();
	private ArrayList<GaugeListEntry> entries;
	
	/**
	 * List adapter showing one entry per distinct gauge label over all ECU sessions.
	 * 
	 * @param context
	 * @param pageModel
	 */
	public GaugeListAdapter(Context context, EcuDefinitionRegistry pageModel) {
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pageModel = pageModel;
		// Insertion order is kept, and duplicates are detected by the raw gauge label; a null
		// label counts once.
		this.seenNames = new LinkedHashSet<String>();
		this.entries = new ArrayList<GaugeListEntry>();
		GaugeListEntry entry;
		
		for (EcuSession interpreter : pageModel.getDefinitions()) {
			
			String ecuName = interpreter.getEcuName();
			
			for (Gauge g : interpreter.getProfileCatalog().getGauges()) {

				String baseLabel = null;
				String niceLabel = g.getLabel();
				
				// A gauge with no label is shown as the session name plus " Gauges"; otherwise the
				// session name and label are joined, so session "Engine" with label "Boost" shows
				// "Engine Boost".
				if (niceLabel == null) {
					baseLabel = ecuName + " " + "Gauges";
				} else {
					baseLabel = ecuName + " " + niceLabel;
				}
				
				// add returns false for a label already seen, so a later session's gauge with the
				// same label gets no entry and the first session keeps the group name.
				if (seenNames.add(g.getLabel())) {
					entry = new GaugeListEntry(GaugeListAdapter.this);
					entry.gaugeName = g.getLabel();
					entry.groupName = ecuName;
					entry.label = baseLabel;
					entries.add(entry);
				}
				
			}
			
		}
	
	}
	
	@Override
	public final Object getItem(int position) {
		
		return entries.get(position).label;
	
	}
	
	@Override
	public final long getItemId(int position) {
		
		return position;
	
	}
	
	@Override
	public final int getViewTypeCount() {
		
		return 2;
	
	}
	
	@Override
	public final int getItemViewType(int position) {
		
		if (positions.contains(position)) {
			return ROW_HEADER;
		} else {
			return ROW_REGULAR;
		}
	
	}
	
	@Override
	public final int getCount() {
		
		// Each successful add creates exactly one entry, so this equals entries.size().
		return seenNames.size();
	
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		final int rowType = getItemViewType(position);
		TextHolder h;
		
		// getViewTypeCount returns 2, so a recycled view has the same row type as the row and its
		// tag holds a TextHolder made for that layout.
		if (convertView == null) {
			h = new TextHolder();
			
			switch (rowType) {
			
				case ROW_REGULAR:
					convertView = inflater.inflate(R.layout.general_list_item, null);
					h.textView = (TextView) convertView.findViewById(R.id.title);
					break;
				case ROW_HEADER:
					convertView = inflater.inflate(R.layout.general_list_subheader, null);
					h.textView = (TextView) convertView.findViewById(R.id.subheader);
					break;
			
			}
			convertView.setTag(h);
		} else {
			h = (TextHolder) convertView.getTag();
		}
		h.textView.setText(entries.get(position).label);
		return convertView;
	
	}
	
	public final String getGroupName(int index) {
		
		return entries.get(index).groupName;
	
	}
	
	public final String getGaugeName(int index) {
		
		return entries.get(index).gaugeName;
	
	}
	
}
