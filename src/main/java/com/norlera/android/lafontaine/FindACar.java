package com.norlera.android.lafontaine;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The web page of a "Find a Car" choice (ViperActivity dialog 22); the URL is set in sWebUrl
 * before launch.
 */
public class FindACar extends DealerBuy {

	/**
	 * Everything but the header text comes from DealerBuy.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		((TextView) findViewById(R.id.ImageView05)).setText("Find a Car");
	}
}
