/*
 * Stand-in for com.google.android.maps.MapController (the Google Maps v1 add-on), which no
 * registry here serves. Written from the callers: moves and zooms its MapView. animateTo moves at
 * once, as no animation is drawn.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** Returns the zoom level set, kept within 1 and MapView.getMaxZoomLevel(). */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		int zoom = mMapView.getZoomLevel();
		return mMapView.setZoom(zoom + 1) != zoom;
	}

	public boolean zoomOut() {
		int zoom = mMapView.getZoomLevel();
		return mMapView.setZoom(zoom - 1) != zoom;
	}
}
