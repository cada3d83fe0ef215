package com.elleren.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The colour picker's squares, one per colour. Each square's view id is its colour, which
 * ColorItemClickListener reports.
 */
public final class ColorGridAdapter extends BaseAdapter {

	/**
	 * Bright colours first, then the greys; black comes last.
	 */
	public static final int[] COLOURS = { 0xFFFF0000, 0xFF00FF00, 0xFF0080FF, 0xFFFFFF00, 0xFFFF00FF,
			0xFF00FFFF, 0xFFFF8000, 0xFF80FF00, 0xFF8000FF, 0xFFFF0080, 0xFF00FF80, 0xFF0000FF, 0xFFFFFFFF,
			0xFFC0C0C0, 0xFF808080, 0xFF000000 };

	private final Context context;

	public ColorGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return COLOURS.length;
	}

	@Override
	public Object getItem(int position) {
		return COLOURS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View square = convertView != null ? convertView : new View(context);
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		square.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		square.setBackgroundColor(COLOURS[position]);
		square.setId(COLOURS[position]);
		return square;
	}
}
