/*
 * Keeps its items in a list that createItem and size read. populate() runs after every change so
 * that ItemizedOverlay rebuilds its items from that list.
 */
package com.norlera.android.lafontaine.carfinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Markers drawn with one drawable; a tap on a marker shows its title.
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	private Context mContext;

	public MapOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom anchors the drawable at its bottom centre, so the tip of the pin marks
		// the point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
		// Populating the empty list makes the overlay usable before the first item is added.
		populate();
	}

	public void addOverlay(OverlayItem overlay) {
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

	@Override
	protected boolean onTap(int index) {
		Toast.makeText(mContext, mOverlays.get(index).getTitle(), Toast.LENGTH_SHORT).show();
		// Returning true consumes the tap.
		return true;
	}
}
