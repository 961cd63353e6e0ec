/*
 * Holds two geo points and a paint. On every draw it projects both points to screen pixels, so the
 * line follows panning and zooming.
 */
package com.norlera.android.lafontaine.carfinder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * One segment of a route, drawn as a line between two points.
 */
public class RouteOverlay extends Overlay {

	private GeoPoint mFrom;
	private GeoPoint mTo;
	private Paint mPaint = new Paint();

	public RouteOverlay(GeoPoint from, GeoPoint to, int color) {
		mFrom = from;
		mTo = to;
		// Draws a 4-pixel anti-aliased line in the colour the caller gives.
		mPaint.setAntiAlias(true);
		mPaint.setColor(color);
		mPaint.setStrokeWidth(4);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The map draws each overlay twice, once for the shadow and once normally; the line is
		// drawn only on the normal pass.
		if (!shadow) {
			Projection projection = mapView.getProjection();
			// Passing null makes toPixels return a new Point on each call.
			Point from = projection.toPixels(mFrom, null);
			Point to = projection.toPixels(mTo, null);
			canvas.drawLine(from.x, from.y, to.x, to.y, mPaint);
		}
		super.draw(canvas, mapView, shadow);
	}
}
