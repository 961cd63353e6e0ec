/*
 * Shows the page named by the contact_us string resource in a WebView under an app header with its
 * own image, with built-in zoom controls turned off.
 */
package com.norlera.android.lafontaine.homealarm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.utils.AppHeader;

public class PoweredBy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powered_by);

		((AppHeader)findViewById(R.id.AppHeader)).setImageSource(R.drawable.directed);

		WebView wv=(WebView) findViewById(R.id.webview);
		wv.loadUrl(getString(R.string.contact_us));
		wv.getSettings().setBuiltInZoomControls(false);


		wv.setWebViewClient(new Webviewclient());


	}


	/**
	 * Returning the superclass result, which is false, leaves each followed link to load inside
	 * this WebView rather than in another app.
	 */
	private class Webviewclient extends WebViewClient {



		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}


	}



}
