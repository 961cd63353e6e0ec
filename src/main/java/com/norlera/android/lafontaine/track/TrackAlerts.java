/*
 * Screen for viewing and changing one vehicle alert, picked by the "Alert" extra: 0 speed, 1
 * lockdown, 2 smart fence, 3 hot spot. onCreate reads the extras, loads dataSet, sets up the views
 * for the alert type, shows the stored values and snapshots them in verificationData. Plus and
 * minus move dataSet.position through a preset value array, and the Set button runs SetAlertAsync,
 * which deletes the server alert, sends the new one and saves it locally on success. Leaving with
 * the back key or by changing tab goes through checkConfigurationChange, which compares the screen
 * against the snapshot and asks before discarding changes.
 */
package com.norlera.android.lafontaine.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.RootTab;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.modelclass.ResponseSummary;
import com.norlera.android.lafontaine.modelclass.ScheduleDataSet;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CarTabActivityGroup;
import com.norlera.android.lafontaine.utils.ConfigurationChange;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.RepeatSelect;
import com.norlera.android.lafontaine.utils.ScheduleActivity;
import com.norlera.android.lafontaine.utils.ScheduleContorl;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.TrackActivityGroup;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class TrackAlerts extends ScheduleActivity implements View.OnClickListener,
		CustomActivity, ConfigurationChange {

	/**
	 * Shows wheelArray[dataSet.position]; it is looked up only in initializeSpeedWheel, so it
	 * stays null for lockdown (type 1), which never calls displaySpeedwithUnits.
	 */
	private Button speedWheel ;
	private TextView title;
	private TextView address;
	/**
	 * Smart fence radius choices; dataSet.position indexes them, so position 2 gives radius "5".
	 */
	private String[] smartFenceArray = { "1", "2", "5", "10", "25" };
	/**
	 * Hot spot radius choices used when the units preference is "mph"; the kilometre array has one
	 * entry fewer, so upperBound is taken from whichever array is chosen.
	 */
	private String[] hotSpotMilesArray = { "0.25", "0.5", "1", "2", "5", "10",
			"25" };
	private String[] hotSpotKiloMetersArray = { "0.5", "1", "2", "5", "10",
			"25" };
	/**
	 * Limits for the plus and minus buttons; upperBound is set from the wheel length in
	 * initializeView and lowerBound stays 0.
	 */
	private int upperBound, lowerBound = 0;

	/**
	 * Tab to open after leaving, stored by checkConfigurationChange for the leave dialog's "Yes";
	 * -1 means only step back.
	 */
	private int tabIndex = -1;
	/**
	 * The goThere flag from checkConfigurationChange, passed on to changeTab.
	 */
	private boolean clicked = false;

	private GetChosenAddress getChosenAddressReceiver;
	private UpdateOnOrOff updateOnOrOff;
	private TextView distanceUnit;
	
	/**
	 * When true, doAction clears the activity group's history and rebuilds its root page instead
	 * of stepping back once; both doAction and the dialog's "No" reset it to false.
	 */
	public static boolean clearHistry = false;
	
	/**
	 * Running save task, kept so onPause can cancel it.
	 */
	private SetAlertAsync setAlertAsync;
	
	/**
	 * On/off state of the alert as loaded in displayAlertData; onPostExecute restores it when a
	 * save fails.
	 */
	private boolean speedAlertToggleValue = false;
	/**
	 * getIntentData replaces both defaults with the extras.
	 */
	String carName = "N/A", assetId = "N/A";
	
	String planName;

	/**
	 * Hosting group: doAction and onKeyDown use TrackActivityGroup for 1 and CarTabActivityGroup
	 * otherwise; pickCenter uses group 2 for 2 and group 1 otherwise.
	 */
	int tabId;

	/**
	 * Order matters here: extras, then stored data, then views, then the displayed values, then
	 * the snapshot that checkConfigurationChange compares against.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_alerts);
		// Turns the unsaved-changes check on for this screen; the Set button turns it off while a
		// save runs.
		AppUtils.getAppUtilsObject().showConfirmation = true;
		alertType = getIntentData();
		getAlertDataFromDatabase();
		// The weekly-days row stays visible only for stored data whose repeat is not "Never".
		if (dataSet != null) {
			if (dataSet.repeat.trim().equalsIgnoreCase("Never")) {
				findViewById(R.id.weekly).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.weekly).setVisibility(View.GONE);
		}
		initializeView(alertType);
		try {
			displayAlertData(alertType);
			loadScheduleData();
			// Taken last so the baseline holds the toggles, wheel value and schedule exactly as
			// shown.
			verificationData = getVerificationData();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		IntentFilter filterGEOPoint = new IntentFilter();
		filterGEOPoint.addAction("getGeoPointFromMap");
		getChosenAddressReceiver = new GetChosenAddress();
		// Both receivers stay registered while the screen is paused inside its group; onPause
		// unregisters them only when finishing.
		registerReceiver(getChosenAddressReceiver, filterGEOPoint);
		IntentFilter filterOnOrOff = new IntentFilter();
		filterOnOrOff.addAction("updateOnOrOff");
		updateOnOrOff = new UpdateOnOrOff();
		registerReceiver(updateOnOrOff, filterOnOrOff);
	}

	/**
	 * Reads every extra into fields and returns the alert type. "Alert" defaults to 0 (speed) and
	 * "fromTab" to 1. SetAlertAsync calls it again, which resets alertType and the other fields
	 * from the same intent.
	 */
	private int getIntentData() {
		alertType = getIntent().getIntExtra("Alert", 0);
		deviceId = getIntent().getStringExtra("deviceId");
		carName = getIntent().getStringExtra("carName");
		assetId = getIntent().getStringExtra("assetId");
		planName = getIntent().getStringExtra("planName");
		tabId = getIntent().getIntExtra("fromTab", 1);
		return alertType;
	}

	/**
	 * Sets up the views for one alert type, then the controls every type shares. Types 2 and 3
	 * index wheelArray with dataSet.position, so dataSet must be loaded first.
	 */
	private void initializeView(int alertType) {
		switch (alertType) {
		case 0:
			initializeSpeedWheel();
			setAlertTitle("Speed");
			String units = AppUtils.getAppUtilsObject().getUnitsPref(1);
			wheelArray = units.equals("mph") ? AppConstants.speedMilesArray
					: AppConstants.speedKiloMetersArray;
			// wheelArray and upperBound must be set before displayAlertData, which indexes
			// wheelArray with dataSet.position.
			upperBound = wheelArray.length;
			Button set = (Button) findViewById(R.id.set);
			set.setOnClickListener(this);
			break;
		case 1:
			// Lockdown has no value wheel, so the speed layout and its divider are hidden and no
			// wheel array is set.
			setAlertTitle("Lockdown");
			((TextView) findViewById(R.id.alertName))
					.setText("Lockdown Alert");
			((RelativeLayout) findViewById(R.id.speedWatchLayout))
			.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.middleLine)).setVisibility(View.GONE);
			set = (Button) findViewById(R.id.set);
			set.setOnClickListener(this);
			break;
		case 2:
			((TextView) findViewById(R.id.alertName))
					.setText("SmartFence Alert");
			setAlertTitle("SmartFence");
			initializeSpeedWheel();
			initializeContols();
			wheelArray = smartFenceArray;
			upperBound = wheelArray.length;
			set = (Button) findViewById(R.id.set);
			// Fence types have no Set button; pickCenter is their way forward.
			set.setVisibility(View.GONE);
			// Radius is the text of the stored entry and goes to SmartFenceMap as "stringExtra";
			// position 3 gives "10".
			radius = wheelArray[dataSet.position];
			break;
		case 3:
			((TextView) findViewById(R.id.alertName)).setText("HotSpot Alert");
			setAlertTitle("HotSpot");
			initializeSpeedWheel();
			initializeContols();
			units = AppUtils.getAppUtilsObject().getUnitsPref(1);
			wheelArray = units.equals("mph") ? hotSpotMilesArray
					: hotSpotKiloMetersArray;
			upperBound = wheelArray.length;
			set = (Button) findViewById(R.id.set);
			set.setVisibility(View.GONE);
			radius = wheelArray[dataSet.position];
			break;
		}
		((ScrollView) findViewById(R.id.ScrollView))
				.setVerticalScrollBarEnabled(false);
		title = (TextView) findViewById(R.id.title);
		speedAlertToggle = (ToggleButton) findViewById(R.id.speedAlertToggle);
		scheduleAlertToggle = (ToggleButton) findViewById(R.id.scheduleToggle);
		speedAlertToggle.setOnClickListener(this);
		scheduleAlertToggle.setOnClickListener(this);
		startDateView = (TextView) findViewById(R.id.startDate);
		endDateView = (TextView) findViewById(R.id.endDate);
		repeatView = (TextView) findViewById(R.id.repeatOptions);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.repeat)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.weekly)).setOnClickListener(this);
		// The vehicle name replaces the title unless it is the literal "error".
		if (!carName.equals("error")) {
			title.setText(carName);
		}
	}

	/**
	 * Also stores the header view in appHeader.
	 */
	private void setAlertTitle(String headerText) {
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setHeaderText(headerText);
	}

	/**
	 * Used by types 0, 2 and 3, the ones that step through a value wheel.
	 */
	private void initializeSpeedWheel() {
		speedWheel = (Button) findViewById(R.id.mph);
		distanceUnit = (TextView) findViewById(R.id.distanceUnit);
		speedWheel.setOnClickListener(this);
		findViewById(R.id.plus).setOnClickListener(this);
		findViewById(R.id.minus).setOnClickListener(this);
	}

	/**
	 * Shows the address row and the pick-center button, used only by fence types 2 and 3; address
	 * stays null for the other types, which GetChosenAddress checks for.
	 */
	private void initializeContols() {
		((LinearLayout) findViewById(R.id.addressLayout))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TextView04)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.pickCenter)).setVisibility(View.VISIBLE);
		address = (TextView) findViewById(R.id.address);
		((Button) findViewById(R.id.pickCenter)).setOnClickListener(this);
	}

	/**
	 * Copies the stored toggles, address and wheel position onto the screen. It keeps the loaded
	 * alert state in speedAlertToggleValue and shows the schedule control only if it was on.
	 */
	private void displayAlertData(int alertType) throws ParseException {
		speedAlertToggle.setChecked(dataSet.speedAlertToggleValue);
		speedAlertToggleValue = dataSet.speedAlertToggleValue;
		scheduleAlertToggle.setChecked(dataSet.scheduleToggleValue);
		// Address applies only to the fence types 2 and 3.
		if (alertType != 1 && alertType != 0) {
			String addressCenter = "N/A";
			// An enabled alert shows its saved centre. Otherwise the last located position from
			// Track is shown, and "N/A" if neither exists.
			if (isAlertOn) {
				if (!TextUtils.isEmpty(dataSet.address))
					addressCenter = dataSet.address;
			} else {
				LocateHistoryData located = Track.lastLocatedPosition(getApplicationContext(), deviceId);
				if (located != null)
					addressCenter = located.address;
			}
			address.setText(addressCenter);
		}
		if (alertType != 1)
			displaySpeedwithUnits(dataSet.position);
		initializeScheduleControl(dataSet.scheduleToggleValue);
	}

	/**
	 * Shows the value at position with a unit word and writes wheelArray and position back into
	 * dataSet, so the saved data matches the display.
	 */
	private void displaySpeedwithUnits(int position) {
		String units = "";
		switch (alertType) {
		case 0:
			// Any preference other than "mph" shows "km/h".
			units = AppUtils.getAppUtilsObject().getUnitsPref(1);
			if (units.equals("mph"))
				units = "mph";
			else
				units = "km/h";
			break;
		case 2:
		case 3:
			units = AppUtils.getAppUtilsObject().getUnitsPref(1);
			if (units.equals("mph"))
				units = "mile";
			else
				units = "km";

			// Plural only above 1: hot spot kilometre position 1 is "1" and shows "km", position 2
			// is "2" and shows "kms"; miles position 0 is "0.25" and shows "mile".
			units = units
					+ (Double.parseDouble(wheelArray[position]) > 1 ? "s"
							: "");
			break;
		}
		distanceUnit.setText(units);
		dataSet.wheelArray = wheelArray;
		dataSet.position = position;
		speedWheel.setText(wheelArray[position]);

	}

	/**
	 * Sends each tapped control to its action: date pickers, repeat and weekly choices, saving,
	 * the toggles, the wheel steps and picking a map centre.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startDate:
			// Marks which field the shared date-time picker is for: 2 start, 3 end.
			startOrEndDate = 2;
			showDialog(AppConstants.CUSTOMIZED_DATE_TIME_PICKER);
			break;
		case R.id.endDate:
			startOrEndDate = 3;
			showDialog(AppConstants.CUSTOMIZED_DATE_TIME_PICKER);
			break;
		case R.id.repeat:
			startRepeatSelect(true, AppConstants.REPEAT_OPTION);
			break;
		case R.id.weekly:
			startRepeatSelect(false, AppConstants.WEEKLY_OPTION);
			break;
		case R.id.set:
			 
			// Switched off so finishing a save does not ask about unsaved changes; each path that
			// fails to start a save turns it back on.
			AppUtils.getAppUtilsObject().showConfirmation = false;
			// The future start date is checked only when both the alert and its schedule are
			// enabled; a ParseException just drops the click with no message. Nothing is saved
			// then, so leaving asks again.
			if (dataSet.speedAlertToggleValue && dataSet.scheduleToggleValue) {
				try {
					Date startTime = getDateInDisplayFormat(dataSet.startDate,
							dataSet.repeat);
					// A true result starts the save; false shows the future-date toast.
					if (AppUtils.getAppUtilsObject().compareTwoDates(startTime,
							new Date())) {
						setAlertAsync = new SetAlertAsync();
						setAlertAsync.execute();
					} else {
						AppUtils.getAppUtilsObject().showConfirmation = true;
						Toast.makeText(getApplicationContext(),
								"Please set start date in future",
								Toast.LENGTH_SHORT).show();
					}
				} catch (ParseException e) {
					AppUtils.getAppUtilsObject().showConfirmation = true;
					e.printStackTrace();
				}
			} else {
				// Without an active schedule there is no date to check.
				setAlertAsync = new SetAlertAsync();
				setAlertAsync.execute();
			}

			break;
		case R.id.speedAlertToggle:
			// Written straight into dataSet; onPostExecute puts back the loaded value if the save
			// fails.
			dataSet.speedAlertToggleValue = ((ToggleButton) v).isChecked();
			break;
		case R.id.plus:
			// upperBound holds the wheel length, so the position stays within 0 to length-1.
			if (dataSet.position < upperBound - 1)
				displaySpeedwithUnits(++dataSet.position);
			break;
		case R.id.minus:
			// Stops at lowerBound, so position never goes below 0.
			if (dataSet.position > lowerBound)
				displaySpeedwithUnits(--dataSet.position);
			break;
		case R.id.pickCenter:
			// A map centre can be picked only for repeat "Never", or "Weekly" with at least one
			// day set; days "0-0-0-0-0-0-0" means none, so "Weekly" with that string shows the
			// no-week dialog.
			if (dataSet.repeat.equals("Never")
					|| (dataSet.repeat.equals("Weekly") && !dataSet.days
							.equals("0-0-0-0-0-0-0"))) {
				Intent mapIntent = new Intent(this, SmartFenceMap.class);
				Bundle bundle = new Bundle();
				// The type travels inside the serialized dataSet for the map screen.
				dataSet.alertType = alertType;
				bundle.putSerializable("serializableExtra", dataSet);
				mapIntent.putExtra("bundleExtra", bundle);
				mapIntent.putExtra("booleanExtra", isAlertOn);
				mapIntent.putExtra("stringExtra", radius);
				mapIntent.putExtra("deviceId", deviceId);
				mapIntent.putExtra("carName", carName);
				mapIntent.putExtra("assetId", assetId);
				mapIntent.putExtra("fromTab", tabId);
				if (tabId == 2) {
					AppUtils.appUtilsObject.replaceActivity("mapView",
							2, mapIntent);
				} else {
					AppUtils.appUtilsObject.replaceActivity("mapView",
							1, mapIntent);
				}
			} else {
				sDialogMessage = getString(R.string.no_week_selected);
				showDialog(0);
			}
			break;
		case R.id.scheduleToggle:
			try {
				// On a non-premium plan the schedule is forced off and the privilege dialog
				// explains why; on premium the control follows the toggle.
				if (!AppUtils.getAppUtilsObject().checkForPremiumPlan(
						planName))
					toggleScheduleAlert(false);
				else
					initializeScheduleControl(((ToggleButton) v).isChecked());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Opens the repeat picker with the current repeat text in repeat mode, or the current weekday
	 * string in weekly mode; the alert type goes as an int under "stringExtra".
	 */
	private void startRepeatSelect(boolean repeat, int requestCode) {
		Intent rs = new Intent(this, RepeatSelect.class);
		rs.putExtra("booleanExtra", repeat);
		if (repeat)
			rs.putExtra("stringArrayExtra", dataSet.repeat);
		else
			rs.putExtra("stringArrayExtra", dataSet.days);
		rs.putExtra("stringExtra", alertType);
		// Started through the parent activity group, so the result comes back via
		// onCustomActivityResult; REPEAT_OPTION is the repeat choice and WEEKLY_OPTION the weekly days.
		getParent().startActivityForResult(rs, requestCode);
	}

	/**
	 * true shows the schedule control and loads it. false hides it, unchecks the toggle and shows
	 * the tracking-privilege dialog.
	 */
	private void toggleScheduleAlert(boolean showControll)
			throws ParseException {
		if (showControll) {
			dataSet.scheduleToggleValue = true;
			((ScheduleContorl) findViewById(R.id.scheduleControl))
					.setVisibility(View.VISIBLE);
			loadScheduleData();
		} else {
			dataSet.scheduleToggleValue = false;
			((ScheduleContorl) findViewById(R.id.scheduleControl))
					.setVisibility(View.GONE);
			scheduleAlertToggle.setChecked(dataSet.scheduleToggleValue);
			sDialogMessage = getString(R.string.tracking_privilege);
			showDialog(0);
		}
	}

	/**
	 * Like toggleScheduleAlert, but shows the control only when asked for on a premium plan, and
	 * turns it off without any dialog.
	 */
	private void initializeScheduleControl(boolean showControll)
			throws ParseException {
		if (showControll
				&& AppUtils.getAppUtilsObject().checkForPremiumPlan(
						planName)) {
			dataSet.scheduleToggleValue = true;
			((ScheduleContorl) findViewById(R.id.scheduleControl))
					.setVisibility(View.VISIBLE);
			loadScheduleData();
		} else {
			dataSet.scheduleToggleValue = false;
			((ScheduleContorl) findViewById(R.id.scheduleControl))
					.setVisibility(View.GONE);
			scheduleAlertToggle.setChecked(dataSet.scheduleToggleValue);
		}
	}

	/**
	 * Results reach this activity through its group, so they are forwarded to its own
	 * onActivityResult.
	 */
	@Override
	public void onCustomActivityResult(int requestCode, int resultcode,
			Intent data) {
		onActivityResult(requestCode, resultcode, data);
	}

	/**
	 * Replaces the status in responseSummary with the result of creating the schedule, on a
	 * premium plan only. Callers ignore the return value and read responseSummary, so a failed
	 * schedule after a successful alert call still reports failure.
	 */
	private int saveDataAndCreateSchedule(ResponseSummary responseSummary,
			ScheduleDataSet dataSet, boolean save)
			throws ClientProtocolException, ParseException, IOException,
			JSONException {
		if (save && checkPremium(planName)) {
			responseSummary.mStatusCode = TrackAlertUtils
					.getObject(getApplicationContext())
					.scheduleToggle(dataSet);
		}
		return responseSummary.mStatusCode;
	}

	/**
	 * Saves a speed or lockdown alert off the UI thread: a progress dialog first, then the server
	 * calls and the database write, then the result dialog.
	 */
	class SetAlertAsync extends AsyncTask<Void, Void, ResponseSummary> {

		String currentAlert = "";

		/**
		 * Builds the progress title for types 0 and 1 from the enabling or disabling text; for
		 * other types the title stays empty.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			alertType = getIntentData();
			String displayDialog = "";
			switch (alertType) {
			case 0:
				currentAlert = getString(R.string.speedAlert);
				displayDialog = String
						.format(
								dataSet.speedAlertToggleValue ? getString(R.string.setAlertEnablingDialog)
										: getString(R.string.setAlertDisablingDialog),
								currentAlert);
				break;

			case 1:
				currentAlert = getString(R.string.lockdownAlert);
				displayDialog = String
						.format(
								dataSet.speedAlertToggleValue ? getString(R.string.setAlertEnablingDialog)
										: getString(R.string.setAlertDisablingDialog),
								currentAlert);
				break;

			}
			// Shown on the parent activity and dismissed in onPostExecute.
			progressDialog = ProgressDialog.show(getParent(), displayDialog,
					getString(R.string.pleaseWait), true);

		}

		/**
		 * Deletes the current server alert, then sends the new one; statuses are 0 for success, -1
		 * for network or parse failure, -2 for a bad JSON reply and NO_WEEK_SELECTED_ID for an
		 * empty weekly schedule.
		 */
		@Override
		protected ResponseSummary doInBackground(Void... params) {
			ResponseSummary responseSummary = new ResponseSummary();
			try {
				if ((dataSet.repeat.equals("Never") || (dataSet.repeat
						.equals("Weekly") && !dataSet.days
						.equals("0-0-0-0-0-0-0")))) {
					alertType = getIntentData();
					ServerCommunication serverCommunication = ServerCommunication
							.getInstance(getApplicationContext());
					responseSummary = serverCommunication.deleteTrackAlerts(alertType, assetId);
					// The new alert is sent only when the delete returned 0 or -1; any other
					// status is returned as is.
					if (responseSummary.mStatusCode == 0
							|| responseSummary.mStatusCode == -1) {
						dataSet.alertType = alertType;
						switch (alertType) {
						case 0:
							dataSet.units = AppUtils.getAppUtilsObject()
									.getUnitsPref(1);
							// The "km/h" preference goes to the server as "kmph", appended to the
							// wheel value, e.g. a value followed by "kmph".
							if (dataSet.units.equals("km/h"))
								dataSet.units = "kmph";
							// On with a schedule sends "200mph" and then creates the schedule; on
							// without one sends the chosen value; off sends "200mph".
							if (dataSet.speedAlertToggleValue) {
								if (dataSet.scheduleToggleValue) {
									responseSummary = serverCommunication
											.setSpeedAlert(
													"200mph",
													deviceId);
									if (responseSummary.mStatusCode == 0) {
										saveDataAndCreateSchedule(
												responseSummary, dataSet, true);
									}
								} else
									responseSummary = serverCommunication
											.setSpeedAlert(
													wheelArray[dataSet.position]
															+ dataSet.units,
													deviceId);
							} else
								responseSummary = serverCommunication
										.setSpeedAlert(
												"200mph",
												deviceId);
							// The local copy is written only if the final status, including any
							// schedule result, is 0.
							if (responseSummary.mStatusCode == 0) {
								saveAlertDataInDatabase();
							}
							break;
						case 1:
							// On with a schedule sends 1 and then creates the schedule; on without
							// one sends 0; off sends 1.
							if (dataSet.speedAlertToggleValue) {
								if (dataSet.scheduleToggleValue) {
									responseSummary = serverCommunication
											.setLockdownAlert(
													1, deviceId);
									if (responseSummary.mStatusCode == 0) {
										saveDataAndCreateSchedule(
												responseSummary, dataSet, true);
									}
								} else
									responseSummary = serverCommunication
											.setLockdownAlert(0,
													deviceId);
							} else
								responseSummary = serverCommunication
										.setLockdownAlert(1,
												deviceId);
							if (responseSummary.mStatusCode == 0) {
								saveAlertDataInDatabase();
							}
							break;
						}

					}
				} else
					// repeating schedule without any weekday selected
					responseSummary.mStatusCode = AppConstants.NO_WEEK_SELECTED_ID;
			} catch (JSONException e) {
				// A bad JSON reply reports -2; every other caught failure reports -1.
				responseSummary.mStatusCode = -2;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				responseSummary.mStatusCode = -1;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				responseSummary.mStatusCode = -1;
				e.printStackTrace();
			} catch (IOException e) {
				responseSummary.mStatusCode = -1;
				e.printStackTrace();
			} catch (ParseException e) {
				responseSummary.mStatusCode = -1;
				e.printStackTrace();
			}
			return responseSummary;
		}

		/**
		 * Closes the progress dialog and shows success, the no-week message or the status-specific
		 * error dialog.
		 */
		@Override
		protected void onPostExecute(ResponseSummary responseSummary) {
			super.onPostExecute(responseSummary);
			if (!isCancelled()) {
				progressDialog.dismiss();
				switch (responseSummary.mStatusCode) {
				case 0:
					sDialogMessage = String
							.format(
									dataSet.speedAlertToggleValue ? getString(R.string.setAlertEnableSuccessDialog)
											: getString(R.string.setAlertDisableSuccessDialog),
									currentAlert);
					showDialog(9);
					break;
				case AppConstants.NO_WEEK_SELECTED_ID:
					sDialogMessage = getString(R.string.no_week_selected);
					showDialog(0);
					break;
				default:
					if (responseSummary.mStatusCode != 0)
						showCustomDialog(responseSummary.mStatusCode, carName);
				}
				// On any failure the toggle and the data set go back to the value loaded in
				// displayAlertData, undoing the user's unsaved click, and leaving asks again.
				if (responseSummary.mStatusCode != 0) {
					speedAlertToggle.setChecked(speedAlertToggleValue);
					dataSet.speedAlertToggleValue = speedAlertToggleValue;
					AppUtils.getAppUtilsObject().showConfirmation = true;
				}
			}

		}
	}

	/**
	 * Writes the current dataSet through the shared TrackDatabase instance.
	 */
	private void saveAlertDataInDatabase() throws ParseException {
		TrackDatabase trackDatabase = TrackDatabase
				.getInstance(getApplicationContext());
		trackDatabase.saveAlertData(dataSet);
	}

	private boolean checkPremium(String planame) {
		return AppUtils.getAppUtilsObject()
				.checkForPremiumPlan(planame);
	}

	/**
	 * Builds only the leave-confirmation dialog; every other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// This dialog is the leave-without-saving prompt; "Yes" discards the changes and moves on to
		// the tab stored in tabIndex, if one was set.
		case AppConstants.ALERT_LEAVING_CONFIRMATION_MESSAGE:
			return new AlertDialog.Builder(this.getParent())
					.setMessage(sDialogMessage).setPositiveButton(
							"Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Resets the static state that SmartFenceMap shares with this
									// screen before leaving.
									SmartFenceMap.isEqualAddress = true;
									if (tabIndex > -1) {
										doAction(null);
										RootTab.tabHost
												.changeTab(tabIndex, clicked);
									} else
										doAction(null);
									SmartFenceMap.chosenAddressPoint = null;
								}
							}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Staying on the screen cancels any pending history clear, so
									// a later leave only steps back.
									if (clearHistry)
										clearHistry = false;
								}
							}).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * The back key goes through the unsaved-changes check; any other key steps back in the group
	 * directly. Every key is reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			checkConfigurationChange(-1, false);
		} else {
			if (tabId == 1)
				TrackActivityGroup.trackActivityGroup.back();
			else
				CarTabActivityGroup.carTabActivityGroup.back();
		}
		return true;
	}

	/**
	 * Cancels a save that is still running so it cannot act on the screen after it leaves.
	 */
	@Override
	protected void onPause() {

		if (setAlertAsync != null) {
			if (setAlertAsync.getStatus() == AsyncTask.Status.RUNNING) {
				setAlertAsync.cancel(true);
				setAlertAsync = null;
			}
		}

		if (isFinishing()) {
			if (getChosenAddressReceiver != null)
				unregisterReceiver(getChosenAddressReceiver);
			if (updateOnOrOff != null)
				unregisterReceiver(updateOnOrOff);
		}
		super.onPause();
	}

	/**
	 * Leaves the screen. With clearHistry set it removes group history entries from the top down
	 * to the first and rebuilds that page; otherwise it steps back once.
	 */
	public void doAction(String selectedButtonText) {
		if (clearHistry) {
			clearHistry = false;
			if (tabId == 1) {
				try {
					int historySize = TrackActivityGroup.trackActivityGroup.historyArray
							.size();
					// Stops before index 1, so the first entry survives: a history of 4 removes
					// entries 3, 2 and 1.
					for (int index = historySize; index > 0 && index != 1; index--) {
						TrackActivityGroup.trackActivityGroup.localActivityManager
								.destroyActivity(
										TrackActivityGroup.trackActivityGroup.historyArray
												.get(index - 1).id, true);
						TrackActivityGroup.trackActivityGroup.historyArray
								.remove(index - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				TrackActivityGroup.trackActivityGroup.reCreateTrackPage();
			} else {
				try {
					int historySize = CarTabActivityGroup.carTabActivityGroup.historyArray
							.size();
					for (int index = historySize; index > 0 && index != 1; index--) {
						CarTabActivityGroup.carTabActivityGroup.localActivityManager
								.destroyActivity(
										CarTabActivityGroup.carTabActivityGroup.historyArray
												.get(index - 1).id, true);
						CarTabActivityGroup.carTabActivityGroup.historyArray
								.remove(index - 1);
					}
					CarTabActivityGroup.carTabActivityGroup.reCreateCarPage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (tabId == 1)
				TrackActivityGroup.trackActivityGroup.back();
			else
				CarTabActivityGroup.carTabActivityGroup.back();
		}
	}

	/**
	 * Shows the address sent back by the map screen, when it is not empty and this alert type has
	 * an address field.
	 */
	public class GetChosenAddress extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("getGeoPointFromMap")) {
				String addressText = intent.getStringExtra("address");
				if (!TextUtils.isEmpty(addressText) && address != null)
					address.setText(addressText);
			}
		}

	}

	/**
	 * Flips the toggle's checked state only; dataSet.speedAlertToggleValue is left as it was.
	 */
	public class UpdateOnOrOff extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("updateOnOrOff")) {
				speedAlertToggle.setChecked(!speedAlertToggle.isChecked());
			}
		}

	}

	@Override
	protected void loginSetUp() {
	}

	@Override
	protected void notifyCars() {
	}

	/**
	 * Called with a tab index from the tab host or -1 from the back key. With the check on and the
	 * screen differing from the snapshot, it stores the target and asks first. Otherwise, and on a
	 * ParseException, it leaves at once and switches tab when the index is 0 or more.
	 */
	@Override
	public void checkConfigurationChange(int tabIndex, boolean goThere) {
		if (AppUtils.getAppUtilsObject().showConfirmation) {
			this.tabIndex = tabIndex;
			clicked = goThere;
			try {
				if (!verificationData.equals(getVerificationData())) {
					sDialogMessage = getString(R.string.setAlertLeavingConfirmationMessage);
					showDialog(AppConstants.ALERT_LEAVING_CONFIRMATION_MESSAGE);
				} else {
					doAction(null);
					if (tabIndex > -1)
						RootTab.tabHost.changeTab(tabIndex, goThere);
				}
			} catch (ParseException e) {
				doAction(null);
				if (tabIndex > -1)
					RootTab.tabHost.changeTab(tabIndex, goThere);
				e.printStackTrace();
			}
		} else {
			doAction(null);
			if (tabIndex > -1)
				RootTab.tabHost.changeTab(tabIndex, goThere);
		}
	}

}
