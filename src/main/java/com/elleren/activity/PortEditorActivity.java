/*
 * Builds a tabbed port editor with seven tabs. Each tab is labelled with a port name and opens its
 * content by launching PortEditorPrefActivity through one shared intent. The second tab is
 * selected at start. The activity also serves as a TabContentFactory that returns a fixed text
 * view for any tag.
 */
package com.elleren.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.dtadroid.R;

public class PortEditorActivity extends TabActivity implements TabContentFactory {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.port_edit_tab_layout);

		final TabHost tabHost = getTabHost();
		// The same intent object, with no extras, is given to every tab.
		final Intent intent = new Intent().setClass(this, PortEditorPrefActivity.class);

		final TabSpec tab1 = tabHost.newTabSpec("pm2_fidle");
		tab1.setIndicator("PM2 Fidle");
		tab1.setContent(intent);
		tabHost.addTab(tab1);

		final TabSpec tab2 = tabHost.newTabSpec("pm3_injled");
		tab2.setIndicator("PM3 Inj LED");
		tab2.setContent(intent);
		tabHost.addTab(tab2);

		final TabSpec tab3 = tabHost.newTabSpec("pm4_accled");
		tab3.setIndicator("PM4 Acc LED");
		tab3.setContent(intent);
		tabHost.addTab(tab3);

		final TabSpec tab4 = tabHost.newTabSpec("pm5_warmupLED");
		tab4.setIndicator("PM5 Warmup LED");
		tab4.setContent(intent);
		tabHost.addTab(tab4);

		final TabSpec tab5 = tabHost.newTabSpec("pt6_IAC1");
		tab5.setIndicator("PT6 IAC1");
		tab5.setContent(intent);
		tabHost.addTab(tab5);

		final TabSpec tab6 = tabHost.newTabSpec("pt7_IAC1");
		tab6.setIndicator("PT7 IAC2");
		tab6.setContent(intent);
		tabHost.addTab(tab6);

		final TabSpec tab7 = tabHost.newTabSpec("pa0_knocken");
		tab7.setIndicator("PA0 Knock Enable");
		tab7.setContent(intent);
		tabHost.addTab(tab7);

		// Index 1 selects the second tab, "PM3 Inj LED".
		tabHost.setCurrentTab(1);
	}

	@Override
	public View createTabContent(String tag) {
		final TextView t = new TextView(this);
		t.setText("wibble");
		return t;
	}
}
