/*
 * Shows a scheduling page in a full-screen web view, with a close button and a progress bar while
 * pages load. onCreate builds the page address from the stored username and the vehicle id from
 * Helper.selectdata. Back steps through the page history before closing, and onStop clears the
 * cache and history.
 */
package com.norlera.android.lafontaine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlera.android.lafontaine.utils.Helper;

public class ScheduleService extends Activity{

	private WebView mWebView;
	public static String sWebUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webviewurl);
		
		Button close = (Button) findViewById(R.id.close);
		 close.setOnClickListener(new View.OnClickListener() {
	   			public void onClick(View v) {
	   				finish();
	   			}

	   	 });
		mWebView = (WebView) findViewById(R.id.webview);
		((TextView) findViewById(R.id.ImageView05)).setText("Schedule Service");
		SharedPreferences loginpref = getSharedPreferences("credentials", Context.MODE_PRIVATE);
        String userName = loginpref.getString("username", null);
        String vehicleId=Helper.getInstance(getApplicationContext()).selectdata();
    	sWebUrl="https://services.vendor.example/dealer/";
    	// The query carries the vehicle id and then the username.
    	sWebUrl += "?vehicleid=" + vehicleId+ "&username=" +userName;
    	
    	mWebView.getSettings().setBuiltInZoomControls(true);
        // This is the inner WebViewClient below, which shows and hides the progress bar.
        WebViewClient webclient = new WebViewClient();
        mWebView.loadUrl(sWebUrl);
        mWebView.setWebViewClient(webclient);
        mWebView.setVerticalScrollBarEnabled(false);       
       
	}

	private class WebViewClient extends android.webkit.WebViewClient {
		/**
		 * Looked up when the client is built in onCreate, after setContentView, so the view
		 * already exists.
		 */
		private ProgressBar progressBar = (ProgressBar) findViewById(R.id.Pb1);

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is always consumed: it goes back a page when it can and otherwise finishes the
	    // activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	 if(mWebView.canGoBack()) {
	    		 mWebView.goBack();
	    	 } else {
	    		 finish();
	    	 }
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override     
    protected void onStop() 
    { 
            // Cached pages and history are dropped whenever the activity stops.
            mWebView.clearCache(true); 
         
            mWebView.clearHistory(); 
            super.onStop(); 

    } 
}
