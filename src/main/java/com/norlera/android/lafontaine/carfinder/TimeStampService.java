/*
 * Started service that posts a parking-meter notification and may schedule itself to run again.
 * onCreate reads the minutes to show ("triggeredAt") and the next alarm time ("value") from the
 * "triggerAtTime" preferences, then calls showNotification. That method posts the notification,
 * sets an alarm or turns the alarm off through Helper, and ends with stopSelf. Because the service
 * stops itself, each alarm start creates a new instance and runs onCreate again.
 */
package com.norlera.android.lafontaine.carfinder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.SplashScreen;
import com.norlera.android.lafontaine.utils.Helper;

public class TimeStampService  extends Service{

	private NotificationManager mNotificationManager;
	private long mNextAlarmTime;
	
    @Override
    public IBinder onBind(Intent intent) {
            // Binding is not supported; the service only works when started.
            return null;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		SharedPreferences saveData = getSharedPreferences("triggerAtTime", Context.MODE_PRIVATE);
		// When the keys are missing, the notification says 0 minutes and no alarm is set.
		int triggeredAt = saveData.getInt("triggeredAt", 0);
		mNextAlarmTime = saveData.getLong("value", 0);
		showNotification(triggeredAt);
	}
	
	private void showNotification(int min)	{
		Notification notifyDetails = new Notification(R.drawable.icon, "Parking Meter", System.currentTimeMillis());
		CharSequence contentTitle = "Your meter expires in " + min + " minutes";        
		Intent notifyIntent = new Intent(getApplicationContext(), SplashScreen.class);  
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notifyIntent.putExtra("isService", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
		notifyDetails.setLatestEventInfo(getApplicationContext(), contentTitle, null,pendingIntent);
		// The fixed id 1 makes each notification replace the one before it.
		mNotificationManager.notify(1, notifyDetails);
		if(mNextAlarmTime>0){
			AlarmManager am = (AlarmManager)(getSystemService(Context.ALARM_SERVICE));
			PendingIntent alarmSender = 
				PendingIntent.getService(getApplicationContext(), 0, new Intent(getApplicationContext(), TimeStampService.class), 0);
		    // RTC_WAKEUP with mNextAlarmTime treated as epoch milliseconds; the wake-up restarts this
		    // same service.
		    am.set(AlarmManager.RTC_WAKEUP, mNextAlarmTime, alarmSender);
		    SharedPreferences saveData = getSharedPreferences("triggerAtTime", Context.MODE_PRIVATE);
		    SharedPreferences.Editor sharedPrefEditor = saveData.edit();
			// Resets the values for the chained run: if the first run shows X minutes with value
			// T, the alarm at T then reads 5 and 0, shows "5 minutes" and calls
			// toggleAlarm(false).
			sharedPrefEditor.putLong("value", 0);
			sharedPrefEditor.putInt("triggeredAt", 5);
			sharedPrefEditor.commit();
		    Helper.getInstance(getApplicationContext()).toggleAlarm(true);
		}else {
            Helper.getInstance(getApplicationContext()).toggleAlarm(false);
		}
		// Stopping here means the next alarm start runs onCreate on a fresh instance.
		stopSelf();
	}
}
