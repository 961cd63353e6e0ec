package com.norlera.android.lafontaine.track;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.modelclass.PreviousHistoryData;
import com.norlera.android.lafontaine.modelclass.ResetViewsVisibility;
import com.norlera.android.lafontaine.modelclass.ScheduleDataSet;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CarTabActivityGroup;
import com.norlera.android.lafontaine.utils.MapUtils;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.TrackActivityGroup;
import com.norlera.android.lafontaine.utils.ViperMapActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Map for the SmartFence (alertType 2) and HotSpot (alertType 3) alerts, opened from TrackAlerts.
 * The centre is picked by a tap on the map or from the previous centres; Set switches the alert on
 * or off on the server and saves it. The chosen address goes back to TrackAlerts with the
 * "getGeoPointFromMap" broadcast, and a changed on/off state with "updateOnOrOff".
 */
public class SmartFenceMap extends ViperMapActivity implements View.OnClickListener, ResetViewsVisibility {

	/**
	 * The centre picked and not saved yet; null when none was picked.
	 */
	public static GeoPoint chosenAddressPoint;

	/**
	 * False while a picked centre differs from the saved one.
	 */
	public static boolean isEqualAddress = true;

	private ScheduleDataSet dataSet;
	private boolean isAlertOn;
	private String radius;
	private String deviceId;
	private String carName;
	private String assetId;
	private int tabId;
	private int alertType;

	/**
	 * The on/off value TrackAlerts showed when this screen opened
	 */
	private boolean receivedToggleValue;

	private GeoPoint mCenter;
	private String mAddress;

	private TextView searchText;
	private View historyPanel;
	private ToggleButton onOffToggle;

	private GetGeoPoint getGeoPointReceiver;
	private SaveFenceAsync saveFenceAsync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_fence_map);

		Intent intent = getIntent();
		// The bundle and the ScheduleDataSet in it are required; without them this throws.
		dataSet = (ScheduleDataSet) intent.getBundleExtra("bundleExtra").getSerializable("serializableExtra");
		isAlertOn = intent.getBooleanExtra("booleanExtra", false);
		radius = intent.getStringExtra("stringExtra");
		deviceId = intent.getStringExtra("deviceId");
		carName = intent.getStringExtra("carName");
		assetId = intent.getStringExtra("assetId");
		// Any value other than 2 makes doAction return to the track group.
		tabId = intent.getIntExtra("fromTab", 1);
		alertType = dataSet.alertType;
		// The wheel may have been moved after TrackAlerts read the radius
		if (dataSet.wheelArray != null) {
			// position must be a valid index into wheelArray.
			radius = dataSet.wheelArray[dataSet.position];
		}
		// Compared with the state saved by Set to decide whether TrackAlerts is told.
		receivedToggleValue = dataSet.speedAlertToggleValue;

		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		// Any alertType other than 2 is titled HotSpot.
		appHeader.setHeaderText(alertType == 2 ? "SmartFence" : "HotSpot");

		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true);
		mMapOverLays = mMapView.getOverlays();
		// Draws the circle and turns a tap on the map into a new centre.
		mMapOverLays.add(new FenceOverlay());

		searchText = (TextView) findViewById(R.id.searchText);
		searchText.setOnClickListener(this);
		findViewById(R.id.search_app_icon).setOnClickListener(this);
		historyPanel = findViewById(R.id.historyHeader);
		onOffToggle = (ToggleButton) findViewById(R.id.ToggleButton01);
		onOffToggle.setChecked(dataSet.speedAlertToggleValue);
		((Button) findViewById(R.id.set)).setOnClickListener(this);

		PreviousHistory previousHistory = new PreviousHistory(this, (ListView) findViewById(R.id.previousHistory), this);
		previousHistory.alertType = alertType;
		previousHistory.showHistery();

		IntentFilter filterGeoPoint = new IntentFilter();
		filterGeoPoint.addAction("getGeoPoint");
		getGeoPointReceiver = new GetGeoPoint();
		// Unregistered in onDestroy, so it keeps receiving while the screen is paused.
		registerReceiver(getGeoPointReceiver, filterGeoPoint);

		// The centre shown first: a picked and unsaved one, else the saved centre of an alert that
		// is on, else the last located car position.
		if (chosenAddressPoint != null) {
			// Picking it again also starts a fresh address lookup and broadcast.
			chooseCentre(chosenAddressPoint);
		} else if (isAlertOn && getGeoPoint(dataSet.geoPoint) != null) {
			showCentre(getGeoPoint(dataSet.geoPoint), dataSet.address);
		} else {
			LocateHistoryData located = Track.lastLocatedPosition(getApplicationContext(), deviceId);
			// The stored position goes through the "lat,long" form and getGeoPoint; no position
			// gives no point.
			GeoPoint carPoint = located == null ? null : getGeoPoint(located.latitude + "," + located.longitude);
			if (carPoint != null) {
				showCentre(carPoint, located.address);
			}
		}
	}

	/**
	 * @param latLong
	 *            "lat,long"
	 * @return the point, or null when latLong does not hold one
	 */
	private GeoPoint getGeoPoint(String latLong) {
		// Null, empty or comma-less input gives no point.
		if (TextUtils.isEmpty(latLong) || !latLong.contains(",")) {
			return null;
		}
		try {
			String[] parts = latLong.split(",");
			// Parts after the second are ignored; "45.5,-73.5" gives (45500000, -73500000).
			return new GeoPoint((int) (Double.parseDouble(parts[0].trim()) * 1E6),
					(int) (Double.parseDouble(parts[1].trim()) * 1E6));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String getLatLong(GeoPoint point) {
		// Six decimals keep micro-degree precision, and Locale.US keeps the dot that getGeoPoint
		// splits around: (45500000, -73500000) gives "45.500000,-73.500000".
		return String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}

	/**
	 * Shows the centre with the radius around it.
	 */
	private void showCentre(GeoPoint point, String address) {
		mCenter = point;
		mAddress = address;
		searchText.setText(address);
		int radiusE6 = getRadiusE6();
		// Zero when the radius cannot be read; the zoom then stays as it is.
		if (radiusE6 > 0) {
			// A span of three radii fits the circle, two radii across, with room around it.
			mMapView.getController().zoomToSpan(radiusE6 * 3, radiusE6 * 3);
		}
		mMapView.getController().animateTo(point);
		mMapView.invalidate();
	}

	/**
	 * Makes the point the new centre and looks up its address, which then goes to TrackAlerts.
	 */
	private void chooseCentre(GeoPoint point) {
		chosenAddressPoint = point;
		// Equal only on an exact micro-degree match with the saved centre.
		isEqualAddress = point.equals(getGeoPoint(dataSet.geoPoint));
		// The address stays empty until GetAddressAsync fills it in.
		showCentre(point, null);
		// Every pick starts a lookup; onPostExecute drops results of older picks.
		new GetAddressAsync(point).execute();
	}

	/**
	 * @return the radius in micro-degrees of latitude
	 */
	private int getRadiusE6() {
		try {
			double kilometers = Double.parseDouble(radius);
			// With mph units the radius is read as miles: 2 miles gives 3.218688 km.
			if (AppUtils.getAppUtilsObject().getUnitsPref(1).equals("mph")) {
				kilometers *= 1.609344;
			}
			// One degree of latitude is about 111.32 km
			return (int) (kilometers / 111.32 * 1E6);
		} catch (Exception e) {
			// A missing or unreadable radius gives 0: no zoom and a circle of no size.
			return 0;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchText:
		case R.id.search_app_icon:
			historyPanel.setVisibility(historyPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.set:
			// Switching off needs no centre; switching on does.
			if (onOffToggle.isChecked() && mCenter == null) {
				Toast.makeText(getApplicationContext(), "Please tap the map to pick the center", Toast.LENGTH_SHORT)
						.show();
			} else if (AppUtils.checkNetworkStatus(getApplicationContext())) {
				saveFenceAsync = new SaveFenceAsync();
				saveFenceAsync.execute();
			}
			break;
		}
	}

	/**
	 * Called by PreviousHistory after a previous centre was chosen.
	 */
	public void onReset() {
		historyPanel.setVisibility(View.GONE);
	}

	/**
	 * Receives the previous centre chosen in PreviousHistory as "lat,long".
	 */
	public class GetGeoPoint extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing or malformed extra is ignored.
			GeoPoint point = getGeoPoint(intent.getStringExtra("stringExtra"));
			if (point != null) {
				chooseCentre(point);
			}
		}
	}

	/**
	 * An overlay that draws the fence circle and takes the taps that pick the centre.
	 */
	private class FenceOverlay extends Overlay {

		private Paint mPaint = new Paint();

		FenceOverlay() {
			mPaint.setAntiAlias(true);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Nothing is drawn until a centre exists.
			if (!shadow && mCenter != null) {
				Projection projection = mapView.getProjection();
				Point centre = projection.toPixels(mCenter, null);
				Point edge = projection.toPixels(
						new GeoPoint(mCenter.getLatitudeE6() + getRadiusE6(), mCenter.getLongitudeE6()), null);
				// abs because pixel y grows downward while latitude grows upward.
				float radiusInPixels = Math.abs(centre.y - edge.y);
				mPaint.setStyle(Paint.Style.FILL);
				// Alpha 60 of 255 lets the map show through the fill.
				mPaint.setColor(Color.argb(60, 0, 0, 255));
				canvas.drawCircle(centre.x, centre.y, radiusInPixels, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(2);
				mPaint.setColor(Color.BLUE);
				canvas.drawCircle(centre.x, centre.y, radiusInPixels, mPaint);
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centre.x, centre.y, 5, mPaint);
			}
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// Any tap on the map picks a new centre.
			chooseCentre(p);
			return true;
		}
	}

	/**
	 * Reverse geocodes a picked centre; without an address the coordinates are used.
	 */
	private class GetAddressAsync extends AsyncTask<Void, Void, String> {

		private GeoPoint mPoint;

		GetAddressAsync(GeoPoint point) {
			mPoint = point;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on the background thread, off the UI thread.
			ArrayList<String> list = MapUtils.getMapUtilsObject(SmartFenceMap.this).getAddress(
					mPoint.getLatitudeE6() / 1E6, mPoint.getLongitudeE6() / 1E6);
			if (list == null) {
				// Without an address the coordinates are used, in the getLatLong form.
				return getLatLong(mPoint);
			}
			StringBuilder address = new StringBuilder();
			for (String line : list) {
				if (address.length() > 0) {
					address.append(",");
				}
				address.append(line);
			}
			// An empty list gives an empty address.
			return address.toString().trim();
		}

		@Override
		protected void onPostExecute(String address) {
			// A newer pick replaces this one
			if (mPoint.equals(mCenter)) {
				mAddress = address;
				searchText.setText(address);
				// TrackAlerts gets the address as soon as it is known, before Set saves it.
				Intent intent = new Intent("getGeoPointFromMap");
				intent.putExtra("address", address);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Deletes the schedules of this alert, switches it on (with the centre and radius) or off,
	 * creates the schedule when one is set, and then saves the alert and the centre.
	 */
	class SaveFenceAsync extends AsyncTask<Void, Void, Integer> {

		private boolean turnOn;
		private String latLong;
		private String address;
		private String alertName;

		@Override
		protected void onPreExecute() {
			// Read on the UI thread before the background work, so later taps do not change what
			// is saved.
			turnOn = onOffToggle.isChecked();
			// Without a picked centre, the saved centre is sent again.
			latLong = mCenter != null ? getLatLong(mCenter) : dataSet.geoPoint;
			address = mAddress;
			alertName = getString(alertType == 2 ? R.string.smartFenceAlert : R.string.hotSpotAlert);
			progressDialog = ProgressDialog.show(getParent(), String.format(
					getString(turnOn ? R.string.setAlertEnablingDialog : R.string.setAlertDisablingDialog), alertName),
					getString(R.string.pleaseWait), true);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int status;
			try {
				ServerCommunication serverCommunication = ServerCommunication.getInstance(getApplicationContext());
				// Old schedules are deleted first, and every later step runs only while the status
				// is 0.
				status = serverCommunication.deleteTrackAlerts(alertType, assetId).mStatusCode;
				// -1: no schedule to delete
				if (status == 0 || status == -1) {
					if (turnOn) {
						status = serverCommunication.activateGeoZone(alertType == 2, radius, latLong, deviceId);
						// The schedule is created only after the zone was switched on.
						if (status == 0 && dataSet.scheduleToggleValue) {
							status = TrackAlertUtils.getObject(getApplicationContext()).scheduleToggle(dataSet);
						}
					} else {
						status = serverCommunication.disableEntryExit(alertType == 2, deviceId).mStatusCode;
					}
					// Local data changes only after the server accepted every step.
					if (status == 0) {
						// Kept in the form TrackAlerts keeps the speed units in, so the radius shows again
						String units = AppUtils.getAppUtilsObject().getUnitsPref(1);
						// "km/h" is stored as "kmph"; other units are stored as read.
						dataSet.units = units.equals("km/h") ? "kmph" : units;
						dataSet.speedAlertToggleValue = turnOn;
						dataSet.geoPoint = latLong;
						dataSet.address = address;
						TrackDatabase trackDatabase = TrackDatabase.getInstance(getApplicationContext());
						trackDatabase.saveAlertData(dataSet);
						if (turnOn) {
							PreviousHistoryData previousHistoryData = new PreviousHistoryData();
							previousHistoryData.geoPoint = latLong;
							previousHistoryData.address = address;
							previousHistoryData.startDate = AppUtils.getStartDate();
							previousHistoryData.alertType = alertType;
							// Only centres that were switched on join the previous centres list.
							trackDatabase.saveAddress(previousHistoryData);
						}
					}
				}
			} catch (JSONException e) {
				// A bad JSON reply gives -2, I/O and parse failures -1; showCustomDialog reports
				// either.
				status = -2;
				e.printStackTrace();
			} catch (IOException e) {
				status = -1;
				e.printStackTrace();
			} catch (ParseException e) {
				status = -1;
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer status) {
			if (!isCancelled()) {
				progressDialog.dismiss();
				if (status == 0) {
					// The saved centre now matches the picked one.
					isEqualAddress = true;
					// Saved here, as TrackAlerts' Set does for its alerts: leaving it asks nothing
					AppUtils.getAppUtilsObject().showConfirmation = false;
					// TrackAlerts is told only when on/off differs from what it shows; the stored
					// value then follows each later Set made on this screen.
					if (turnOn != receivedToggleValue) {
						sendBroadcast(new Intent("updateOnOrOff"));
						receivedToggleValue = turnOn;
					}
					sDialogMessage = String.format(getString(turnOn ? R.string.setAlertEnableSuccessDialog
							: R.string.setAlertDisableSuccessDialog), alertName);
					showDialog(9);
				} else {
					showCustomDialog(status, carName);
				}
			}
		}
	}

	/**
	 * Goes back to TrackAlerts; the OK of the success dialog calls it.
	 */
	@Override
	public void doAction(String sQuery) {
		// 2 is the car tab's group; any other value goes back in the track group.
		if (tabId == 2)
			CarTabActivityGroup.carTabActivityGroup.back();
		else
			TrackActivityGroup.trackActivityGroup.back();
	}

	@Override
	protected void onPause() {
		// Cancelling drops the result handling; server steps already sent are not undone.
		if (saveFenceAsync != null && saveFenceAsync.getStatus() == AsyncTask.Status.RUNNING) {
			saveFenceAsync.cancel(true);
			saveFenceAsync = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		if (getGeoPointReceiver != null)
			unregisterReceiver(getGeoPointReceiver);
		super.onDestroy();
	}

	@Override
	protected void loggedOut() {
	}

	@Override
	protected void setUpView() {
	}
}
