// Stand-in for Google Maps v2 (com.google.android.gms.maps, Play services, which renders map tiles
// fetched from Google's servers): a fragment whose view is a plain map-coloured background.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A blank coloured view here, whereas the real fragment shows Google's map.
		View map = new View(getActivity());
		map.setBackgroundColor(0xFFE8E4D8);
		return map;
	}
}
