/*
 * Stand-in for com.google.android.maps.MyLocationOverlay (the Google Maps v1 add-on), which no
 * registry here serves. Written from the callers: enableMyLocation listens to the LocationManager's
 * GPS and network providers and each fix comes to onLocationChanged, which keeps it and redraws
 * the map; the overlay draws the device's position as a blue dot with its accuracy circle.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final MapView mMapView;
	private final LocationManager mLocationManager;
	private boolean mEnabled = false;
	private Location mLastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Starts listening; returns false when no provider could be listened to. */
	public boolean enableMyLocation() {
		boolean any = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			try {
				mLocationManager.requestLocationUpdates(provider, 0, 0, this,
						Looper.getMainLooper());
				any = true;
			} catch (RuntimeException e) {
				// provider missing or not permitted
			}
		}
		mEnabled = any;
		return any;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
		mEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return mEnabled;
	}

	public Location getLastFix() {
		return mLastFix;
	}

	public GeoPoint getMyLocation() {
		if (mLastFix == null)
			return null;
		return new GeoPoint((int) (mLastFix.getLatitude() * 1E6),
				(int) (mLastFix.getLongitude() * 1E6));
	}

	public void onLocationChanged(Location location) {
		mLastFix = location;
		mMapView.postInvalidate();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (!shadow && mLastFix != null)
			drawMyLocation(canvas, mapView, mLastFix, getMyLocation(), when);
		return false;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix,
			GeoPoint myLocation, long when) {
		Point p = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (lastFix.hasAccuracy()) {
			// pixels per metre at this latitude: the world's width over the equator's length,
			// shrunk by cos(latitude)
			double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(lastFix.getLatitude()))
					/ (256.0 * (1L << mapView.getZoomLevel()));
			paint.setColor(Color.argb(48, 0x19, 0x76, 0xD2));
			canvas.drawCircle(p.x, p.y, (float) (lastFix.getAccuracy() / metresPerPixel), paint);
		}
		paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
