/*
 * Activity launched inside each port editor tab; on creation it runs only the base Activity setup
 * and sets no layout.
 */
package com.elleren.activity;

import android.app.Activity;
import android.os.Bundle;

public class PortEditorPrefActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
