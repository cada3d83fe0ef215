// Stand-in for Google Maps v1 (com.google.android.maps): the activity base class that hosts a
// MapView. No map service is contacted.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
