/*
 * Feeds the directory list view from the helper's entry list, reading the count and the names live
 * on each call. The activity must call notifyDataSetChanged after the list grows, or new rows stay
 * hidden.
 */
package com.elleren.ms3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dtadroid.R;

public final class DirectoryAdapter  extends BaseAdapter
{
	final SDCardTestActivity activity;
	
	private final Context context;
	
	DirectoryAdapter(SDCardTestActivity activity, Context context1)
	{
		super();
		this.activity = activity;
        context = context1;
    }
	
    @Override
	public final int getCount()
	{
        // The count is read fresh each time, so it follows entries that parseDirectory has
        // appended since the last call.
        return activity.sdCardHelper.getEntryCount();
    }
    
    @Override
	public final Object getItem(int i)
	{
        return null;
    }

    @Override
	public final long getItemId(int x)
	{
        return 0;
    }
    
    @Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
    	// Inflate a new row view.
    	View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.filerowlayout, parent, false);
    	// A fresh row is inflated on every call; convertView is not reused.
    	TextView tv = (TextView) view.findViewById(R.id.filenamelabel);

    	// Set the filename text field,
    	if (activity.sdCardHelper.getEntryCount() > position)
    	{
    		// A position at or beyond the entry count leaves the inflated label text unchanged.
    		tv.setText(activity.sdCardHelper.getEntryName(position));
    	}
    	
        return view;
    }
}
