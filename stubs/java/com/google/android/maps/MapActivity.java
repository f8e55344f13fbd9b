/*
 * Stand-in for com.google.android.maps.MapActivity (the Google Maps v1 add-on), which no registry
 * here serves. Written from the callers: the Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the activity shows a route (the maps terms asked hosts to say so). */
	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed() {
		return false;
	}
}
