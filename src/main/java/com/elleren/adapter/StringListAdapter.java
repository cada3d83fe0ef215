/*
 * Adapts a list of strings for list and spinner views, hiding every entry equal to "INVALID".
 * getCount excludes those entries, and toListIndex turns a visible position into a list index by
 * skipping them. Views are TextViews inflated from a resource. resetDropDownLayout switches only
 * the dropdown to the dialog item layout. getSourcePosition hands the position, list and field
 * index to ConfigFieldLookup.
 */
package com.elleren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elleren.util.ConfigFieldLookup;

import java.util.Collections;
import java.util.List;

/*
 * A simple list adapter for string lists
 * - Supports marking of invalid items, which are skipped over
 * - The dropdown layout can be switched to a dialog item layout
 */
public final class StringListAdapter extends BaseAdapter {

   public StringListAdapter(Context context, int resource, List<String> strings, int index) {
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Counted once, so later changes to the list are not seen. For example, ["a", "INVALID",
      // "b"] gives 2.
      validCount = strings.size() - Collections.frequency(strings, "INVALID");
      items = strings;

      fieldIndex = index;
      itemResource = dropDownResource = resource;
   }

   public final int getSourcePosition(int position) {
      return ConfigFieldLookup.countValidEntries(position, items, fieldIndex);
   }

   public final void resetDropDownLayout() {
      dropDownResource = android.R.layout.select_dialog_item;
   }

   public final String getTextAt(int position) {
      return items.get(toListIndex(position));
   }

   @Override
   public final int getCount() {
      return validCount;
   }

   @Override
   public final Object getItem(int position) {
      return getTextAt(position);
   }

   @Override
   public final long getItemId(int position) {
      // Every item reports id 0.
      return 0;
   }

   @Override
   public final int getViewTypeCount() {
      return 1;
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      return buildView(position, view, parent, itemResource);
   }

   /**
    * Walks the list, counting down only on valid entries. With ["a", "INVALID", "b"] and position
    * 1: "a" drops position to 0, "INVALID" is skipped, and "b" stops the loop at index 2. A
    * position at or past getCount() returns items.size().
    */
   private int toListIndex(int position) {

      int index = 0;

      for (String item : items) {
         if (!item.equals("INVALID")) {
            if (position == 0)
               break;
            position--;
         }
         index++;
      }

      return index;
   }

   @Override
   public final View getDropDownView(int position, View view, ViewGroup parent) {
      return buildView(position, view, parent, dropDownResource);
   }

   private View buildView(int position, View view, ViewGroup parent, int resource) {

      final TextView retView;

      // A recycled view is reused instead of inflating a new one, and it must be a TextView.
      if (view == null) {
         retView = (TextView) inflater.inflate(resource, parent, false);
      } else {
         try {
            retView = (TextView) view;
         } catch (ClassCastException e) {
            throw new IllegalStateException("the convertView needs to be a TextView", e);
         }
      }

      final String data = items.get(toListIndex(position));
      retView.setText(data);

      return retView;
   }

   private LayoutInflater inflater;
   private List<String> items;
   private int itemResource;
   private int dropDownResource;
   private int fieldIndex;

   private boolean dirty = false;
   private int validCount = 0;
}
