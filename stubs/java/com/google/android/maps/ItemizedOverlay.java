/*
 * Stand-in for com.google.android.maps.ItemizedOverlay (the Google Maps v1 add-on), which no
 * registry here serves. Written from the callers: an Overlay of OverlayItems that a subclass
 * supplies through size() and createItem(i), read again on each populate(). Each item is drawn
 * with its marker (bounds relative to the item's point) and a tap on a marker goes to onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private int mLastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the bounds so that the drawable's bottom centre is on the point. */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = Math.max(0, drawable.getIntrinsicWidth());
		int h = Math.max(0, drawable.getIntrinsicHeight());
		drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return drawable;
	}

	/** Sets the bounds so that the drawable's centre is on the point. */
	protected static Drawable boundCenter(Drawable drawable) {
		int w = Math.max(0, drawable.getIntrinsicWidth());
		int h = Math.max(0, drawable.getIntrinsicHeight());
		drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again from size() and createItem(i). */
	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			mItems.add(createItem(i));
		mLastFocusedIndex = -1;
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	public int getLastFocusedIndex() {
		return mLastFocusedIndex;
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		mLastFocusedIndex = lastFocusedIndex;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : mDefaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (Item item : new ArrayList<Item>(mItems)) {
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			mapView.getProjection().toPixels(item.getPoint(), p);
			drawAt(canvas, marker, p.x, p.y, shadow);
		}
	}

	/** Finds the topmost item whose marker covers p and hands it to onTap(index). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item item = mItems.get(i);
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			mapView.getProjection().toPixels(item.getPoint(), at);
			if (hitTest(item, marker, tap.x - at.x, tap.y - at.y)) {
				mLastFocusedIndex = i;
				return onTap(i);
			}
		}
		return false;
	}

	/** Whether the pixel (hitX, hitY), relative to the item's point, lies on its marker. */
	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		return marker.getBounds().contains(hitX, hitY);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
