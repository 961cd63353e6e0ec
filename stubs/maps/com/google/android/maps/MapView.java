/*
 * Stand-in for the Maps v1 add-on library (com.google.android.maps), written for this project:
 * no registry serves that library. It holds only the members the app uses, plus what drawing
 * the overlays and tapping the map need.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain view group with a light background. Overlays are drawn with a linear projection around
 * the centre point (y grows southwards); children with MapView.LayoutParams sit at their point.
 */
public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	/** Size zoomToSpan assumes before the view is laid out. */
	static final int DEFAULT_WIDTH = 320;
	static final int DEFAULT_HEIGHT = 480;

	volatile GeoPoint center = new GeoPoint(0, 0);
	volatile int zoom = 13;

	/** The app changes the list from background threads, so drawing walks a snapshot. */
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private boolean satellite;

	private final Projection projection = new Projection() {

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			GeoPoint c = center;
			double pixelsPerDegree = pixelsPerDegree(zoom);
			out.x = (int) Math.floor(getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) / 1E6 * pixelsPerDegree + 0.5);
			out.y = (int) Math.floor(getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) / 1E6 * pixelsPerDegree + 0.5);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			GeoPoint c = center;
			double pixelsPerDegree = pixelsPerDegree(zoom);
			int latitudeE6 = c.getLatitudeE6() + (int) Math.floor((getHeight() / 2.0 - y) / pixelsPerDegree * 1E6 + 0.5);
			int longitudeE6 = c.getLongitudeE6() + (int) Math.floor((x - getWidth() / 2.0) / pixelsPerDegree * 1E6 + 0.5);
			return new GeoPoint(latitudeE6, longitudeE6);
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE4));
		setWillNotDraw(false);
	}

	static double pixelsPerDegree(int zoomLevel) {
		return 256.0 * Math.pow(2, zoomLevel) / 360.0;
	}

	public void setBuiltInZoomControls(boolean on) {
		// This stand-in draws no zoom controls.
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setSatellite(boolean on) {
		// Only the flag is kept here; Maps would show satellite imagery.
		satellite = on;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setStreetView(boolean on) {
		// Nothing to show in this stand-in.
	}

	/**
	 * Places the children again and redraws after the centre or zoom changed; the controller may
	 * be called off the UI thread, so that work is then posted.
	 */
	void refresh() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
			invalidate();
		} else {
			post(new Runnable() {
				public void run() {
					requestLayout();
					invalidate();
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point point = new Point();
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params instanceof LayoutParams && ((LayoutParams) params).point != null) {
				LayoutParams mapParams = (LayoutParams) params;
				projection.toPixels(mapParams.point, point);
				x = point.x;
				y = point.y;
				if (mapParams.alignment == LayoutParams.BOTTOM_CENTER) {
					x -= width / 2;
					y -= height;
				}
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * A tap goes to the overlays, topmost first, until one handles it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lifting touch counts here, as a tap; dragging doesn't pan the map, unlike Maps.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			Overlay[] current = overlays.toArray(new Overlay[0]);
			for (int i = current.length - 1; i >= 0; i--) {
				if (current[i].onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = 81;
		public static final int MODE_MAP = 0;

		public int mode = MODE_MAP;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
