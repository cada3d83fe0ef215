/*
 * Does nothing except inflate the widget settings layout on creation; it holds no state of its
 * own.
 */
package com.elleren.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dtadroid.R;

/**
 * This Activity shows the widget settings layout.
 */
public class WidgetSettingsActivity extends Activity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_settings_activity_layout);
    }
}
