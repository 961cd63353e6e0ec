/*
 * Stand-in for the Maps v1 add-on library (com.google.android.maps), written for this project:
 * no registry serves that library. It holds only the members the app uses, plus what drawing
 * the overlays and tapping the map need.
 */
package com.google.android.maps;

/**
 * Moves and zooms a MapView.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once in this stub, unlike Maps, which pans there over time.
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.refresh();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.refresh();
		return mapView.zoom;
	}

	/**
	 * Picks the largest zoom level at which the spans (micro-degrees) fit in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : MapView.DEFAULT_WIDTH;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : MapView.DEFAULT_HEIGHT;
		int zoomLevel = MapView.MAX_ZOOM;
		while (zoomLevel > MapView.MIN_ZOOM) {
			double pixelsPerDegree = MapView.pixelsPerDegree(zoomLevel);
			if (Math.abs(latSpanE6) / 1E6 * pixelsPerDegree <= height
					&& Math.abs(lonSpanE6) / 1E6 * pixelsPerDegree <= width) {
				break;
			}
			zoomLevel--;
		}
		setZoom(zoomLevel);
	}
}
