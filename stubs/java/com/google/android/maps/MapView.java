/*
 * Stand-in for com.google.android.maps.MapView (the Google Maps v1 add-on), which no registry here
 * serves and whose map renderer is not rebuilt. Written from the callers: a plain view with no map
 * tiles. It keeps its overlays, centre and zoom level, projects latitude and longitude to pixels
 * (Web Mercator, 256 pixels for the world at zoom 0), draws every overlay in a shadow pass and then
 * in the normal pass, and hands a tap to the overlays' onTap from the top (last added) down.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final int MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;
	private boolean mBuiltInZoomControls;
	private boolean mStreetView;
	private boolean mSatellite;
	private float mDownX, mDownY;
	private boolean mTapping;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MapView(Context context, String apiKey) {
		super(context);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		setClickable(true);
		setBackgroundColor(Color.rgb(0xE6, 0xEE, 0xDA));
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		postInvalidate();
	}

	int setZoom(int zoom) {
		mZoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
		postInvalidate();
		return mZoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public void setStreetView(boolean on) {
		mStreetView = on;
	}

	public boolean isStreetView() {
		return mStreetView;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
	}

	public boolean isSatellite() {
		return mSatellite;
	}

	private double worldSize() {
		return 256.0 * (1L << mZoom);
	}

	private static double worldX(int longitudeE6) {
		return longitudeE6 / 1E6 / 360.0 + 0.5;
	}

	private static double worldY(int latitudeE6) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitudeE6 / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	public Projection getProjection() {
		final double size = worldSize();
		final double cx = worldX(mCenter.getLongitudeE6()) * size - getWidth() / 2.0;
		final double cy = worldY(mCenter.getLatitudeE6()) * size - getHeight() / 2.0;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.set((int) Math.round(worldX(in.getLongitudeE6()) * size - cx),
						(int) Math.round(worldY(in.getLatitudeE6()) * size - cy));
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double lon = ((x + cx) / size - 0.5) * 360.0;
				double lat = 90.0 - Math.toDegrees(2 * Math.atan(Math.exp(((y + cy) / size - 0.5)
						* 2 * Math.PI)));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		long when = getDrawingTime();
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, true, when);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false, when);
	}

	/**
	 * Overlays see the touch first, from the top down. A touch that lifts near where it went down
	 * is a tap: it goes to the overlays' onTap from the top down until one handles it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(ev, this))
				return true;
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTapping = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > slop || Math.abs(ev.getY() - mDownY) > slop)
				mTapping = false;
			return true;
		case MotionEvent.ACTION_UP:
			if (mTapping) {
				mTapping = false;
				GeoPoint p = getProjection().fromPixels((int) ev.getX(), (int) ev.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this))
						break;
				}
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTapping = false;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
