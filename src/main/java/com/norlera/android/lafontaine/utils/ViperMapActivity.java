/*
 * Base for map screens whose subclasses supply setUpView, loggedOut and doAction, while it
 * supplies the map-type menu, managed alert dialogs, broadcast handling and a vehicle-locating
 * task. Dialogs are created once per id with the parent activity as context and refreshed from
 * sDialogTitle and sDialogMessage before each showing, so callers set those fields and then call
 * showDialog. registerListener maps four broadcast actions onto the subclass hooks, and onDestroy
 * unregisters them. LocateCarAsyncTask shows a progress dialog, fetches location data off the main
 * thread, then decides whether a dialog is needed.
 */
package com.norlera.android.lafontaine.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.norlera.android.lafontaine.HomeTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public abstract class ViperMapActivity extends MapActivity implements DialogInterface.OnClickListener {

	/**
	 * Read by onCreateDialog and onPrepareDialog; set these before calling showDialog.
	 */
	protected String sDialogTitle;

	protected String sDialogMessage;

	protected MapView mMapView;

	protected List<Overlay> mMapOverLays;

	protected AppHeader appHeader;

	protected AlertsBroadCastReceiver alertsBroadCastReceiver;

	protected ProgressDialog progressDialog;

	public abstract void doAction(String dialogContentText);

	protected abstract void loggedOut();

	protected abstract void setUpView();

	/**
	 * MapActivity requires this; false reports that no route is displayed.
	 */
	protected boolean isRouteDisplayed() {

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.map:

				MapUtils.getMapUtilsObject(this).showMapView(mMapView);
				break;

			case R.id.hybrid:

				MapUtils.getMapUtilsObject(this).showHybridView(mMapView);
				break;

		}
		// Returns true for any item, including ones not handled above.
		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are built once per id and reused, so the two general ids get the current
		// title and message on every showing; SUCCESS_ID keeps the text it was created with.
		switch (id) {

			case AppConstants.GENERAL_DIALOG_WITH_OK:
			case AppConstants.GENERAL_DIALOG_WITHOUT_OK:

				((AlertDialog) dialog).setMessage(sDialogMessage);
				((AlertDialog) dialog).setTitle(sDialogTitle);

			default:
				break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog alertDialog = null;

		switch (id) {

			case AppConstants.GENERAL_DIALOG_WITH_OK:
				// Built on getParent(), the activity hosting this one, rather than on this
				// activity.
				AlertDialog.Builder b = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setPositiveButton("Ok", this);
				alertDialog = b.setTitle(sDialogTitle).create();
				break;

			case AppConstants.GENERAL_DIALOG_WITHOUT_OK:

				AlertDialog.Builder b1 = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setCancelable(false);

				alertDialog = b1.setTitle(sDialogTitle).create();

				break;

			case AppConstants.SUCCESS_ID:

				b = new AlertDialog.Builder(getParent()).setMessage(sDialogMessage).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						doAction(null);
					}
				});

				alertDialog = b.create();
				break;

		}

		// Null for any id not listed above.
		return alertDialog;

	}

	/**
	 * Handles the Ok button of GENERAL_DIALOG_WITH_OK.
	 */
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();
	}

	protected void showCustomDialog(int successCode, String strVehicleName) {

		// Code 0 shows whatever sDialogTitle and sDialogMessage already hold; any other code
		// overwrites them with the vehicle name and a message derived from the code.
		if (successCode == 0) {

			SharedPreferences sp = getSharedPreferences("credentials", Context.MODE_PRIVATE);

			// Defaults to true, so without a stored value the dialog waits for an Ok tap.
			boolean enable = sp.getBoolean("homeCarMotion", true);

			if (enable) {

				showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
			}

			else {

				// Dialog without buttons, dismissed automatically after 3 seconds
				showDialog(AppConstants.GENERAL_DIALOG_WITHOUT_OK);

				CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

					public void onTick(long millisUntilFinished) {

					}

					public void onFinish() {
						dismissDialog(AppConstants.GENERAL_DIALOG_WITHOUT_OK);
					}
				}.start();

			}

		}
		else {

			sDialogTitle = strVehicleName;
			// Show error dialog
			sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(), successCode, strVehicleName);
			showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);

		}

	}

	protected void registerListener() {

		// onDestroy unregisters the receiver held here, which removes it under all four filters.
		alertsBroadCastReceiver = new AlertsBroadCastReceiver();

		IntentFilter filter = new IntentFilter();
		// Each registerReceiver call registers the same receiver again, each with its own filter,
		// so that each action reaches it once.
		filter.addAction("com.package.ACTION_LOGGED");
		registerReceiver(alertsBroadCastReceiver, filter);

		filter = new IntentFilter();
		filter.addAction("com.package.ACTION_LOGGED_OUT");
		registerReceiver(alertsBroadCastReceiver, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.package.IMAGE_CHANGE");
		registerReceiver(alertsBroadCastReceiver, filter2);

		IntentFilter cardsFilter = new IntentFilter();
		cardsFilter.addAction("com.package.NOTIFY_CARS");
		registerReceiver(alertsBroadCastReceiver, cardsFilter);

	}

	public class AlertsBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Delivered on the main thread, so the hooks may touch views; IMAGE_CHANGE is the only
			// registered action reaching the last branch.
			if (intent.getAction().equals("com.package.ACTION_LOGGED") || intent.getAction().equals("com.package.NOTIFY_CARS")) {

				setUpView();

			}

			else if (intent.getAction().equals("com.package.ACTION_LOGGED_OUT")) {
				loggedOut();
			}
			else {
				appHeader.setThumbImage();

			}

		}
	}

	/**
	 * locateDataAsync starts as the constructor's value and is replaced only by a successful
	 * fetch, so a failed or skipped fetch leaves it as passed in.
	 */
	public class LocateCarAsyncTask extends AsyncTask<Void, Void, Void> {

		String deviceId;

		String vehicleName;

		protected LocateHistoryData locateDataAsync;

		public LocateCarAsyncTask(String deviceId, String name, LocateHistoryData locateDataAsync) {

			this.deviceId = deviceId;
			this.vehicleName = name;
			this.locateDataAsync = locateDataAsync;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(getParent(),
					String.format(getString(
							R.string.trackTabCarButton, vehicleName)), getString(R.string.pleaseWait));

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Without a device id or a session nothing is requested.
			if (!TextUtils.isEmpty(deviceId) && HomeTab.sessionid != null) {

				// The URL holds a format placeholder that String.format fills with the device id.
				String requestUrl = ServerCommunication.getInstance(getApplicationContext()).buildUrl(R.string.baseUrl, R.string.locateUrl).toString();

				try {
					locateDataAsync = ServerCommunication.getInstance(getApplicationContext()).parseDeviceLocateData(String.format(requestUrl, deviceId));

				}
				catch (ClientProtocolException e) {
					handleException();
					e.printStackTrace();
				}
				catch (IllegalArgumentException e) {
					handleException();
					e.printStackTrace();
				}
				catch (IOException e) {
					handleException();
					e.printStackTrace();
				}
				catch (JSONException e) {
					handleException();
					e.printStackTrace();
				}
			}

			return null;
		}

		private void handleException() {
			// Failures occur on the worker thread, so the offline toast is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {

				public void run() {
					Toast.makeText(getApplicationContext(), getString(R.string.offline_message), Toast.LENGTH_SHORT).show();

				}
			});
		}

		@Override
		protected void onPostExecute(Void result) {

			if (!isCancelled()) {
				// A null result or code 0 shows no dialog; only the progress dialog is closed.
				if (locateDataAsync != null && locateDataAsync.successCode != 0) {

					SimpleDateFormat format = null;

					// The parse pattern follows the 12/24-hour setting, so the server date must
					// use hh with an AM/PM marker in 12-hour mode and HH without one otherwise.
					if (AppUtils.getAppUtilsObject().is24hour())
						format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					else
						format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");

					format.setTimeZone(TimeZone.getDefault());
					// For code 25 a slow, recent reading counts as current: the "Last Known:"
					// label is stripped and no dialog appears; otherwise the error dialog is
					// shown.
					if (locateDataAsync.successCode == 25) {

						// If parsing fails this stays null and the error dialog is shown.
						Date lastPolledDate = null;
						try {

							lastPolledDate = format.parse(locateDataAsync.date);
						}
						catch (ParseException e) {
							e.printStackTrace();
						}

						// Speed is the number before the first space, so text starting "2 " gives
						// 2; with no space or a non-number it stays -1, which still counts as
						// slow.
						int speed = -1;
						if (locateDataAsync.speed.contains(" ")) {
							try {
								speed = Integer.valueOf(locateDataAsync.speed.substring(0, locateDataAsync.speed.indexOf(" ")));
							}
							catch (NumberFormatException e) {

							}

						}
						// Slow and polled within the last 20 minutes
						if (speed <= 3 && lastPolledDate != null && ((new Date().getTime() - lastPolledDate.getTime()) / (60 * 1000)) <= 20) {
							// Age is in whole minutes by integer division, so 20 min 59 s counts
							// as 20 and still qualifies.
							if (!TextUtils.isEmpty(locateDataAsync.address)) {
								locateDataAsync.address = locateDataAsync.address.replace("Last Known:", "");
							}
						}

						else {
							showCustomDialog(locateDataAsync.successCode, vehicleName);
						}

					}
					else {
						showCustomDialog(locateDataAsync.successCode, vehicleName);
					}

				}

				// Dismissed only when not cancelled; onPause also closes it.
				progressDialog.dismiss();

			}

			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {

		// Null when registerListener was never called.
		if (alertsBroadCastReceiver != null)
			unregisterReceiver(alertsBroadCastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// Closes a progress dialog still showing when the activity pauses.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		super.onPause();
	}

}
