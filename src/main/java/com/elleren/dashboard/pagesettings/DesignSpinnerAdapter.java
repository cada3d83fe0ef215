/*
 * Fills the widget dialog's design spinner with one row per entry of the dialog's designFiles.
 * Each row gets an SVGView fed from that asset file under the model's resource folder, plus a
 * title derived from the file name.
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
import com.trevorpage.tpsvg.c;
import com.trevorpage.tpsvg.d;

import java.io.FileNotFoundException;
import java.io.IOException;

final class DesignSpinnerAdapter extends BaseAdapter
{
	LayoutInflater inflater = LayoutInflater.from(ElleRenApplication.getAppContext());
	
	final WidgetSettingsDialog dialog;
	
	private final c svgLoader = c.a();

	public DesignSpinnerAdapter(WidgetSettingsDialog widgetSettingsDialog)
	{
		dialog = widgetSettingsDialog;
	}

	@Override
	public int getCount()
	{
		return dialog.designFiles.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		// No item object or id is exposed; callers use the position, which indexes designFiles.
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) convertView = inflater.inflate(R.layout.widget_settings_design_spinner_row_layout, null);
		
		// Display image
		try 
		{
			// A missing or unreadable file only prints a stack trace, and the row still gets its
			// title.
			d document = svgLoader.a(dialog.assets.open(dialog.model.getResourceFolder() + "/" + dialog.designFiles[position]), dialog.designFiles[position], ElleRenApplication.getAppContext());
			SVGView image = (SVGView)convertView.findViewById(R.id.svg_image);
			image.a(document);
			image.a();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Display image's name
		TextView lblTitle = (TextView)convertView.findViewById(R.id.svg_title);
		// For example "dial_dark.svg" becomes "dial dark.svg", then "dial dark" once the
		// four-character extension is cut, then "Dial dark"; a name needs at least one character
		// before that extension.
		String title = dialog.designFiles[position].replace("_", " ");
		title = title.substring(0, title.length() - 4); // filename minus ext
		title = Character.toUpperCase(title.charAt(0)) + title.substring(1); // first initial upper case
		lblTitle.setText(title);
		
		return convertView;
	}
}
