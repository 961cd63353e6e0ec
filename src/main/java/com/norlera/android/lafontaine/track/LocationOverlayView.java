/*
 * Wraps the history overlay layout in a frame whose bottom padding depends on the alert type
 * passed in.
 */
package com.norlera.android.lafontaine.track;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.utils.AppUtils;

/**
 * Overlay view that inflates the history overlay layout, with a bottom
 * padding depending on the alert type.
 */
public class LocationOverlayView extends FrameLayout {

	/**
	 * linear layout object
	 */
	private LinearLayout layout;

	public LocationOverlayView(Context context, int type) {
		super(context);
		layout = new LinearLayout(context);
		layout.setVisibility(LinearLayout.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only the bottom padding is scaled by screen density: type 4 gets 38 units and any other
		// type 15, so at density 2.0 that is 76 or 30 pixels, while the 5-pixel sides stay
		// unscaled.
		setPadding(5, 0, 5, (int) ((type == 4 ? 38
				: 15) * AppUtils.density));

		inflater.inflate(R.layout.history_overlay, layout);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		this.addView(layout, params);
	}
}
