/*
 * Fills a spinner with previews of the component's repeat options. Each entry of
 * model.getOptions() is a pair of values drawn as a RepeatXYShape, and positions index that
 * options array, which callers use instead of items or ids.
 */
package com.elleren.dashboard.pagesettings;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.component.SvgComponent;
import com.elleren.shapes.RepeatXYShape;

public final class RepeatXYAdapter extends BaseAdapter
{
	LayoutInflater inflater = LayoutInflater.from(ElleRenApplication.getAppContext());
	
	SvgComponent model;

	public RepeatXYAdapter(SvgComponent model)
	{
		this.model = model;
	}
	@Override
	public int getCount()
	{
		return model.getOptions().length;
	}

	@Override
	public Object getItem(int position)
	{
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
		if (convertView == null) convertView = inflater.inflate(R.layout.widget_settings_repeatxy_spinner_row_layout, null);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
		// Each options entry needs at least two values; the first two are passed to the shape.
		ShapeDrawable sd = new ShapeDrawable(new RepeatXYShape(model.getOptions()[position][0], model.getOptions()[position][1]));
		sd.setBounds(0,0,50,50);
		sd.getPaint().setStyle(Paint.Style.FILL);
		imageView.setBackgroundDrawable(sd);
		// The same drawable, bounded to 50 by 50 pixels and filled, is set as both the background
		// and the image.
		imageView.setImageDrawable(sd);
		return convertView;
	}

}
