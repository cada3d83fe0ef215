/*
 * List adapter for the category dialog. The constructor copies into ChannelItem rows every gauge
 * in the named ECU definition's profile catalog whose label equals the filter, or every gauge when
 * the filter is null. Rows keep catalog order: getView shows each gauge's display name, and
 * getChannel returns the gauge at a clicked position.
 */
package com.elleren.dashboard.pagesettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.h.lookup.EcuDefinitionRegistry;
import com.elleren.gauge.Gauge;
import com.elleren.gauge.GaugeBase;

import java.util.ArrayList;
import java.util.TreeSet;

final class FilteredChannelAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	private TreeSet<Integer> indices = new TreeSet<Integer>();

	private ArrayList<ChannelItem> items;

	private EcuDefinitionRegistry ecuProvider;

	public FilteredChannelAdapter(Context context, EcuDefinitionRegistry ecuProvider,
			String ecuName, String groupFilter)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ecuProvider = ecuProvider;
		items = new ArrayList<ChannelItem>();

		// Add every gauge of the definition whose label matches the filter (no filter adds all)
		for (Gauge gauge: ecuProvider.findDefinition(ecuName).getProfileCatalog().getGauges())
		{
			// Matching uses equals, so it is exact and case-sensitive.
			if (groupFilter == null || groupFilter.equals(gauge.getLabel()))
			{
				ChannelItem item = new ChannelItem(this);
				item.channel = gauge;
				items.add(item);
			}
		}
	}

	@Override
	public final int getItemViewType(int position)
	{
		// Every position reports type 0, so getView always inflates the item layout.
		return 0;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	/**
	 * Returns the display name string, not the gauge; getChannel returns the gauge itself.
	 */
	@Override
	public final Object getItem(int position)
	{
		return items.get(position).channel.getDisplayName();
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		RowHolder holder = null;
		int type = this.getItemViewType(position);
		// New rows cache their title view in a RowHolder tag, and recycled rows reuse it, so the
		// view lookup happens once per row view.
		if (convertView == null)
		{
			holder = new RowHolder();
			switch (type)
			{
				case 0: { // Item
					convertView = inflater.inflate(R.layout.general_list_item, null);
					holder.titleView = (TextView) convertView.findViewById(R.id.title);
					break;
				}
				case 1: { // Subheader
					convertView = inflater.inflate(R.layout.general_list_subheader, null);
					holder.titleView = (TextView) convertView.findViewById(R.id.subheader);
					break;
				}
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (RowHolder) convertView.getTag();
		}

		ChannelItem item = items.get(position);
		holder.titleView.setText(item.channel.getDisplayName());

		return convertView;
	}

	/**
	 * The index must lie within the filtered list; it is the same position the ListView reports on
	 * click.
	 */
	public final GaugeBase getChannel(int selectedIndex)
	{
		return items.get(selectedIndex).channel;
	}

}
