/*
 * Reads one position and its details from the intent, puts a single purple pin with a balloon on
 * it, and then zooms to level 15 and centres the map there. Speed, heading and date are held in
 * fields and go into the banner only when the info icon opens it. The header text depends on the
 * fromTab extra.
 */
package com.norlera.android.lafontaine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.DirectionMotionTimeStamp;
import com.norlera.android.lafontaine.utils.LocationMarker;
import com.norlera.android.lafontaine.utils.ViperMapActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Shows one position of a car (a locate history entry or an alert) on the map, with its address
 * in a balloon. The balloon's info icon shows or hides the speed, heading and time banner.
 */
public class LocateHistoryMap extends ViperMapActivity implements View.OnClickListener, CustomActivity {

	private DirectionMotionTimeStamp directionMotionTimeStamp;

	private String mSpeed, mHeading, mDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locate_history_map);

		// The caller must put every value in a bundle under "bundleExtra"; none of them is read as
		// a plain intent extra.
		Bundle bundle = getIntent().getBundleExtra("bundleExtra");
		double latitude = bundle.getDouble("latitude");
		double longitude = bundle.getDouble("longitude");
		String shortName = bundle.getString("shortName");
		String address = bundle.getString("address");
		mSpeed = bundle.getString("speed");
		mHeading = bundle.getString("heading");
		mDate = bundle.getString("date");

		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		// Defaults to CAR_GROUP, so an intent without fromTab gets "History".
		appHeader.setHeaderText(getIntent().getIntExtra("fromTab", AppUtils.CAR_GROUP) == AppUtils.ALERT_GROUP ? "Alert Location" : "History");

		directionMotionTimeStamp = (DirectionMotionTimeStamp) findViewById(R.id.directionMotionTimeStamp);

		mMapView = (MapView) findViewById(R.id.map);
		mMapView.setBuiltInZoomControls(true);
		mMapOverLays = mMapView.getOverlays();

		// GeoPoint takes micro-degrees, so 12.345678 becomes 12345678. The cast truncates toward
		// zero.
		GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		LocationMarker marker = new LocationMarker(getResources().getDrawable(R.drawable.purple_pin), mMapView);
		mMapOverLays.add(marker);
		// A null or empty name or address is shown as "N/A".
		marker.addOverlay(new OverlayItem(geoPoint, TextUtils.isEmpty(shortName) ? "N/A" : shortName,
				TextUtils.isEmpty(address) ? "N/A" : address));
		// The info icon belongs to the marker's balloon view, so onClick has to check for
		// R.id.info.
		marker.balloonView.infoIcon.setOnClickListener(this);

		mMapView.getController().setZoom(15);
		mMapView.getController().animateTo(geoPoint);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.info) {
			if (directionMotionTimeStamp.getVisibility() == View.VISIBLE) {
				directionMotionTimeStamp.setVisibility(View.GONE);
			} else {
				// The values are pushed into the banner each time it is opened, not once in
				// onCreate.
				directionMotionTimeStamp.setSpeedandHeading(mSpeed, mHeading, mDate);
				directionMotionTimeStamp.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void doAction(String sQuery) {
	}

	@Override
	protected void loggedOut() {
	}

	@Override
	protected void setUpView() {
	}
}
