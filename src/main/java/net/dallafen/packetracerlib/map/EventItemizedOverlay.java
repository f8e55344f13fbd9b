/*
 * Map overlay that pairs each OverlayItem with an Event, draws its own marker and shadow bitmaps
 * for every item, and on a tap shows an info box for the hit item. addOverlay stores the item and
 * its event, then calls populate so the base class reads them back through createItem and size.
 * onTap finds the hit item via getHitMapLocation, which also stores that item's event in the event
 * field. draw then paints all markers and, for the selected item, drawInfoWindow reads that field
 * to fill in the date, location and a wrapped description.
 */
package net.dallafen.packetracerlib.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.dallafen.packetracerlib.R;
import net.dallafen.packetracerlib.data.Event;

public class EventItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private static final String LOG_TAG = EventItemizedOverlay.class
			.getSimpleName();

	/**
	 * Items in add order; hit tests walk this list and the first match wins.
	 */
	private ArrayList<OverlayItem> _overlays = new ArrayList<OverlayItem>();
	/**
	 * Maps each item to the event shown in its info box.
	 */
	private HashMap<OverlayItem, Event> _events = new HashMap<OverlayItem, Event>();
	private Context _context;
	/**
	 * Item whose info box is drawn; null means no box.
	 */
	private OverlayItem selectedMapLocation;
	private Bitmap bubbleIcon, shadowIcon;

	private Paint innerPaint, borderPaint, textPaintLocation, textPaintDate,
			bgPaint;
	private TextPaint textPaintDesc;

	public EventItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom anchors the default marker's bottom centre on its point; the two
		// bitmaps decoded below are the ones this class actually draws and hit-tests.
		super(boundCenterBottom(defaultMarker));
		this._context = context;
		bubbleIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.map_marker);
		shadowIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.map_shadow);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return _overlays.get(i);
	}

	public void addOverlay(OverlayItem overlay, Event event) {
		_overlays.add(overlay);
		_events.put(overlay, event);
		populate();
	}

	public int size() {
		return _overlays.size();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Noted before the new hit test, so a tap on empty map still redraws to remove a box that
		// was showing.
		boolean isRemovePriorPopup = selectedMapLocation != null;

		selectedMapLocation = getHitMapLocation(mapView, p);
		if (isRemovePriorPopup || selectedMapLocation != null) {
			mapView.invalidate();
		}

		// The tap is reported as handled only when it hit a marker.
		return (selectedMapLocation != null);
	}

	private OverlayItem getHitMapLocation(MapView mapView, GeoPoint tapPoint) {

		OverlayItem hitMapLocation = null;

		// Track which MapLocation was hit...if any
		RectF hitTestRecr = new RectF();
		// Reused for both the item and the tap point; the box is offset before the tap overwrites
		// it, and each pass reprojects the item first.
		Point screenCoords = new Point();
		for (OverlayItem testLocation : _overlays) {

			// Translate the MapLocation's lat/long coordinates
			// to screen coordinates
			mapView.getProjection().toPixels(testLocation.getPoint(),
					screenCoords);

			// Create a 'hit' testing Rectangle w/size and coordinates of our
			// icon image
			hitTestRecr.set(-bubbleIcon.getWidth(), -bubbleIcon.getHeight(),
					bubbleIcon.getWidth(), 0);

			// Set the 'hit' testing Rectangle with the correct coordinates for
			// where the icon should be drawn on the map
			hitTestRecr.offset(screenCoords.x, screenCoords.y);

			// Finally test for a match between the point the user tapped and
			// our testing Rectangle
			mapView.getProjection().toPixels(tapPoint, screenCoords);
			// The box spans one icon width either side of the item's point and one icon height
			// above it; a 30x40 icon at (100,200) gives (70,160)-(130,200).
			if (hitTestRecr.contains(screenCoords.x, screenCoords.y)) {
				hitMapLocation = testLocation;
				// Side effect read by drawInfoWindow; a miss leaves the previous event in place.
				this.event = _events.get(testLocation);
				break;
			}
		}

		// Lastly return any 'hit' that we detected
		return hitMapLocation;
	}

	/** Called to draw the ItemizedOverlay contents. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Draw the ItemizedOverlay "pushpin" markers and the info window
		drawMapLocations(canvas, mapView, shadow);
		// Called after the markers so the box is painted over them.
		drawInfoWindow(canvas, mapView, shadow);
	}

	private void drawMapLocations(Canvas canvas, MapView mapView,
			boolean shadow) {

		Iterator<OverlayItem> iterator = _overlays.iterator();
		Point screenCoords = new Point();
		while (iterator.hasNext()) {
			OverlayItem location = iterator.next();

			// Translate the entry's lat/long values to an x/y coordinate on
			// the screen
			mapView.getProjection().toPixels(location.getPoint(), screenCoords);

			// Align the icon so that it's centered/ bottom "pin" is what
			// actually marks the position
			if (shadow) {
				// The shadow pass draws only shadows and the other pass only markers, each with
				// its bottom centre on the point; a 30x40 icon at (100,200) is drawn from
				// (85,160).
				canvas.drawBitmap(shadowIcon, screenCoords.x
						- shadowIcon.getWidth() / 2, screenCoords.y
						- shadowIcon.getHeight(), null);

			} else {
				canvas.drawBitmap(bubbleIcon, screenCoords.x
						- bubbleIcon.getWidth() / 2, screenCoords.y
						- bubbleIcon.getHeight(), null);
			}
		}
	}

	private void drawInfoWindow(Canvas canvas, MapView mapView, boolean shadow) {

		// Drawn in the non-shadow pass only, so it appears once per redraw.
		if (selectedMapLocation != null && !shadow) {
			// Translate the selected location into screen coordinates
			Point selDestinationOffset = new Point();
			mapView.getProjection().toPixels(selectedMapLocation.getPoint(),
					selDestinationOffset);

			// Box size in pixels.
			final int INFO_WINDOW_WIDTH = 218;
			final int INFO_WINDOW_HEIGHT = 187;

			// Setup the info window with the right size & location
			RectF infoWindowRect = new RectF(0, 0,
					INFO_WINDOW_WIDTH, INFO_WINDOW_HEIGHT);

			// The box's left edge sits one icon width left of the point and its bottom one icon
			// height above it; at (100,200) with a 30x40 icon the top-left is (70,-27).
			int infoWindowOffsetX = selDestinationOffset.x
					- bubbleIcon.getWidth();
			int infoWindowOffsetY = selDestinationOffset.y
					- INFO_WINDOW_HEIGHT - bubbleIcon.getHeight();
			infoWindowRect.offset(infoWindowOffsetX, infoWindowOffsetY);

			BitmapFactory.Options opts = new BitmapFactory.Options();

			opts.inJustDecodeBounds = false;
			// The background is decoded from the resource on every draw; a failed close is
			// ignored.
			InputStream is = _context.getResources().openRawResource(
					R.drawable.map_infobox);
			Bitmap bitmapbg = BitmapFactory.decodeStream(is, null, opts);
			try {
				is.close();
			} catch (IOException e) {
			}

			// Drawn at the box's top-left, made slightly transparent by the bgPaint alpha.
			canvas.drawBitmap(bitmapbg, infoWindowOffsetX, infoWindowOffsetY,
					getBgPaint());

			// Draw inner info window text
			final int TEXT_OFFSET_X = 15;
			final int TEXT_OFFSET_Y = 25;
			final int PADDING = 5;

			// Longer texts are cut to this many chars plus "..."; the location line uses the same
			// limit, so a 30-char date shows its first 28 chars, then "...".
			int dateSize = 28;
			// Description length before the ellipsis.
			int descSize = 150;

			// set date text
			canvas.drawText(
					event.getDatestr().length() > dateSize ? event.getDatestr().substring(0, dateSize) + "..." : event.getDatestr(),
					infoWindowOffsetX + TEXT_OFFSET_X, infoWindowOffsetY
							+ TEXT_OFFSET_Y, getTextPaintDate());

			// set location text
			canvas.drawText(
					event.getLocation().length() > dateSize ? event.getLocation().substring(0, dateSize) + "..." : event.getLocation(),
					infoWindowOffsetX + TEXT_OFFSET_X + 0, infoWindowOffsetY
							+ TEXT_OFFSET_Y + 20, getTextPaintLocation());

			// set desc text
			int start = TEXT_OFFSET_Y + 20 + PADDING;

			// Saved so that restore undoes the translate below and later drawing is not shifted.
			canvas.save();
			// TextPaint must be used in the bottom to ensure wrap
			StaticLayout textLayout = new StaticLayout(
					event.getDesc().length() > descSize ? event.getDesc().substring(0, descSize) + "..." : event.getDesc(),
					getTextPaintDesc(), bitmapbg.getWidth() - 30,
					Layout.Alignment.ALIGN_NORMAL, (float) 1.0, (float) 0.0, false);

			// StaticLayout draws from the canvas origin, so the canvas is moved to where the text
			// starts; lines wrap at the background width minus 30 pixels.
			canvas.translate(infoWindowOffsetX + TEXT_OFFSET_X, infoWindowOffsetY + TEXT_OFFSET_Y + 25);

		
			textLayout.draw(canvas);
			int textHeight = textLayout.getHeight();
			
			canvas.restore();
		}
	}

	/**
	 * Each paint getter builds its paint on first use and returns the same instance afterwards.
	 */
	public Paint getInnerPaint() {
		if (innerPaint == null) {
			innerPaint = new Paint();
			innerPaint.setARGB(225, 75, 75, 75); // Inner text
			innerPaint.setAntiAlias(true);
		}

		return innerPaint;
	}

	public Paint getBorderPaint() {
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setARGB(255, 77, 77, 77); // border color
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2);
		}

		return borderPaint;
	}

	public Paint getBgPaint() {
		if (bgPaint == null) {
			bgPaint = new Paint();
			// 230 of 255, so the background is slightly see-through.
			bgPaint.setAlpha(230);
			bgPaint.setAntiAlias(true);
		}

		return bgPaint;
	}

	public Paint getTextPaintDate() {
		if (textPaintDate == null) {
			textPaintDate = new Paint();
			textPaintDate.setARGB(255, 164, 0, 214);
			textPaintDate.setAntiAlias(true);
			// Size in raw pixels, not scaled for screen density.
			float scaledSize = 14;
			textPaintDate.setTextSize(scaledSize);
			textPaintDate.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		return textPaintDate;
	}

	public Paint getTextPaintLocation() {
		if (textPaintLocation == null) {
			textPaintLocation = new Paint();
			textPaintLocation.setARGB(255, 216, 36, 36);
			textPaintLocation.setAntiAlias(true);
			float scaledSize = 14;
			textPaintLocation.setTextSize(scaledSize);
			textPaintLocation.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		return textPaintLocation;
	}

	public TextPaint getTextPaintDesc() {
		if (textPaintDesc == null) {
			textPaintDesc = new TextPaint();
			textPaintDesc.setARGB(255, 102, 78, 7);
			textPaintDesc.setAntiAlias(true);
			float scaledSize = 14;
			textPaintDesc.setTextSize(scaledSize);
			textPaintDesc.setStyle(Paint.Style.FILL_AND_STROKE);

		}

		return textPaintDesc;
	}

	/**
	 * Event of the last hit marker; package-visible, and shared between getHitMapLocation and
	 * drawInfoWindow.
	 */
	Event event;

}
