package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.modelclass.Cars;

/**
 * The Class AppHeader.
 */
public class AppHeader extends RelativeLayout implements View.OnClickListener {
	
	/** The m header. */
	private ImageView mHeader;
	
	/** The m text view. */
	private TextView mTextView;
	
	/** The m thumb image. */
	private ImageView mThumbImage;

	/**
	 * Instantiates a new app header.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public AppHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) ViperApplication.sAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.app_header, this, true);
		mHeader = (ImageView) findViewById(R.id.header);
		mTextView = (TextView) findViewById(R.id.HeaderText);
		mThumbImage = (ImageView) findViewById(R.id.thumbimage);
		// The thumbnail ignores taps until thumbImageEnable(true) is called.
		mThumbImage.setEnabled(false);
		mThumbImage.setOnClickListener(this);
	}

	/**
	 * Sets the image header.
	 *
	 * @param drawbleId the drawable id
	 */
	public void setImageHeader(int drawbleId) {
		mHeader.setBackgroundResource(drawbleId);
	}

	/**
	 * Sets the image source.
	 *
	 * @param drawbleId the drawable id
	 */
	public void setImageSource(int drawbleId) {
		mHeader.setImageResource(drawbleId);

	}

	/**
	 * Change header visibility.
	 *
	 * @param isInvisible the is invisible
	 */
	public void changeHeaderVisibility(boolean isInvisible) {
		if (isInvisible) {
			mHeader.setVisibility(INVISIBLE);
		} else {
			mHeader.setVisibility(VISIBLE);
		}
	}

	/**
	 * Sets the header text.
	 *
	 * @param text the text
	 */
	public void setHeaderText(String text) {
		mTextView.setText(text);
	}

	/**
	 * Sets the thumb Image.
	 */

	public void setThumbImage() {
		/*
		 * Set the thumb view
		 */
		Bitmap bitmapimage = Helper.getInstance(ViperApplication.sAppContext).selectimage();
		mThumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Bounds are adjusted when either side is at least 60 pixels, for example a 40x80 image.
		if (bitmapimage != null && (bitmapimage.getHeight() >= 60 || bitmapimage.getWidth() >= 60)) {
			mThumbImage.setAdjustViewBounds(true);
		}
		if (bitmapimage != null) {
			mThumbImage.setImageBitmap(bitmapimage);
		} else {
			mThumbImage.setImageBitmap(null);
		}
	}

	/**
	 * Reset thumb image.
	 */
	public void resetThumbImage() {
		mThumbImage.setImageBitmap(null);
	}

	/**
	 * Thumb image enable.
	 *
	 * @param isEnable the is enable
	 */
	public void thumbImageEnable(boolean isEnable) {
		mThumbImage.setEnabled(isEnable);
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thumbimage:
			if (ViperApplication.cars != null) {
				int k = -1;
				int m = ViperApplication.cars.size() - 1;
				// k starts at -1, so the post-increment visits indexes 0 through m.
				while (k++ < m) {
					Cars car = ViperApplication.cars.get(k);
					// A car whose flag is null throws here.
					if (car.flag.equals("true")) {
						car.flag = "false";
						k++;
						// Moving the flag past the last car wraps to the first. With three cars
						// and car 2 flagged, k becomes 3, and 3 % 3 = 0.
						k = k % (m + 1);
						ViperApplication.cars.get(k).flag = "true";
						break;
					}
				}
				// This runs even when no car was flagged and nothing changed.
				AppUtils.getAppUtilsObject().insertflag(ViperApplication.cars);
				AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.IMAGE_CHANGE");
				AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.NOTIFY_CARS");
			}
		}
	}
}
