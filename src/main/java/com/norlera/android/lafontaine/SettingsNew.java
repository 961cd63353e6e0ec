/*
 * Builds a settings screen whose check boxes write flags straight to shared preferences and whose
 * rows open other screens. initializeViews sets this activity as the listener on every control and
 * then sets each check box from stored values. onCheckedChanged writes changes back to the same
 * keys: "isCarFinder" in "carFinder", "userconfirmation" and "homeCarMotion" in "credentials", and
 * "password" in the default preferences. Screens opened for a result report back through
 * onActivityResult, which refreshes the units label or unchecks the passcode box.
 */
package com.norlera.android.lafontaine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.homealarm.HomeControlLogin;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.ServerCommunication;

/**
 * <h3>Description</h3> This activity creates the Settings Zone. It consists of
 * sub categories of options through which the user can perform various options such as
 * To buy an application
 * SmartStart login and password change
 * Controls login and password change
 * SmartPark alert
 * Distance Units
 * User security lock
 * USer Confirmation message
 *
 */
public class SettingsNew extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,CustomActivity {
	/**
	 * Request codes that onActivityResult uses to tell the distance-unit result apart from the
	 * security-lock result.
	 */
	private static final int DISTANCE_UNIT = 1;
	private static final int SECURITY_LOCK = 2;
	private TextView measurementTypeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_new);
		initializeViews();
	}

	/**
	 * Method to instantiate the views
	 */
	private void initializeViews() {
		Button howToBuy = (Button) findViewById(R.id.Button02);
		howToBuy.setOnClickListener(this);
		// The buy button is hidden whenever ServerCommunication.isActive() returns true, and shown
		// otherwise.
		if (ServerCommunication.isActive()) {
			howToBuy.setVisibility(View.GONE);
		} else {
			howToBuy.setVisibility(View.VISIBLE);
		}
		RelativeLayout smartStartLogin = (RelativeLayout) findViewById(R.id.smartstart_login);
		smartStartLogin.setOnClickListener(this);
		RelativeLayout homeControlLogin = (RelativeLayout) findViewById(R.id.home_control_login);
		homeControlLogin.setOnClickListener(this);
		RelativeLayout distanceUnit = (RelativeLayout) findViewById(R.id.distanceUnit);
		distanceUnit.setOnClickListener(this);
		

		// Listeners are attached before the boxes are set from preferences below, so each
		// setChecked call fires onCheckedChanged, which writes the same value back.
		CheckBox passcode = (CheckBox) findViewById(R.id.passcode_checkbox);
		passcode.setOnCheckedChangeListener(this);
		CheckBox smartParkCheckBox = (CheckBox) findViewById(R.id.smartpark_checkbox);
		smartParkCheckBox.setOnCheckedChangeListener(this);
		CheckBox confirmationMessageCheckBox = (CheckBox) findViewById(R.id.confirmation_message_checkbox);
		confirmationMessageCheckBox.setOnCheckedChangeListener(this);
		CheckBox homeCarMotion = (CheckBox)findViewById(R.id.homer_car_motion);
		homeCarMotion.setOnCheckedChangeListener(this);
		measurementTypeText = (TextView) findViewById(R.id.units);
		measurementTypeText.setText(AppUtils.getAppUtilsObject().getUnitsPref(AppConstants.UNITS_SETTINGS));
		SharedPreferences prefs = getSharedPreferences(
				"carFinder", 0);		
		// A missing key defaults to true, so the box starts checked. These boxes are only ever set
		// to checked here; a stored false leaves whatever state the layout gives them.
		boolean isCarFinder = prefs.getBoolean("isCarFinder",
				true);
		if (isCarFinder) {
			smartParkCheckBox.setChecked(true);
		}
		prefs = getSharedPreferences("credentials", Context.MODE_PRIVATE);
	
		boolean isUserConfirmation = prefs.getBoolean(
				"userconfirmation", true);
	
		if (isUserConfirmation) {
			confirmationMessageCheckBox.setChecked(true);
		}
	
		boolean isHomeCarMotion = prefs.getBoolean(
				"homeCarMotion", true);
	
		if (isHomeCarMotion) {
			homeCarMotion.setChecked(true);
		}
	
		SharedPreferences prefs_pwd = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
	
		// A missing key reads as "nopass", so an absent passcode and a cleared one look the same.
		// Any other stored string, compared case-insensitively, checks the box.
		String savedPassword = prefs_pwd.getString("password", "nopass");
		
		if (!savedPassword.equalsIgnoreCase("nopass")) {
			passcode.setChecked(true);
		} else {
			passcode.setChecked(false);
		}

	}  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * To buy an application
		 */
		case R.id.Button02:
			AppUtils.getAppUtilsObject().howToBuy(this,"http://www.shop-finder.example/page/locations");
			break;
		/**
		 * Home control and SmartStart login
		 */
		case R.id.home_control_login:
			MoreTab.replaceActivity("HomeControl", this, HomeControlLogin.class,true);
			break;
		case R.id.smartstart_login:
			MoreTab.replaceActivity("SmartStart", this, SmartStartLogin.class,true);
			break;
		case R.id.distanceUnit:
		   // The request is started on the parent activity, so the parent receives
		   // onActivityResult. onCustomActivityResult below feeds a result passed to it into this
		   // activity's onActivityResult.
		   getParent().startActivityForResult(new Intent(this,DistanceUnits.class), DISTANCE_UNIT);
	       break;
		}
	}

	/**
	 * User security lock and SmartPark alert
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.passcode_checkbox:
			// A change is acted on only while the box is pressed or focused. A programmatic
			// setChecked on a box that is neither falls through both branches and neither opens
			// the lock screen nor clears the stored passcode.
			if ((buttonView.isPressed() && isChecked)
					|| (buttonView.isFocused() && isChecked)) {
				Intent lock = new Intent(this, SecurityLock.class);
				startActivityForResult(lock, SECURITY_LOCK);
			} else if ((buttonView.isPressed() && !isChecked)
					|| (buttonView.isFocused() && !isChecked)) {
				SharedPreferences prefs_pwd = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor spe = prefs_pwd.edit();
				// Storing "nopass" rather than removing the key matches the default read here and
				// in SplashScreen, so both treat the passcode as off.
				spe.putString("password", "nopass");
				spe.commit();
			}
			break;
		case R.id.smartpark_checkbox:
			// commit writes synchronously, so the flag is on disk before the callback returns.
			SharedPreferences.Editor editor = getSharedPreferences(
					"carFinder", 0).edit();
			editor.putBoolean("isCarFinder", isChecked);
			editor.commit();
			break;
		case R.id.confirmation_message_checkbox:
			 SharedPreferences.Editor editor1 = getSharedPreferences(
					"credentials", 0).edit();
			editor1.putBoolean("userconfirmation", isChecked);
			editor1.commit();
			
			break;
		case R.id.homer_car_motion:
			 SharedPreferences.Editor editor2 = getSharedPreferences(
					"credentials", 0).edit();
			editor2.putBoolean("homeCarMotion", isChecked);
			editor2.commit();
			
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   // The units label is re-read only when DistanceUnits returns RESULT_OK; a cancelled
		   // choice leaves the text unchanged.
		   if (requestCode == DISTANCE_UNIT && resultCode == RESULT_OK) {
		    	measurementTypeText.setText(AppUtils.getAppUtilsObject().getUnitsPref(AppConstants.UNITS_SETTINGS));
		   } else if (requestCode == SECURITY_LOCK && resultCode != RESULT_OK) {
			   // The lock screen was left without a passcode saved.
			   ((CheckBox) findViewById(R.id.passcode_checkbox)).setChecked(false);
		   }
	}


	@Override
	public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
	    // Lets a result delivered to the parent reach this activity's own result handling.
	    onActivityResult(requestCode, resultCode, data);
	}
}
