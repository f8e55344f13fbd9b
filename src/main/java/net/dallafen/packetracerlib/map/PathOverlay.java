package net.dallafen.packetracerlib.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * One segment of a route: a line from gp1 to gp2 in the given colour, drawn in the normal pass
 * only. TrackingMap adds one PathOverlay per pair of neighbouring geocoded events.
 */
public class PathOverlay extends Overlay {

	public static final int MODE_PATH = 1;

	private GeoPoint gp1;
	private GeoPoint gp2;
	private int mode;
	private int color;

	public PathOverlay(GeoPoint gp1, GeoPoint gp2, int mode, int color) {
		this.gp1 = gp1;
		this.gp2 = gp2;
		this.mode = mode;
		this.color = color;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mode != MODE_PATH)
			return;
		Point p1 = mapView.getProjection().toPixels(gp1, null);
		Point p2 = mapView.getProjection().toPixels(gp2, null);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setAlpha(200);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);
		canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
	}
}
