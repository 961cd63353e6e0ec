package com.norlera.android.lafontaine.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.norlera.android.lafontaine.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

/**
 * Each overlay keeps one balloon view, reused for whichever of its items was tapped last.
 * Subclasses supply the items through createItem().
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	protected  MapView mapView;
	private View clickRegion;                    
	/** The view to show */
	public BalloonOverlayView<Item>  balloonView;
	final MapController mc;
	private Drawable marker;
	protected int currentFocussedIndex;
	protected Item  currentFocussedItem;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView  = mapView;
		this.marker = defaultMarker;
		mc = mapView.getController();

	}
	/**
	 * Returns the balloon's bottom offset, the minimum height of the marker.
	 * @return the bottom offset in pixels
	 */
	public int getBalloonBottomOffset() {
		// Passed to every new balloon view.
		return marker.getMinimumHeight();
	}
	/**
	 * Override this method to handle a "tap" on a balloon. By default, hides
	 * the balloon's layout and returns true
	 * @param index  The index of the item whose balloon is tapped
	 * @param item The item whose balloon is tapped.
	 * @return true if you handled the tap, otherwise false.
	 */
	protected boolean onBalloonTap(int index, Item item)
	{
		balloonView.layout.setVisibility(View.GONE);
		return true;
	}
	@Override
	/**
	 * When the item is touched, shows its balloon unless it is the
	 * current location item.
	 */
	protected final boolean onTap(int index) {
		// onTap is final. An item whose title is exactly "current location" gets focus but no
		// balloon. A null title throws.
		currentFocussedIndex = index;
		this.currentFocussedItem = createItem(index);
		if(!this.currentFocussedItem.getTitle().equals("current location")) showBalloon();

		return true;
	}

	/**
	 * Creates the view for a balloon
	 * @return The view for a balloon, never null.
	 */
	protected BalloonOverlayView<Item> createBalloonOverlayView()
	{
		return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}

	/**
	 * Expose map view to subclasses. Helps with creation of balloon views.
	 * @return the map view
	 */
	protected MapView getMapView() {
		return mapView;
	}

	/**
	 * Creates if needed and displays a balloon for the currently focussed
	 * item.
	 */
	public void showBalloon() {

		boolean newBalloon = false;
		// The view and its touch listener are created once. Later calls only move the view through
		// its layout params.
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();          
			clickRegion = balloonView.findViewById(R.id.balloon);
			clickRegion.setOnTouchListener(createBalloonTouchListener());
			newBalloon = true;
		}

		balloonView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mapView.getOverlays();
		// Hides the other overlays' balloons, so at most one shows at a time.
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		//  Set the data into the balloonView
		balloonView.setData(currentFocussedItem);
		GeoPoint point = currentFocussedItem.getPoint();
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				point, 
				MapView.LayoutParams.BOTTOM_CENTER);
		// MODE_MAP pins the balloon's bottom centre to the item's point, so it pans with the map.
		params.mode = MapView.LayoutParams.MODE_MAP;

		balloonView.setVisibility(View.VISIBLE);

		if (newBalloon) {    

			mapView.addView(balloonView, params);

		} else {

			this.balloonView.setLayoutParams(params);

		}

	}
	/**
	 * Hide the balloon
	 */
	protected void hideBalloon() {
		if (this.balloonView != null) this.balloonView.setVisibility(View.GONE);
	}
	/**
	 * Hide the balloons of all other balloon overlays.
	 * @param overlays The overlays of the map.
	 */
	private void hideOtherBalloons(List<Overlay> overlays) {

		int size = overlays.size();
		for (int i = 0; i < size; i++) {
			Overlay overlay = overlays.get(i);
			if ( overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
	}

	/**
	 * Sets up a touch listener on the balloon that shows the pressed state
	 * and reports a tap on release.
	 * @return the touch listener for the balloon.
	 */
	private View.OnTouchListener createBalloonTouchListener() {
		return new View.OnTouchListener() {

			// The press state is drawn on the balloon background. ACTION_UP always counts as a
			// tap. Other actions are not consumed.
			public boolean onTouch(View v, MotionEvent event) {
				View relativeLayout = (View)v.getParent();
				View balloon = relativeLayout.findViewById(R.id.balloon);

				Drawable d = balloon.getBackground();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int [] states = {android.R.attr.state_pressed};
					if (d.setState(states)) {
						d.invalidateSelf();
					}

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int [] states = {};
					if (d.setState(states)) {
						d.invalidateSelf();
					}
					onBalloonTap(currentFocussedIndex, currentFocussedItem);
					return true;

				}else return false;
			}
		};
	}



}
