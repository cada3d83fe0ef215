/*
 * Builds one row per channel of the last log, using the stored trace when there is one and a new
 * hidden trace otherwise. A tap remembers the row in selected and shows the division choices. A
 * chosen division or a picked colour changes that same object in place, stores it and redraws the
 * list. The list rows are the objects that get stored, so no reload is needed after a change.
 */
package com.elleren;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.widget.ColorGridAdapter;
import com.elleren.widget.ColorPickerDialog;
import com.elleren.widget.OnColorSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The log graph's settings: for each channel of the log opened last, the division it is drawn in
 * (or hidden) and its colour. A tap on a channel offers its divisions and a colour button.
 */
public class GraphSettings extends ListActivity implements DialogInterface.OnClickListener, OnColorSelectedListener {

	private GraphSeriesDatabase database;
	private SeriesAdapter adapter;
	/**
	 * The row tapped last; both the division dialog and the colour picker change this object.
	 */
	private GraphSeries selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.graph_settings);

		database = new GraphSeriesDatabase(this);
		// Indexed by name so each log channel can find its stored trace.
		Map<String, GraphSeries> stored = new HashMap<String, GraphSeries>();
		for (GraphSeries series : database.getSeries()) {
			stored.put(series.name, series);
		}

		// Column 0 of a log is the time, which the graph's x axis shows.
		String[] names = GraphSeriesDatabase.getSeriesNames();
		List<GraphSeries> rows = new ArrayList<GraphSeries>();
		for (int i = 1; i < names.length; i++) {
			GraphSeries series = stored.get(names[i]);
			// A new trace starts hidden (division 0). Its colour comes from its index: with a
			// palette of 9 entries, i = 9 wraps to (9 - 1) % 8 = 0, the first colour, and index 8
			// is never picked.
			if (series == null) {
				// The palette ends with black, which a new trace does not get.
				series = new GraphSeries(names[i],
						ColorGridAdapter.COLOURS[(i - 1) % (ColorGridAdapter.COLOURS.length - 1)], 0);
			}
			rows.add(series);
		}
		adapter = new SeriesAdapter(this, rows);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		selected = adapter.getItem(position);
		// There is one more entry than the division count, because index 0 means hidden. With 4
		// divisions the choices are 0 to 4, and each index equals its division.
		String[] divisions = new String[AppPreferences.getGraphDivisions() + 1];
		divisions[0] = getString(R.string.graph_series_hidden);
		for (int i = 1; i < divisions.length; i++) {
			divisions[i] = getString(R.string.graph_series_division, i);
		}
		// A stored division above the current count shows as the last choice; for example, 6 shows
		// as 4.
		new AlertDialog.Builder(this).setTitle(selected.name)
				.setSingleChoiceItems(divisions, Math.min(selected.division, divisions.length - 1), this)
				.setNeutralButton(R.string.graph_series_colour, this).show();
	}

	/**
	 * A division chosen in the dialog, or its colour button.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Single-choice items report their index, 0 or more, while the neutral button reports a
		// negative constant, so the two never collide.
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			ColorPickerDialog picker = new ColorPickerDialog(this);
			picker.setOnColorSelectedListener(this);
			// The division dialog stays open under the picker, so a division can still be chosen
			// afterwards.
			picker.show();
		} else {
			selected.division = which;
			save();
			dialog.dismiss();
		}
	}

	@Override
	public void onColorSelected(int color) {
		selected.colour = color;
		save();
	}

	private void save() {
		// Writes the whole trace, so colour and division are saved together.
		database.putSeries(selected);
		// The graph loads its traces again when its surface is next created.
		ElleRenApplication.setInitialised(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the writable database that putSeries left open.
		database.close();
	}

	/**
	 * One row per channel: a swatch of its colour, its name and its division.
	 */
	private static final class SeriesAdapter extends ArrayAdapter<GraphSeries> {

		SeriesAdapter(Context context, List<GraphSeries> rows) {
			super(context, android.R.layout.simple_list_item_1, rows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView handles view reuse and sets text from toString, which is replaced
			// below.
			TextView view = (TextView) super.getView(position, convertView, parent);
			GraphSeries series = getItem(position);
			view.setText(series.division == 0
					? getContext().getString(R.string.graph_series_hidden_row, series.name)
					: getContext().getString(R.string.graph_series_row, series.name, series.division));
			// The swatch is a square as tall as the text, with half that size as the gap before
			// the name.
			int size = (int) view.getTextSize();
			ColorDrawable swatch = new ColorDrawable(series.colour);
			swatch.setBounds(0, 0, size, size);
			view.setCompoundDrawables(swatch, null, null, null);
			view.setCompoundDrawablePadding(size / 2);
			return view;
		}
	}
}
