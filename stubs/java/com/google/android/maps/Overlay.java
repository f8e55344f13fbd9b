/*
 * Stand-in for com.google.android.maps.Overlay (the Google Maps v1 add-on), which no registry here
 * serves. Written from the callers: something drawn on a MapView, first in a shadow pass, then in
 * the normal pass, and told of taps on the map.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class Overlay {

	protected static final float SHADOW_X_SKEW = -0.9f;
	protected static final float SHADOW_Y_SCALE = 0.5f;

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Draws through draw(canvas, mapView, shadow); returns true to be drawn again soon. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** Returns true when the overlay handled the tap at p; overlays below are then not told. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** Draws drawable (its bounds relative to the point) at x, y; skewed and faint as a shadow. */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		canvas.save();
		canvas.translate(x, y);
		if (shadow) {
			canvas.skew(SHADOW_X_SKEW, 0);
			canvas.scale(1, SHADOW_Y_SCALE);
			drawable.setAlpha(80);
		}
		drawable.draw(canvas);
		if (shadow)
			drawable.setAlpha(255);
		canvas.restore();
	}
}
