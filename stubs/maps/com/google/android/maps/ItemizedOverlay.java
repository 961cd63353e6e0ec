/*
 * Stand-in for the Maps v1 add-on library (com.google.android.maps), written for this project:
 * no registry serves that library. It holds only the members the app uses, plus what drawing
 * the overlays and tapping the map need.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items, each drawn with the default marker at its point. Taps on a marker call
 * onTap(int) with the item's index.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;

	/** The items read by the last populate(); replaced whole, so other threads may call populate(). */
	private volatile List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
		// A marker without bounds would draw nothing; its bottom centre then sits on the point.
		if (defaultMarker != null && defaultMarker.getBounds().isEmpty()) {
			boundCenterBottom(defaultMarker);
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads every item through createItem; call it after the items change.
	 */
	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		for (int i = 0, count = size(); i < count; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	/**
	 * Called when the marker of the item at index is tapped.
	 * @return true if the tap was handled
	 */
	protected boolean onTap(int index) {
		return false;
	}

	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	protected static Drawable boundCenter(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return balloon;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Shadow passes draw nothing in this stub, unlike Maps, which draws a sheared shadow of
		// each marker.
		if (shadow || defaultMarker == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Hit-tests the tap against the markers, topmost (last drawn) first.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (defaultMarker == null) {
			return false;
		}
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point point = new Point();
		Rect bounds = new Rect();
		List<Item> current = items;
		for (int i = current.size() - 1; i >= 0; i--) {
			projection.toPixels(current.get(i).getPoint(), point);
			bounds.set(defaultMarker.getBounds());
			bounds.offset(point.x, point.y);
			if (bounds.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
