/*
 * Shows a full-screen splash for one second, then opens the passcode screen or the main tabs.
 * onCreate clears HomeTab.sessionid and HomeControls.sSessionToken, stores "flagshow" as
 * "notshown", and starts a countdown timer. The timer's onFinish chooses the next activity from
 * the default-preference "password" value.
 */
package com.norlera.android.lafontaine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Spinner;

import com.norlera.android.lafontaine.homealarm.HomeControls;

/**
 * This activity used to display the splash screen.
 */

public class SplashScreen extends Activity  {

	TimerToShowSplashScreen mytimer;
	Spinner spinner1;


	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SharedPreferences.Editor prefeditor = this.getSharedPreferences(
				"credentials", 0).edit();
		prefeditor.putString("flagshow", "notshown");
		prefeditor.commit();
		HomeTab.sessionid = null;
		HomeControls.sSessionToken = null;		
		// Total time and tick interval are both 1000 ms; onTick does nothing, so only onFinish
		// matters.
		mytimer = new TimerToShowSplashScreen(1000L,
				1000L);
		mytimer.start();

	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back ends the whole process instead of just closing the splash.
			System.exit(0);
		}
		return super.onKeyDown(keycode, event);
	}

	/**
	 * This class is used to calculate the timer for displaying SplashScreen.
	 */
	class TimerToShowSplashScreen extends CountDownTimer {

		public TimerToShowSplashScreen(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/* After the splash delay, starts the security lock or the rootTab activity */
		public void onFinish() {

			try {
				String savedPassword = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext())
						.getString("password", "nopass");
				// Any value other than "nopass", compared case-insensitively, counts as a set
				// passcode. It is passed to SecurityLock in a Bundle under EXTRA_INTENT with
				// "siteURL" set to "fromscreen1".
				if (!savedPassword.equalsIgnoreCase("nopass")) {
					Intent intent = new Intent(SplashScreen.this,
							SecurityLock.class);
					Bundle b = new Bundle();
					b.putString("siteURL", "fromscreen1");
					b.putString("pwd", savedPassword);
					intent.putExtra(Intent.EXTRA_INTENT, b);
					startActivity(intent);
					// finish removes the splash, so Back from the next screen does not return to
					// it.
					finish();
				} else {
					Intent intent = new Intent(SplashScreen.this, RootTab.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				// If anything here throws, the error is only logged and the splash stays on
				// screen.
				e.printStackTrace();
			}

		}

		public void onTick(long millisUntilFinished) {
			
		}
	}
}
