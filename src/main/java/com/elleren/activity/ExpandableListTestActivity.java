/*
 * Inflates a test layout and fills its expandable list with an ExpandableSettingsAdapter, passing
 * this activity for both constructor arguments.
 */
package com.elleren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.dtadroid.R;

/**
 * Activity for testing the expandable list layout.
 */
public class ExpandableListTestActivity extends Activity {

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.test_expandable_list_layout);

      // get reference to the ExpandableListView
      expandableList = (ExpandableListView) findViewById(R.id.ExpList);

      expandableAdapter = new ExpandableSettingsAdapter(this, this);

      expandableList.setAdapter(expandableAdapter);
   }

   private ExpandableListView expandableList;
   private ExpandableSettingsAdapter expandableAdapter;
}
