/*
 * Adapter for the file picker list that shows each File as a single-line name with a file or
 * folder icon. A row layout is inflated only when the list offers no recycled row.
 */
package com.elleren.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dtadroid.R;

import java.io.File;
import java.util.List;

final class FileListAdapter extends ArrayAdapter<File>
{
    final FilePickerActivity activity;
    public FileListAdapter(FilePickerActivity activity, Context context, List objects)
    {
        super(context, R.layout.file_picker_list_item, android.R.id.text1, objects);
        this.activity = activity;
        // getView reads items from this field by position rather than through ArrayAdapter's
        // getItem.
        files = objects;
    }

    private List<File> files;
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is a row the list recycles. Reusing it avoids inflating a layout per item,
        // but it means the text and icon below must be set on every call.
        View row = convertView;
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.file_picker_list_item, parent, false);
        }

        File object = files.get(position);

        ImageView imageView = (ImageView) row.findViewById(R.id.file_picker_image);

        TextView textView = (TextView) row.findViewById(R.id.file_picker_text);

        textView.setSingleLine(true);
        textView.setText(object.getName());

        // Anything that is not a plain file, directories included, gets the folder icon.
        if (object.isFile())
        {
            imageView.setImageResource(R.drawable.file);
        }
        else
        {
            imageView.setImageResource(R.drawable.folder);
        }

        return row;
    }

}
