/*
 * Feeds an expandable list with the option groups of the current project's main ECU definition.
 * The groups are copied once, at construction, so a definition loaded later appears only in a new
 * adapter. Group rows show group titles and child rows show item labels, both as plain text views,
 * and options cannot be selected.
 */
package com.elleren.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.OptionGroup;
import com.elleren.project.persisted.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * The ECU definition's option groups, each expanding to its options. Empty without a loaded
 * definition. Rows are inflated with the given context; the activity is not needed.
 */
final class ExpandableSettingsAdapter extends BaseExpandableListAdapter {

	private final Context context;
	/**
	 * A copy of the page list, taken at construction.
	 */
	private final List<OptionGroup> groups = new ArrayList<OptionGroup>();

	ExpandableSettingsAdapter(Context context, Activity activity) {
		this.context = context;
		Project project = ElleRenApplication.getProject();
		// No project, or no main definition, leaves the list empty instead of failing.
		EcuSession session = project != null ? project.getECUDefinitionProvider().getMainDefinition() : null;
		if (session != null) {
			groups.addAll(session.getPages());
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions. They stay stable only because the list never changes after
		// construction.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(convertView, parent, android.R.layout.simple_expandable_list_item_1,
				groups.get(groupPosition).getTitle());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return row(convertView, parent, android.R.layout.simple_list_item_1,
				groups.get(groupPosition).getItems().get(childPosition).getLabel());
	}

	private View row(View convertView, ViewGroup parent, int layout, String text) {
		// A recycled row is reused as it is, and only its text is replaced.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(layout, parent, false));
		row.setText(text);
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false means taps on options are not delivered as child clicks.
		return false;
	}
}
