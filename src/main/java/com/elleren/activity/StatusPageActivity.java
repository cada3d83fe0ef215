/*
 * Activity that shows the status page layout after the base activity's own setup.
 */
package com.elleren.activity;

import android.os.Bundle;

import com.dtadroid.R;

public class StatusPageActivity extends ElleRenFragmentActivityBase
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_page_layout);
    }
}
