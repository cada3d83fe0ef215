/*
 * Shows a Google Maps v2 SupportMapFragment filling the content area, adding it only on first
 * creation so that recreation doesn't stack duplicates.
 */
package com.elleren.activity;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

public class MapV2Activity extends ElleRenFragmentActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			SupportMapFragment supportMapFragment = new SupportMapFragment();

			getSupportFragmentManager().beginTransaction().add(android.R.id.content, supportMapFragment).commit();
		}

	}
}
