/*
 * Shows the alert options for one selected car and routes each choice: speed, lockdown, smart
 * fence and hot spot open the alert tracking screen with an alert index, and the low battery
 * toggle is sent to the server in a background task. The car's device, asset, name and plan come
 * from the car tab's shared device info when opened from tab 2, otherwise from the helper's
 * selected device with no plan. Smart fence and hot spot need a premium plan, or a privilege
 * dialog is shown instead. A confirmed battery change is mirrored in the local track database,
 * which also gives the toggle its starting state.
 */
package com.norlera.android.lafontaine.track;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norlera.android.lafontaine.CarTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.modelclass.ResponseSummary;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.ViperActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 
 * This class displays the different alert types and also handles the various
 * button clicks for that alert types
 * 
 */
public class SetAlert extends ViperActivity implements View.OnClickListener {

	/**
	 * carName of the car for dialogues
	 */
	private String carName;

	/**
	 * selected car id
	 */
	private String deviceId;

	/**
	 * selected car assetId
	 */
	private String assetId;

	/**
	 * id of the tab this screen was opened from
	 */
	private int tabId;

	/**
	 * Stays null outside tab 2, and the plan checks below receive that null.
	 */
	private String planName;

	/**
	 * Held so onPause can cancel it and so onPostExecute can tell whether a result dialog is still
	 * wanted.
	 */
	private BatterAlert batterAlertTask;

	private ToggleButton batteryAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_alert);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setHeaderText("Set Alert");

		RelativeLayout btnSpeed = (RelativeLayout) findViewById(R.id.speedbutton);
		btnSpeed.setOnClickListener(this);

		RelativeLayout btnLockDown = (RelativeLayout) findViewById(R.id.lockdownbutton);
		btnLockDown.setOnClickListener(this);

		RelativeLayout btnSmartFence = (RelativeLayout) findViewById(R.id.smartfencebutton);
		btnSmartFence.setOnClickListener(this);

		RelativeLayout btnHotSpot = (RelativeLayout) findViewById(R.id.hotspotbutton);
		btnHotSpot.setOnClickListener(this);

		Intent intent = getIntent();
		// The tab number arrives under the "stringExtra" key and defaults to 1 when absent.
		tabId = intent.getIntExtra("stringExtra", 1);
		if (tabId == 2) {
			deviceId = CarTab.deviceInfo.deviceId;
			carName = CarTab.deviceInfo.carName;
			assetId = CarTab.deviceInfo.assetId;
			planName = CarTab.deviceInfo.planName;
		} else {
			// Helper indices 2, 3 and 1 give the device id, car name and asset id respectively.
			deviceId = Helper.getInstance(getApplicationContext())
					.getSelectedDevice(2);
			carName = Helper.getInstance(getApplicationContext())
					.getSelectedDevice(3);
			assetId = Helper.getInstance(getApplicationContext())
					.getSelectedDevice(1);
			planName = null;
		}
		// The battery toggle row is only shown when this plan check passes; its checked state is
		// read from the locally stored status for this device, not from the server.
		if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan(planName)) {
			(((RelativeLayout) findViewById(R.id.BatterAlertFeature)))
					.setVisibility(View.VISIBLE);
			batteryAlert = (ToggleButton) findViewById(R.id.batteryAlert);
			batteryAlert.setOnClickListener(this);
			TrackDatabase trackDatabase = TrackDatabase
					.getInstance(getApplicationContext());
			boolean checked = trackDatabase.getBatteryAlertStatus(deviceId);
			batteryAlert.setChecked(checked);
		} else {
			(((RelativeLayout) findViewById(R.id.BatterAlertFeature)))
					.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.title)).setText(carName);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.speedbutton:
			startTrackActivity(0);
			break;
		case R.id.lockdownbutton:
			startTrackActivity(1);
			break;
		case R.id.smartfencebutton:
			// The smart fence map's static selection is reset before the plan check, so it is
			// cleared even when access is refused.
			SmartFenceMap.chosenAddressPoint = null;
			SmartFenceMap.isEqualAddress = true;
			if (AppUtils.getAppUtilsObject().checkForPremiumPlan(planName))
				startTrackActivity(2);
			else {
				sDialogMessage = getString(R.string.tracking_privilege);
				showDialog(0);
			}
			break;
		case R.id.hotspotbutton:
			SmartFenceMap.chosenAddressPoint = null;
			SmartFenceMap.isEqualAddress = true;
			if (AppUtils.getAppUtilsObject().checkForPremiumPlan(planName))
				startTrackActivity(3);
			else {
				sDialogMessage = getString(R.string.tracking_privilege);
				showDialog(0);
			}
			break;
		case R.id.batteryAlert:
			// Without a network connection no task starts.
			if (AppUtils.checkNetworkStatus(getApplicationContext())) {
				batterAlertTask = new BatterAlert(((ToggleButton) view)
						.isChecked());
				batterAlertTask.execute();
			}
			break;
		}
	}

	/**
	 * Alert indices are 0 speed, 1 lockdown, 2 smart fence and 3 hot spot; the intent also carries
	 * the car's identifiers, plan and origin tab, and goes to replaceActivity with 2 for tab 2 and
	 * 1 otherwise.
	 */
	private void startTrackActivity(int alertData) {
		Intent alertIntent = new Intent(this, TrackAlerts.class);
		alertIntent.putExtra("Alert", alertData);
		alertIntent.putExtra("deviceId", deviceId);
		alertIntent.putExtra("carName", carName);
		alertIntent.putExtra("assetId", assetId);
		alertIntent.putExtra("planName", planName);
		alertIntent.putExtra("fromTab", tabId);
		if (tabId == 2)
			AppUtils.getAppUtilsObject().replaceActivity("Alert",
					2, alertIntent);
		else
			AppUtils.getAppUtilsObject().replaceActivity("Alert",
					1, alertIntent);
	}

	@Override
	protected void onPause() {
		// Only a running task is cancelled; clearing the field means no result dialog follows.
		if (batterAlertTask != null
				&& batterAlertTask.getStatus() == AsyncTask.Status.RUNNING) {
			batterAlertTask.cancel(true);
			batterAlertTask = null;
		}
		super.onPause();
	}

	public class BatterAlert extends AsyncTask<Void, Void, ResponseSummary> {

		private boolean isEnable = false;

		public BatterAlert(boolean isChecked) {
			isEnable = isChecked;
		}

		@Override
		protected void onPreExecute() {
			String title;
			if (isEnable)
				title = String.format(
						getString(R.string.setAlertEnablingDialog),
						getString(R.string.low_battery));
			else
				title = String.format(
						getString(R.string.setAlertDisablingDialog),
						getString(R.string.low_battery));
			// The progress dialog uses the parent activity as its context and is kept in the
			// shared progressDialog field, which onPostExecute dismisses.
			progressDialog = ProgressDialog.show(getParent(), title,
					getString(R.string.pleaseWait));
			super.onPreExecute();
		}

		@Override
		protected ResponseSummary doInBackground(Void... params) {
			ResponseSummary responseSummary = null;
			try {
				// Any of the caught exceptions leaves the result null, which onPostExecute handles
				// as a network failure.
				responseSummary = ServerCommunication.getInstance(
						getApplicationContext()).toggleBatteryAlert(deviceId,
						isEnable);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return responseSummary;
		}

		@Override
		protected void onPostExecute(ResponseSummary result) {
			if (isCancelled())
				return;
			if (result != null) {
				if (result.mStatusCode == 0) // Real status code for success is
												// 0
				{
					if (isEnable)
						sDialogMessage = String
								.format(getString(R.string.setAlertEnableSuccessDialog),
										getString(R.string.low_battery));
					else
						sDialogMessage = String
								.format(getString(R.string.setAlertDisableSuccessDialog),
										getString(R.string.low_battery));

					TrackDatabase trackDatabase = TrackDatabase
							.getInstance(getApplicationContext());
					// Only a confirmed change is stored locally, as 1 for enabled and 0 for
					// disabled.
					int enableFlag = isEnable ? 1 : 0;
					trackDatabase.toggleBatteryAlert(deviceId, enableFlag);
				} else {
					// A non-zero status undoes the user's toggle and shows the message for that
					// status.
					batteryAlert.setChecked(!isEnable);
					sDialogMessage = AppUtils.getAppUtilsObject()
							.getUserFriendlyErrorMessage(
									getApplicationContext(),
									result.mStatusCode, carName);
				}
			} else {
				// handleServerResponse right after sets the toggle to !isEnable, so that value
				// remains: a failed enable ends unchecked and a failed disable ends checked.
				batteryAlert.setChecked(false);
				handleServerResponse(-1);
			}

			progressDialog.dismiss();
			if (batterAlertTask != null) {
				// Status 20 gets a custom dialog for the car; every other outcome, success
				// included, shows dialog 0 with the message set above.
				if (result != null && result.mStatusCode == 20)
					showCustomDialog(result.mStatusCode, carName);
				else
					showDialog(0);
			}
			super.onPostExecute(result);
		}

		/**
		 * Method to handle server response failure (network error) cases
		 * 
		 * @param statusCode
		 */
		private void handleServerResponse(int statusCode) {
			batteryAlert.setChecked(!isEnable);
			sDialogMessage = AppUtils.getAppUtilsObject()
					.getUserFriendlyErrorMessage(getApplicationContext(),
							statusCode, carName);
		}
	}

	/**
	 * These ViperActivity hooks are overridden with empty bodies, so they do nothing on this
	 * screen.
	 */
	@Override
	public void doAction(String arg0) {
	}

	@Override
	protected void loginSetUp() {
	}

	@Override
	protected void notifyCars() {
	}
}
