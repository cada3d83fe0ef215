/*
 * Supplies rows for a list of background tiles named by the owner dialog's tileNames. Each row
 * shows an SVG picture read from the asset folder svg_tiles, plus a title made from the file name.
 * getItem always returns null and getItemId always returns 0, so a tile can only be identified by
 * its position in tileNames. The picture is loaded again on every getView call, even for a
 * recycled row.
 */
package com.elleren.dashboard.pagesettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.trevorpage.tpsvg.SVGView;

import java.io.FileNotFoundException;
import java.io.IOException;

final class BackgroundTileAdapter extends BaseAdapter {
	
	final BackgroundSettingsDialog owner;
	LayoutInflater inflater = LayoutInflater.from(ElleRenApplication.getAppContext());
	private com.trevorpage.tpsvg.c svgLoader = com.trevorpage.tpsvg.c.a();
	
	public BackgroundTileAdapter(BackgroundSettingsDialog backgroundSettingsDialog) {
	
		this.owner = backgroundSettingsDialog;
	
	}

	@Override
	public final int getCount() {
		return owner.tileNames.length;
	}

	@Override
	public final Object getItem(int arg0) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its picture and title are replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.widget_settings_design_spinner_row_layout, null);
		}
		try {
			// Errors while opening the tile asset are printed and ignored, and the row still gets
			// its title.
			com.trevorpage.tpsvg.d newSvg = svgLoader.a(owner.assets.open("svg_tiles/" + owner.tileNames[position]), owner.tileNames[position], ElleRenApplication.getAppContext());
			SVGView view = (SVGView) convertView.findViewById(R.id.svg_image);
			view.a(newSvg);
			view.a();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		TextView t = (TextView) convertView.findViewById(R.id.svg_title);
		// Title from file name: underscores to spaces, extension dropped, first letter capitalised
		String title = owner.tileNames[position].replace("_", " ");
		// Expects the name to end in a four-character extension. For example, "carbon_fibre.svg"
		// becomes "carbon fibre.svg", then "carbon fibre", then "Carbon fibre".
		title = title.substring(0,title.length() - 4);
		title = Character.toUpperCase(title.charAt(0)) + title.substring(1);
		t.setText(title);
		return convertView;
	}
	
}
