// Stand-in for the old Google Maps add-on (com.google.android.maps, no longer served): the activity base of a map screen.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the screen shows a route, which the map service's terms ask to be told. */
	protected abstract boolean isRouteDisplayed();
}
