/*
 * Full-screen in-app browser for the address in the static sWebUrl, with a close button, a title
 * picked from the address and a progress bar shown while pages load. An empty address falls back
 * to the help string resource; the back key walks the page history before closing, and cache and
 * history are cleared when the screen stops.
 */
package com.norlera.android.lafontaine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DealerBuy extends Activity{

	private WebView mWebView;

	/**
	 * Set by callers before this activity starts; read once in onCreate.
	 */
	public static String sWebUrl;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webviewurl);
		Button close = (Button) findViewById(R.id.close);
		close.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				DealerBuy.this.finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		TextView title = (TextView) findViewById(R.id.ImageView05);

		if(TextUtils.isEmpty(sWebUrl)){
			// The fallback is written back into the static field, so it stays set for later
			// launches until other code replaces it.
			sWebUrl = getString(R.string.help);
			title.setText("Help");
		}
		else if(sWebUrl.contains("http://www.shop-finder.example/page/locations")){
			title.setText("How to Buy");
		}
		else if(sWebUrl.contains("http://www.vendor.example/app/Android/FindDealer.aspx")){
			title.setText("Find a Dealer");
		}
		mWebView.getSettings().setBuiltInZoomControls(true);
		WebViewClient webclient = new WebViewClient();
		mWebView.loadUrl(sWebUrl);
		mWebView.setWebViewClient(webclient);
		mWebView.setVerticalScrollBarEnabled(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through pages first and closes the screen only when there is no earlier
			// page; either way the key is consumed.
			if (mWebView.canGoBack()){
				mWebView.goBack();    
			}
			else{
				this.finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	@Override
	protected void onStop() {
		// Drops cached pages and history so the next launch starts fresh.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		super.onStop();
	}


	/**
	 * Shows the progress bar from the start of each page load until it finishes.
	 */
	private class WebViewClient extends android.webkit.WebViewClient{

		private ProgressBar progressBar;
		public WebViewClient(){
			progressBar = (ProgressBar) findViewById(R.id.Pb1);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.INVISIBLE);
		}

	} 
}
