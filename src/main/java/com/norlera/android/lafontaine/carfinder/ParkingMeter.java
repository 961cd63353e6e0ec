/*
 * Shows how long the car has been parked and counts down the time left on the meter. onCreate
 * reads the newest car_finder row to drive the elapsed-time chronometer. With no row, it uses a
 * start time kept in the "parkingUtil" preferences instead. It then restores the meter's expiry
 * time from the "timeRemaining" preferences into a TimeRemainingOnMeter countdown.
 * SetMeterReceiver is registered in onCreate and removed in onDestroy, and it listens for
 * "setMeter" broadcasts so both timers can be restarted while this screen sits paused. The stop
 * button clears the stored expiry and cancels pending alarms.
 */
package com.norlera.android.lafontaine.carfinder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.SplashScreen;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.ServerCommunication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ParkingMeter extends Activity implements View.OnClickListener {

	private Date mParkedTime;
	private Calendar mCurrentDate;

	/**
	 * Raw "date" text of the newest parking row, or null when there is none; the receiver uses
	 * null to choose the path that reloads the start time from preferences.
	 */
	private String mTimeParked = null;
	
	private Chronometer mElapsedTime;
	private TextView mTimeRemaining;
	
	private TimeRemainingOnMeter mTimeRemainingOnMeter;
	
	/**
	 * Shared by the countdown, the receiver and the stop button. After a restore or broadcast it
	 * holds the meter's expiry as epoch milliseconds, but each countdown tick overwrites it with
	 * the milliseconds still left, and pause or stop reset it to 0.
	 */
	private static long sMeterMillis = 0;
	
	SetMeterReceiver setMeterReceiver;
	
	protected static final boolean ALARM_OFF = false; // tells system that alarm is off
	protected static final boolean ALARM_ON = true;  // tells system that alarm is on
	
	private TextView timeParkedTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.parking_meter);

		Button setMeter = (Button) findViewById(R.id.Button01);
		setMeter.setOnClickListener(this);
		Button stopMeter = (Button) findViewById(R.id.Button02);
		stopMeter.setOnClickListener(this);
		// define text view to display on screen
		timeParkedTextView = (TextView) findViewById(R.id.TextView05);
		mElapsedTime = (Chronometer) findViewById(R.id.Chronometer01);
		mTimeRemaining = (TextView) findViewById(R.id.TextView04);
		timeParkedTextView.setText("00:00");
		boolean hasParking=false;
		// Access car parked time
		Databaseconstants database = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION); 
		SQLiteDatabase myDatabase = database.getReadableDatabase();
		String query = "";
		String[] selectionArgs = null;
		// With the server link active, rows are filtered by the id returned from Helper; otherwise
		// only rows with no air_id match. Newest parking_id comes first, so moveToFirst lands on
		// the latest parking.
		if(ServerCommunication.isActive())
		{
			query = "SELECT * FROM car_finder WHERE air_id=? ORDER BY parking_id DESC";
			selectionArgs = new String[] { String.valueOf(Helper.getInstance(getApplicationContext()).selectdata()) };
		}
		else
		{
			query = "SELECT * FROM car_finder WHERE air_id IS NULL  ORDER BY parking_id DESC";
		}
		Cursor myCursor=null;
		try{
			myCursor = myDatabase.rawQuery(query, selectionArgs);
			// This first query only checks that a parking row exists; the parked time itself is
			// read below from the newest row.
			if (myCursor.moveToFirst()) 
			{
				hasParking=true;
			}
		}catch (SQLException e) {
		}
		
		if(myCursor!=null)myCursor.close();
		myDatabase.close();
		database.close();
		
		// Start time written by SetMeter when a meter is set with no parking row; it is consulted
		// only when hasParking is false.
		SharedPreferences pref=getSharedPreferences("parkingUtil", Context.MODE_PRIVATE);
		String demoTime=pref.getString("setmeter", null);
		if(hasParking) 
		{
			database = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION); 
			myDatabase = database.getReadableDatabase();
			selectionArgs = null;
			if(ServerCommunication.isActive())
			{
				query = "SELECT * FROM car_finder WHERE air_id=? ORDER BY parking_id DESC";
				selectionArgs = new String[] { String.valueOf(Helper.getInstance(getApplicationContext()).selectdata()) };
			}
			else
			{
				query = "SELECT * FROM car_finder WHERE air_id IS NULL  ORDER BY parking_id DESC";
			}
			myCursor = myDatabase.rawQuery(query, selectionArgs);
			if (myCursor.moveToFirst()) 
			{
				mTimeParked = myCursor.getString(myCursor.getColumnIndex("date"));
			}
			myCursor.close();
			myDatabase.close();
			database.close();
			
			SimpleDateFormat formatterToBeDisplayed = new SimpleDateFormat("hh:mm a");
			// Defaults to the current time, so if the stored date fails to parse the diff below is
			// near 0 and the chronometer starts at zero.
			mParkedTime = new Date();
			
			if (mTimeParked != null) 
			{
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext()).savingDateFormat());
					mParkedTime = formatter.parse(mTimeParked);
					
					timeParkedTextView.setText(formatterToBeDisplayed.format(mParkedTime));
				} catch (ParseException e) {}
			
				mCurrentDate = Calendar.getInstance();
				// Backdating the chronometer base by the time since parking makes it show real
				// elapsed time; parked 10 minutes ago gives diff 600,000 and a display starting at
				// 10:00.
				long diff = mCurrentDate.getTimeInMillis() - mParkedTime.getTime();
				
				mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);
				mElapsedTime.start();
			}
		} 
		else if(demoTime!=null) 
		{
			try 
			{
				SimpleDateFormat formatter = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext()).savingDateFormat());
				mParkedTime = formatter.parse(demoTime);
				timeParkedTextView.setText("00:00");
			} catch (ParseException e) {}
			
			
			// The base is first backdated and started, then reset to now and stopped, so this path
			// ends with a halted chronometer showing 00:00.
			long diff = Calendar.getInstance().getTimeInMillis()- mParkedTime.getTime();
			
			mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);
			mElapsedTime.start();
			mElapsedTime.setBase(SystemClock.elapsedRealtime());
			mElapsedTime.stop();
		}
		
		// Restore time remaining 
		SharedPreferences timeRemainingPrefs = getSharedPreferences("timeRemaining", Context.MODE_PRIVATE);
		// The stored value is an absolute expiry time, so subtracting now gives the milliseconds
		// still left; a stored 0 or a past time gives diff <= 0 and no countdown starts.
		sMeterMillis = timeRemainingPrefs.getLong("value", 0);
		long diff = sMeterMillis - System.currentTimeMillis();
		
		if(diff > 0) {
			mTimeRemainingOnMeter = new TimeRemainingOnMeter(diff, 1000);
			mTimeRemainingOnMeter.start();
		}
		// Shows zero at once; when a countdown was started, its first tick replaces this text.
		mTimeRemaining.setText(formatTime(0));
		
		AppUtils.checkNetworkStatus(this);
		// Registered here and removed only in onDestroy, so broadcasts from SetMeter still arrive
		// while this activity is paused behind it.
		regiserSetMeter();
	}
	@Override
	protected void onDestroy() 
	{
		unregisterSetMeter();
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		// Timers halt when the screen leaves the foreground, but the expiry saved in preferences
		// is left untouched, so onCreate or the receiver's isSet=false branch can rebuild the
		// countdown.
		if (mTimeRemainingOnMeter != null)
			mTimeRemainingOnMeter.cancel();
		sMeterMillis = 0;
		mElapsedTime.stop();
		
		super.onPause();
	}

	/**
	 * Splits milliseconds into zero-padded hours, minutes and seconds; 3,725,000 ms is 3,725 s, 62
	 * min and 1 h, giving "01:02:05".
	 */
	private String formatTime(long milliseconds) {

		long seconds = (milliseconds / 1000);
		long minutes = seconds / 60;
		long hours = minutes / 60;
		seconds %= 60;
		minutes %= 60;
		hours %= 60;

		String secondsD = String.valueOf(seconds);
		String minutesD = String.valueOf(minutes);
		String hoursD = String.valueOf(hours);

		if (seconds < 10)
			secondsD = "0" + seconds;
		if (minutes < 10)
			minutesD = "0" + minutes;
		if (hours < 10)
			hoursD = "0" + hours;

		return hoursD + ":" + minutesD + ":" + secondsD;
	}

	@Override
	public void onClick(View v) {
		
		// Buttons are told apart by their view tag, so each clickable view in the layout needs a
		// "set_meter" or "stop" tag.
		String clickedOn = v.getTag().toString();
		
		if(clickedOn.equals("set_meter")) {
			Intent intent = new Intent(this, SetMeter.class);
			AppUtils.appUtilsObject.replaceActivity("setMeter", 0, intent);
		} else if(clickedOn.equals("stop")) {
			
			if (mTimeRemainingOnMeter != null)
				mTimeRemainingOnMeter.cancel();
			mTimeRemaining.setText(formatTime(0));
			sMeterMillis = 0;
			
			// Saving 0 keeps onCreate and the receiver from restoring the cleared meter, since 0
			// minus the current time is never positive.
			SharedPreferences timeRemainingPrefs = getSharedPreferences("timeRemaining", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = timeRemainingPrefs.edit();
			editor.putLong("value", 0);
			editor.commit();
			
			Helper.getInstance(getApplicationContext()).toggleAlarm(ALARM_OFF);
			
			Helper.getInstance(getApplicationContext()).cancelAlarm();
			
			
			// Cancel any pending alarm that would open the splash screen
			Intent notifyIntent = new Intent(getApplicationContext(), SplashScreen.class);
			// The PendingIntent is built with the same target, flags and request code 0 that
			// AlarmManager matches on, so cancel removes any alarm registered with an equal
			// intent.
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
	              notifyIntent, PendingIntent.FLAG_ONE_SHOT);
	    	AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
	        am.cancel(pendingIntent);
		}
	}

	// Event broadcaster receiver
	private void regiserSetMeter() {
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("setMeter");

		setMeterReceiver = new SetMeterReceiver();
		registerReceiver(setMeterReceiver, intentFilter);
	}
	
	// Unregister the event broadcaster receiver
	private void unregisterSetMeter() {

		if(setMeterReceiver != null)
			unregisterReceiver(setMeterReceiver);
	}
	
	/**
	 * Handles "setMeter" broadcasts from SetMeter. With isSet true, the extras carry the new
	 * expiry under "seconds", which is saved to "timeRemaining" and used to restart the countdown.
	 * With isSet false, the expiry is reread from preferences, restarting timers that onPause
	 * halted.
	 */
	public class SetMeterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle bundle = intent.getExtras();
			
			if( intent.getBooleanExtra("isSet", false) ) {
				
				// With a parking row, the chronometer already has a correct base and only needs
				// restarting; without one, the start time is reloaded from "parkingUtil" the same
				// way onCreate does.
				if(mTimeParked != null) {
				if (mTimeRemainingOnMeter != null)
					mTimeRemainingOnMeter.cancel();
				mElapsedTime.start();

				sMeterMillis = bundle.getLong("seconds");

				SharedPreferences timeRemainingPrefs = getSharedPreferences("timeRemaining", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = timeRemainingPrefs.edit();
				editor.putLong("value", sMeterMillis);
				editor.commit();

				// For example, a 30-minute meter set now arrives as now + 1,800,000, so diff is
				// 1,800,000 and the countdown runs for 30 minutes, ticking each second.
				long diff = sMeterMillis - System.currentTimeMillis();
				if(diff > 0) {
					mTimeRemainingOnMeter = new TimeRemainingOnMeter(diff, 1000);
					mTimeRemainingOnMeter.start();
				}
				}
				else
				{
					SharedPreferences pref=getSharedPreferences("parkingUtil", Context.MODE_PRIVATE);
					String demoTime=pref.getString("setmeter", null);
						if(demoTime!=null) 
						{
							try {
								SimpleDateFormat formatter = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext()).savingDateFormat());
								mParkedTime = formatter.parse(demoTime);
								timeParkedTextView.setText("00:00");
							} catch (ParseException e) {}
							long diff = Calendar.getInstance().getTimeInMillis()- mParkedTime.getTime();
							
							mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);
							mElapsedTime.start();
							mElapsedTime.setBase(SystemClock.elapsedRealtime());
							mElapsedTime.stop();
						}
						// For remaining time
						if (mTimeRemainingOnMeter != null)
							mTimeRemainingOnMeter.cancel();

						sMeterMillis = bundle.getLong("seconds");

						SharedPreferences timeRemainingPrefs = getSharedPreferences("timeRemaining", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = timeRemainingPrefs.edit();
						editor.putLong("value", sMeterMillis);
						editor.commit();

						long diff = sMeterMillis - System.currentTimeMillis();
						if(diff > 0) {
							mTimeRemainingOnMeter = new TimeRemainingOnMeter(diff, 1000);
							mTimeRemainingOnMeter.start();
						}
						
					
				}
				
			} else {
				
				// SetMeter sends this as soon as it opens, and this branch resumes both timers
				// from stored state without changing it.
				if (mTimeRemainingOnMeter != null)
					mTimeRemainingOnMeter.cancel();
				
				if (mTimeParked != null)
					mElapsedTime.start();
				
				SharedPreferences timeRemainingPrefs = getSharedPreferences("timeRemaining", Context.MODE_PRIVATE);
				sMeterMillis = timeRemainingPrefs.getLong("value", 0);
				
				long diff = sMeterMillis - System.currentTimeMillis();
				
				if(diff > 0) {
					mTimeRemainingOnMeter = new TimeRemainingOnMeter(diff, 1000);
					mTimeRemainingOnMeter.start();
				}
			}
		}
	}
	
	/**
	 * Counts down the meter's remaining time in one-second steps and shows it through formatTime.
	 * When time runs out, it turns the alarm flag off through Helper.
	 */
	public class TimeRemainingOnMeter extends CountDownTimer {

		public TimeRemainingOnMeter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mTimeRemaining.setText("00:00:00");
			Helper.getInstance(getApplicationContext()).toggleAlarm(ALARM_OFF);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sMeterMillis = millisUntilFinished;
			mTimeRemaining.setText(formatTime(millisUntilFinished));
		}
	}
}
