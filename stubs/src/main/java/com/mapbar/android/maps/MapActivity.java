package com.mapbar.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Mapbar map SDK's map-activity base (a renderer, not served): an Activity that
 * asks whether a route is shown. No route is drawn.
 */
public class MapActivity extends Activity {

	protected boolean isRouteDisplayed() {
		return false;
	}
}
