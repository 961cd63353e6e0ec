/*
 * Stand-in for the Maps v1 add-on library (com.google.android.maps), written for this project:
 * no registry serves that library. It holds only the members the app uses, plus what drawing
 * the overlays and tapping the map need.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Called for a tap on the map that no overlay above this one handled.
	 * @return true if the tap was handled
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
