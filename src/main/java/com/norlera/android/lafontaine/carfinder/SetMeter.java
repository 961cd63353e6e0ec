/*
 * Lets the user pick a meter duration and starts the meter. onCreate shows when the car was
 * parked, using the newest car_finder row or the "parkingUtil" start time. It then broadcasts
 * "setMeter" with isSet false so ParkingMeter resumes its timers. On a button press, onClick
 * enforces a 15-minute minimum and schedules a TimeStampService wake-up alarm ahead of expiry. It
 * also stores alert data in the "triggerAtTime" preferences, broadcasts the absolute expiry to
 * ParkingMeter and calls back() on MoreActivityGroup.
 */
package com.norlera.android.lafontaine.carfinder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;
import com.norlera.android.lafontaine.utils.ServerCommunication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetMeter extends Activity implements View.OnClickListener {

	/**
	 * The picker starts at 0:15, the shortest duration onClick accepts.
	 */
	private static final int INITIAL_HOUR = 0;
	private static final int INITIAL_MINUTE = 15;
	private String mTimeParked;
	private TimePicker mTimePicker;
	private Chronometer mElapsedTime;
	private Intent broadcastIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.set_meter);
		
		mTimePicker = (TimePicker) findViewById(R.id.TimePicker01);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(INITIAL_HOUR);
		mTimePicker.setCurrentMinute(INITIAL_MINUTE);
		// define text view to display on screen
		TextView timeParkedTextView = (TextView) findViewById(R.id.TextView05);
		mElapsedTime = (Chronometer) findViewById(R.id.Chronometer01);
		
		mTimeParked = null;
		
		// Access car parked time
		Databaseconstants database = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION); 
		
		SQLiteDatabase myDatabase = database.getReadableDatabase();
		String query = "";
		String[] selectionArgs = null;
		// Same newest-row query as ParkingMeter: filtered by the Helper id when the server link is
		// active, otherwise limited to rows with no air_id.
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
			if (myCursor.moveToFirst()) 
			{
				mTimeParked = myCursor.getString(myCursor.getColumnIndex("date"));
			}
		}catch (Exception e) {
		}
		
		if(myCursor!=null)myCursor.close();
		myDatabase.close();
		database.close();
		
		SimpleDateFormat formatterToBeDisplayed = new SimpleDateFormat("hh:mm a");
		// Defaults to now, so a date that fails to parse gives a diff near 0 and the chronometer
		// starts at zero.
		Date parkedTime = new Date();
		
		SharedPreferences pref=getSharedPreferences("parkingUtil", Context.MODE_PRIVATE);
		String demoTime=pref.getString("setmeter", null);
		
		if (mTimeParked != null) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yy - hh:mm:ss a");
				parkedTime = formatter.parse(mTimeParked);
			} catch (ParseException e) {}
			timeParkedTextView.append(formatterToBeDisplayed.format(parkedTime));
			long diff = Calendar.getInstance().getTimeInMillis() - parkedTime.getTime();
			mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);
			mElapsedTime.start();
		} else if(demoTime!=null) 
		{
			try 
			{
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yy - hh:mm:ss a");
				parkedTime = formatter.parse(demoTime);
			} catch (ParseException e) {}
			timeParkedTextView.append("00:00");
			long diff = Calendar.getInstance().getTimeInMillis() - parkedTime.getTime();
			mElapsedTime.setBase(SystemClock.elapsedRealtime() - diff);
			mElapsedTime.start();
			// As in ParkingMeter, the chronometer is reset to now and stopped, leaving this path
			// showing 00:00.
			mElapsedTime.setBase(SystemClock.elapsedRealtime());
			mElapsedTime.stop();
		}
		
		Button startMeter = (Button) findViewById(R.id.Button01);
		startMeter.setOnClickListener(this);
		
		// Kept as a field so onClick reuses the same Intent, overwriting isSet and adding the
		// expiry extras.
		broadcastIntent = new Intent ();
		broadcastIntent.putExtra("isSet", false);
		broadcastIntent.setAction("setMeter");
		// ParkingMeter's receiver treats isSet false as the cue to rebuild its countdown from
		// stored preferences.
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onClick(View v) {
		
		// removes focus of picker can get exact time
		mTimePicker.clearFocus();
		int timePickerHour = mTimePicker.getCurrentHour();
		int timePickerMin = mTimePicker.getCurrentMinute();
		
		// the Alarm can't be set less than 15 minute
		if( timePickerHour == 0 && timePickerMin < 15) {
			// A pick under 0:15 only corrects the picker; nothing is scheduled or broadcast until
			// the user presses again.
			mTimePicker.setCurrentMinute(15);
		} else {
			
			// If this the first time to occur, then save date to respective shared preferences
			if (mTimeParked == null) {
				// The current time is saved as the start time only when there is no parking row;
				// both activities read it later from "parkingUtil".
				SimpleDateFormat saveDateFormat = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext()).savingDateFormat());
				String dateNow = saveDateFormat.format(Calendar.getInstance().getTime());
				// save data into shared preferences
				SharedPreferences setmeter=getSharedPreferences("parkingUtil", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=setmeter.edit();
				editor.putString("setmeter", dateNow);
				editor.commit();
			}

			// convert time selected to milliseconds
			long millis = (timePickerHour*60*60 + timePickerMin*60)*1000;
			
			AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);

			PendingIntent alarmSender = PendingIntent.getService(getApplicationContext(),
					0, new Intent(getApplicationContext(), TimeStampService.class), 0);
			
			long triggerAtTime = System.currentTimeMillis();
			long triggerAtTimeFive = System.currentTimeMillis();
			
			
			/** 
			 *  Alarm scheduling will account (parking time - 15 mins) if parking time is more than 15 mins
			 *  If parking time is less than 15 mins  then alarm is set for 5 minutes in that case
			 */
			// Set timer for 15 minute alert on meter
			if(millis > 900000) {
				
				// millis is computed in int arithmetic, and the largest pick, 23:59, gives
				// 86,340,000, which fits. 900,000 ms is 15 minutes and 300,000 is 5. A 1:30 pick
				// gives 5,400,000, so the service alarm fires at now + 4,500,000, 15 minutes
				// before expiry. The 5-minute mark, now + 5,100,000, is saved with triggeredAt 15.
				triggerAtTime = triggerAtTime + (millis - 900000);
				
				am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmSender);

				// Set timer for 5 minute alert on meter
				triggerAtTimeFive = triggerAtTimeFive + (millis - 300000);
				
				SharedPreferences triggerPrefs = getSharedPreferences("triggerAtTime", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = triggerPrefs.edit();
				editor.putLong("value", triggerAtTimeFive);
				editor.putInt("triggeredAt", 15);
				editor.commit();

				// Mark the alarm as on
				Helper.getInstance(getApplicationContext()).toggleAlarm(ParkingMeter.ALARM_ON);
				
			} else {
				
				// Set timer for 5 minute alert on meter
				triggerAtTime += (millis - 300000);
				
				// Only a 0:15 pick reaches here, because of the minimum above. millis is 900,000,
				// so the alarm fires at now + 600,000, 5 minutes before expiry, and value 0 with
				// triggeredAt 5 is saved.
				am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmSender);
				
				// save and inform that fact that 5 minute remaining on meter 
				SharedPreferences triggerPrefs = getSharedPreferences("triggerAtTime", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = triggerPrefs.edit();
				editor.putLong("value", 0);
				editor.putInt("triggeredAt", 5);
				editor.commit();
				
				// Mark the alarm as on
				Helper.getInstance(getApplicationContext()).toggleAlarm(ParkingMeter.ALARM_ON);
			}
			
			// This future time for updating remaining time
			millis = millis + System.currentTimeMillis();
			
			// Send broadcast time of meter  is set 
			Bundle bundle = new Bundle();
			
			// The extra named "seconds" holds the absolute expiry in epoch milliseconds, which
			// ParkingMeter saves and subtracts the current time from.
			broadcastIntent.putExtra("isSet", true);
			bundle.putLong("seconds", millis);
			broadcastIntent.putExtras(bundle);
			
			broadcastIntent.setAction("setMeter");
			sendBroadcast(broadcastIntent);
			
			MoreActivityGroup.moreActivityGroup.back();
		}
	}
}
