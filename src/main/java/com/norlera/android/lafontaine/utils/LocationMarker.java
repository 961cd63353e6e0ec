package com.norlera.android.lafontaine.utils;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Markers drawn with one drawable; a tap shows the balloon of the tapped item.
 */
public class LocationMarker extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public LocationMarker(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker), mapView);
		// populate reads size() and createItem, so it runs here on the empty list and again after
		// every add.
		populate();
	}

	/**
	 * Adds the item and shows its balloon at once, so balloonView is set on return.
	 */
	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
		// Focuses the item just added, at the last index, so showBalloon shows that item.
		currentFocussedIndex = mOverlays.size() - 1;
		currentFocussedItem = overlay;
		showBalloon();
	}

	/**
	 * Adds the item without a balloon.
	 */
	public void addOverlayWithOutBallon(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
