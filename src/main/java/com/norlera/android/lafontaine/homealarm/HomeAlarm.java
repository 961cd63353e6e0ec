/*
 * Shows the shared HomeControls view on the alarm screen and, while the screen is in front,
 * watches the orientation sensor to jump back to the first tab. onResume detaches HomeTab's alarm
 * controls from HomeTab's container and attaches the HomeControls singleton under the header.
 * onPause reverses this and hides HomeTab.mHomeAlarmControls, so the two methods must stay paired.
 */
package com.norlera.android.lafontaine.homealarm;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norlera.android.lafontaine.HomeTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.RootTab;

public class HomeAlarm extends Activity implements SensorEventListener
{
	public static boolean isLogged = false;

	HomeControls homeControls;
	
	RelativeLayout.LayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			
		// Fills the parent but sits below RelativeLayout02; it is built once and reused each time
		// onResume adds the controls again.
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.RelativeLayout02);
	}

	@Override
	protected void onPause()
	{
		unRegisterSensor();
		
		((RelativeLayout) findViewById(R.id.home_alarm_root_control)).removeView(homeControls);

		HomeTab.mHomeAlarmControls.resetFlag = true;
		HomeTab.mContainer.addView(HomeTab.mHomeAlarmControls);
		HomeTab.mHomeAlarmControls.setVisibility(View.GONE);
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Motion navigation stays on unless the "homeCarMotion" preference was stored as false.
		boolean isHomeCarMotion = getSharedPreferences("credentials", Context.MODE_PRIVATE).getBoolean("homeCarMotion", true);
		
		if(isHomeCarMotion){
			registerSensor();
		}

		
		HomeTab.mContainer.removeView(HomeTab.mHomeAlarmControls);
		
		homeControls = HomeControls.getInstance(this);
		homeControls.setVisibility(View.VISIBLE);
		
		homeControls.resetFlag = false;

		((RelativeLayout) findViewById(R.id.home_alarm_root_control)).addView(homeControls, lp);

		super.onResume();
	}

	private SensorManager sensorManager = null;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		final float y_value = event.values[1];
		// values[1] of the orientation sensor is pitch in degrees, and the open range means -160
		// triggers while -150 and -175 do not. The listener is removed after the jump, so it fires
		// at most once per resume.
		if (y_value < -150 && y_value > -175)
		{
			HomeTab.fromHomeAlarm = true;
			RootTab.tabHost.setCurrentTab(0);
			unRegisterSensor();
		}
	}

	private void unRegisterSensor()
	{
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(this);
		}
	}

	private void registerSensor()
	{
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}
}
