/*
 * Stand-in for com.google.android.maps.Projection (the Google Maps v1 add-on), which no registry
 * here serves. Written from the callers: turns positions into screen pixels of a MapView and back.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Writes the pixel of in into out (a new Point when out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
