/*
 * Shows a map route from the phone's current location to the parked position held in
 * CarFinderHome's static fields, with an arrow that points toward that position. onCreate starts a
 * location lookup through MyLocation and also starts a RetrieveDirectionAsync right away. Each
 * location fix stores mCurrentLoction and starts another fetch. Each fetch builds a URL in getURL,
 * loads KML through MapUtils, turns it into points and markers on the UI thread, and registers the
 * orientation sensor. onPostExecute then draws the path or only the destination, and hands off to
 * DirectionsList when placemarks were parsed. Sensor readings in mValues drive DirectionView's
 * rotation through calculateAngle, which also reads the static destination mLatitude/mLongitude.
 */
package com.norlera.android.lafontaine.carfinder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.modelclass.Road;
import com.norlera.android.lafontaine.track.Track;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.MapUtils;
import com.norlera.android.lafontaine.utils.MyLocation;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs and the progress dialog are built with getParent() as their context, so this activity
 * expects to run inside a parent activity.
 */
public class FindMyCar extends MapActivity implements SensorEventListener, View.OnClickListener {

	/**
	 * Route modes stored in sRouteBy and passed to MapUtils.getURL when the route URL is built.
	 */
	public static final int ROUTE_BY_CAR = 1;
	public static final int ROUTE_BY_WALK = 2;
	public static final int ROUTE_BY_PUBLIC_TRANSIT = 3;
	/**
	 * Set by getURL when no URL is returned and Track.isSameLocation is true. onPostExecute reads
	 * it to show only the destination marker.
	 */
	private boolean isSameLocation = false;

	/**
	 * Assigned in showPopup; the "car", "walk" and "public_transport" branches of onClick use
	 * them, and those tags come from the popup's buttons.
	 */
	ImageButton car;
	ImageButton publicTransport;
	ImageButton walk;

	/**
	 * Placemark list
	 * 
	 */
	public static ArrayList<Road> sPlacemark;

	/**
	 * Overlay for the start of route
	 */
	private MapOverlay mStartTag;
	/**
	 * Overlay for the end of route
	 */
	private MapOverlay mEndTag;

	/**
	 * Object reference to Map Controller
	 */
	private MapController mMapController;

	/**
	 * Collection of overlays
	 */
	private List<Overlay> mMapOverLays;

	/**
	 * Hold the list of coordinates, including route waypoints
	 */
	private ArrayList<GeoPoint> mGeoPoints;

	/**
	 * Object reference for mapView
	 */
	private MapView mMapView;

	private LocationManager mLocationManager;

	private String mProvider = LocationManager.GPS_PROVIDER;

	/**
	 * Static; set by locationResult. getURL returns null and the menu only shows a toast while it
	 * is null.
	 */
	public static Location mCurrentLoction;

	private ProgressDialog mDialog;

	/**
	 * Reset to 0 whenever a new route is requested with "go".
	 */
	static int placemarkPosition = 0;

	/**
	 * Destination used by calculateAngle. It is updated only when getURL obtains a URL, so it
	 * keeps 0 or the previous destination otherwise.
	 */
	public static double mLatitude = 0;
	public static double mLongitude = 0;

	/**
	 * Stays -1 until showPopup sets ROUTE_BY_CAR, so fetches before the popup is first opened pass
	 * -1 to MapUtils.getURL.
	 */
	public static int sRouteBy = -1;

	/**
	 * Marker titles; when they are null, the markers use a "Not available" title instead.
	 */
	private String mFromAddress = null;
	private String mToAddress = null;

	private PopupWindow mDirectionDialogue;

	/**
	 * Inflated in onClick just before showDialog(0) and used as that dialog's content.
	 */
	private View mView;

	/**
	 * 
	 * Reality tool
	 * 
	 */
	private float[] mValues;
	/**
	 * Obtained in the background task; onDestroy unregisters from it only when it was set.
	 */
	private SensorManager mRealityToolManager;
	/**
	 * Points at the newest arrow view, which onSensorChanged invalidates.
	 */
	private DirectionView mRealityTool;
	private LinearLayout mArrow;

	/**
	 * Id 0 shows the car photo and id 1 shows the notes; any other id returns null. Android calls
	 * this only the first time each id is shown and then reuses the dialog, so the content
	 * captured here is the content of the first showing.
	 */
	@Override
	protected Dialog onCreateDialog(final int dialogId) {

		Dialog dialog = null;

		switch (dialogId) {
		case 0:

			return new AlertDialog.Builder(getParent()).setMessage(

			"Pic").setView(mView).setPositiveButton("Ok",

			new Dialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(dialogId);

				}

			}).create();

		case 1:
			LayoutInflater inf = LayoutInflater.from(getApplicationContext());
			View customDialogue = inf.inflate(R.layout.notes_dialog, null);
			TextView message = (TextView) customDialogue.findViewById(R.id.TextView01);
			Button okButton = (Button) customDialogue.findViewById(R.id.Button01);
			// onClick shows this dialog only after checking that sNotes is non-null.
			message.setText(CarFinderHome.sNotes);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(dialogId);
				}
			});

			return new AlertDialog.Builder(getParent()).setView(customDialogue).create();
		}
		return dialog;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * The only place the sensor listener is removed; see the note in doInBackground.
	 */
	@Override
	protected void onDestroy() {
		if (mRealityToolManager != null) {
			mRealityToolManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Function calculates the angle difference between North and selected
	 * destination
	 * 
	 * @return angle difference in degrees
	 */
	private double calculateAngle() {
		double teta = 0;
		if (mCurrentLoction != null) {
			double yDifference = mLatitude - mCurrentLoction.getLatitude();
			double xDifference = mLongitude - mCurrentLoction.getLongitude();
			// When dx is 0 the ratio is ±Infinity, so atan gives ±90 and no quadrant case applies:
			// due north gives 90 and due south gives -90. When both differences are 0 the ratio is
			// NaN.
			teta = Math.atan(yDifference / xDifference);
			teta = Math.toDegrees(teta);

			if (xDifference < 0 && yDifference > 0) {
				// 2nd quadrant
				teta = 180 + teta;
			} else if (xDifference < 0 && yDifference < 0) {
				// 3rd quadrant
				teta = 180 + teta;
			} else if (xDifference > 0 && yDifference < 0) {
				// 4th quadrant
				teta = 360 + teta;
			}

			teta = -teta;

			// subtract angle from north
			teta -= mValues[0];
		}
		return teta;
	}

	/**
	 * An extension of View class that draws on a canvas
	 * 
	 */
	private class DirectionView extends View {
		/**
		 * Draws a filled arrow whose rotation is recomputed from the sensor reading each time it
		 * is invalidated.
		 */
		private Paint mPaint = new Paint();
		private Path mPath = new Path();

		public DirectionView(Context context) {
			super(context);

			// The tip is at (20,0) and the notch at (-12,0), so an unrotated arrow points right
			// (east). That matches calculateAngle measuring from the x axis.
			mPath.moveTo(20, 0);
			mPath.lineTo(-20, -15);
			mPath.lineTo(-12, 0);
			mPath.lineTo(-20, 15);
			mPath.close();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;

			canvas.drawColor(Color.TRANSPARENT);

			paint.setAntiAlias(true);
			paint.setColor(Color.YELLOW);
			paint.setStyle(Paint.Style.FILL);

			// The arrow is centred at (25,25), so it fits a 50-pixel square.
			int w = 50;

			canvas.translate(w / 2, w / 2);

			// mValues stays null until the first sensor event, so until then the arrow is drawn
			// pointing east.
			if (mValues != null) {
				double teta = calculateAngle();
				canvas.rotate((float) teta);
			}

			canvas.drawPath(mPath, mPaint);

		}
	}

	/**
	 * Keeps the sensor's value array and asks the arrow to redraw. onDraw then reads it through
	 * calculateAngle.
	 */
	public void onSensorChanged(SensorEvent event) {
		try {
			mValues = event.values;
			if (mRealityTool != null) {
				mRealityTool.invalidate();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Required by MapActivity.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_my_car);

		/**
		 * Initializing the reality tool
		 */
		mArrow = (LinearLayout) findViewById(R.id.Arrow);

		/*
		 * Configure the MapView
		 */
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true);
		mMapOverLays = mMapView.getOverlays();
		mGeoPoints = new ArrayList<GeoPoint>();

		mMapController = mMapView.getController();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		mRealityTool = new DirectionView(this);
		mArrow.addView(mRealityTool);

		mStartTag = new MapOverlay(getResources().getDrawable(R.drawable.go), getApplicationContext());
		mEndTag = new MapOverlay(getResources().getDrawable(R.drawable.stop), getApplicationContext());
		// Without a network no location is requested, but the route task at the end of onCreate
		// still runs.
		if (AppUtils.checkNetworkStatus(getApplicationContext())) {
			((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(View.VISIBLE);
			MyLocation myLocation = new MyLocation();
			// If getLocation returns false the spinner is hidden here.
			boolean providerEnabled = myLocation.getLocation(getApplicationContext(), locationResult);
			if (!providerEnabled) {
				((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(View.GONE);
			}

			Double latitude = CarFinderHome.sLatitude;
			Double longitude = CarFinderHome.sLongitude;

			if (latitude != null) {
				// GeoPoint takes microdegrees: 48.8566 becomes 48856600.
				GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
				mMapController.animateTo(p);
			}
		} else {
			Toast.makeText(getApplicationContext(), "Network Not Available. Please try again later",
					Toast.LENGTH_LONG).show();
		}
		ImageButton photos = (ImageButton) findViewById(R.id.Button07);
		ImageButton notesBtn = (ImageButton) findViewById(R.id.Button08);
		photos.setOnClickListener(this);
		notesBtn.setOnClickListener(this);
		// This first fetch runs even before a fix arrives. getURL returns null while
		// mCurrentLoction is null, so then no route is loaded.
		new RetrieveDirectionAsync().execute();
		// Starts as an empty list; startGettingGeoPoints replaces it when a URL is available.
		sPlacemark = new ArrayList<Road>();
	}

	/**
	 * Runs on the AsyncTask worker thread, so the KML download blocks only that thread. If getURL
	 * returns null nothing is fetched and the points are left as they were.
	 */
	private void startGettingGeoPoints() {
		String url = getURL();
		if (url != null) {
			// The shared placemark list gets a fresh list for this route, which then becomes
			// this screen's list.
			MapUtils.sPlacemark = new ArrayList<Road>();
			final String kmlData = MapUtils.getMapUtilsObject(this).getKML(url);
			sPlacemark = MapUtils.sPlacemark;
			// The points and overlays are changed on the UI thread, which draws and clears them;
			// this runs before onPostExecute, which is posted after it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadData(kmlData);
				}
			});
		}
	}

	/**
	 * MapUtils.loadData receives the point and overlay lists; the markers below read mGeoPoints
	 * after it returns.
	 */
	private void loadData(String pointCollection) {
		MapUtils.getMapUtilsObject(this).loadData(pointCollection, mGeoPoints, null, null, mMapOverLays);

		// The first point gets the start marker and the last gets the end marker. A single
		// point counts as the first only, so it gets no end marker.
		int size = mGeoPoints.size();
		if (size > 0) {
			OverlayItem over;
			if (mFromAddress != null) {
				over = new OverlayItem(mGeoPoints.get(0), mFromAddress, "MARKER");
			} else {
				over = new OverlayItem(mGeoPoints.get(0), "Not available", "MARKER");

			}
			mStartTag.addOverlay(over);
			mMapOverLays.add(mStartTag);
		}
		if (size > 1) {
			OverlayItem over;
			if (mToAddress != null) {
				over = new OverlayItem(mGeoPoints.get(size - 1), mToAddress, "MARKER");
			} else {
				over = new OverlayItem(mGeoPoints.get(size - 1), "Not available", "MARKER");
			}
			mEndTag.addOverlay(over);
			mMapOverLays.add(mEndTag);
		}
	}

	/**
	 * Function to generate the url for XML.
	 * 
	 * @return complete URL
	 */
	private String getURL() {
		String url;
		url = null;
		if (mCurrentLoction != null) {
			Double latitude = CarFinderHome.sLatitude;
			Double longitude = CarFinderHome.sLongitude;
			if (latitude != null && longitude != null) {
				LocateHistoryData parkedCar = new LocateHistoryData();
				// MapUtils receives the parked position as strings inside a LocateHistoryData.
				parkedCar.latitude = String.valueOf(latitude);
				parkedCar.longitude = String.valueOf(longitude);
				// On success the destination is copied to mLatitude/mLongitude for the arrow.
				url = MapUtils.getMapUtilsObject(this).getURL(mCurrentLoction, parkedCar, sRouteBy);
				if (url != null) {
					mLatitude = latitude;
					mLongitude = longitude;
				} else if (Track.isSameLocation) {
					isSameLocation = true;
				}
			}

			else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "No recent parking history", Toast.LENGTH_SHORT)
								.show();

					}
				});
			}
		}
		return url;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_view, menu);
		return true;
	}

	/**
	 * Every item needs a current location; without one only a toast is shown. The method returns
	 * true in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mCurrentLoction != null) {
			switch (item.getItemId()) {
			case R.id.map:
				mMapView.setSatellite(false);
				mMapView.setStreetView(true);
				break;
			case R.id.hybrid:
				mMapView.setSatellite(true);
				mMapView.setStreetView(false);
				break;
			case R.id.directions:
				showPopup();
				break;
			case R.id.snakeeyes:
				Intent cameraIntent = new Intent(this, AugmentedFeature.class);
				startActivity(cameraIntent);
				break;
			}
		} else {
			Toast.makeText(getApplicationContext(), "Please enable Location's Wireless networks", Toast.LENGTH_SHORT)
					.show();
		}
		return true;
	}

	/**
	 * Builds the travel-mode popup. It fills the from-address from the last known location and the
	 * to-address from the parked position, and it resets the mode to car each time it opens.
	 */
	private void showPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.direction_dialogue,
				(ViewGroup) findViewById(R.id.LinearLayout01));
		mDirectionDialogue = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		mDirectionDialogue.setBackgroundDrawable(new BitmapDrawable());

		car = (ImageButton) layout.findViewById(R.id.bycar);
		publicTransport = (ImageButton) layout.findViewById(R.id.transport);
		walk = (ImageButton) layout.findViewById(R.id.walk);
		TextView fromAddress = (TextView) layout.findViewById(R.id.TextView01);
		TextView toAddress = (TextView) layout.findViewById(R.id.TextView02);
		if (mLocationManager != null) {
			Location currentLocation = null;
			if (mProvider != null) {
				LocationListener locationListener = new LocationListener() {

					public void onLocationChanged(Location location) {
					}

					public void onProviderDisabled(String provider) {

					}

					public void onProviderEnabled(String provider) {

					}

					public void onStatusChanged(String provider, int status, Bundle extras) {

					}

				};
				try {
					// A listener with zero interval and distance, combined with
					// getLastKnownLocation, takes a cached fix from GPS first and then from the
					// network provider. Exceptions are swallowed, so currentLocation can stay
					// null.
					mLocationManager.requestLocationUpdates(mProvider, 0, 0, locationListener);
					currentLocation = mLocationManager.getLastKnownLocation(mProvider);
					if (currentLocation == null) {
						currentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				} catch (IllegalArgumentException e) {
				} catch (RuntimeException e) {
				}
				// This runs on the UI thread, so runOnUiThread removes the listener at once rather
				// than later.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							mLocationManager.removeUpdates(locationListener);
						} catch (IllegalArgumentException e) {
						}

					}
				});
			}

			ArrayList<String> list = null;
			if (currentLocation != null) {
				try {
					list = MapUtils.getMapUtilsObject(this).getAddress(currentLocation.getLatitude(), currentLocation.getLongitude());

				} catch (Exception exception) {
				}
			}

			// The from-address line stays as the layout defines it when geocoding fails or finds
			// nothing.
			if (list != null && !list.isEmpty()) {
				fromAddress.setText(list.get(0));
			}
			Double latitude = CarFinderHome.sLatitude;
			Double longitude = CarFinderHome.sLongitude;

			if (latitude != null) {
				list = MapUtils.getMapUtilsObject(this).getAddress(latitude, longitude);
			}
			if (list != null) {
				toAddress.setText(list.get(0));
			}
		}
		Button go = (Button) layout.findViewById(R.id.go);
		go.setOnClickListener(this);
		// Car is preselected, so pressing "go" without choosing requests a driving route.
		car.setSelected(true);
		/*
		 * Set route by default as car
		 */

		sRouteBy = ROUTE_BY_CAR;
		car.setOnClickListener(this);
		publicTransport.setOnClickListener(this);
		walk.setOnClickListener(this);

		// Shown at the top of the screen, 75 pixels down.
		mDirectionDialogue.showAtLocation(layout, Gravity.TOP, 0, 75);
	}

	/*
	 * Passes navigation actions returned by a child activity on to the parent
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other actions and non-OK results fall through to the superclass without finishing this
		// screen.
		if (resultCode == RESULT_OK) {

			String clickedOn = data.getAction();
			if (clickedOn != null
					&& (clickedOn.equalsIgnoreCase("home") || clickedOn.equalsIgnoreCase("alert")
							|| clickedOn.equalsIgnoreCase("cars") || clickedOn.equalsIgnoreCase("settings"))) {
				setResult(RESULT_OK, new Intent().setAction(clickedOn));
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An extension of AsyncTask to retrieve the directions.
	 * 
	 */
	private class RetrieveDirectionAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... values) {
			// The URL and KML fetch happen before the sensor is registered, so the arrow starts
			// updating once the route data is loaded.
			startGettingGeoPoints();
			// The orientation listener is registered from the background thread on each fetch. It
			// is unregistered only in onDestroy: the group pauses this screen when it swaps in the
			// directions list, and "show on map" brings the map back without resuming it.
			mRealityToolManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mRealityToolManager.registerListener(FindMyCar.this,
					mRealityToolManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
			return null;
		}

		/**
		 * Function to display the destination on the screen
		 */
		private void showDestination() {
			Double latitude = CarFinderHome.sLatitude;
			Double longitude = CarFinderHome.sLongitude;
			// No parked position (the history was cleared meanwhile): no destination to show.
			if (latitude == null || longitude == null) {
				return;
			}
			GeoPoint p = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			OverlayItem over;
			if (mToAddress != null) {
				over = new OverlayItem(p, mToAddress, "MARKER");
			} else {
				over = new OverlayItem(p, "Not Available", "MARKER");

			}
			mEndTag.addOverlay(over);
			mMapOverLays.add(mEndTag);
			mMapController.animateTo(p);
			mMapController.setCenter(p);
			mMapController.setZoom(19);

		}

		@Override
		protected void onPostExecute(Void result) {
			// mDialog is created only by "go", which also implies the popup exists.
			if (mDialog != null) {
				mDialog.dismiss();
				mDirectionDialogue.dismiss();

			}

			// When the same-location case applies, only the destination is marked and no path is
			// drawn.
			if (isSameLocation) {
				showDestination();
				Toast.makeText(getApplicationContext(), "Same Location", Toast.LENGTH_SHORT).show();
			} else {
				MapUtils.getMapUtilsObject(FindMyCar.this).drawPath(Color.BLUE, mGeoPoints, mMapOverLays, mMapController);
			}
			mMapView.invalidate();
			// When there are placemarks, the arrow is shown and the parent replaces this screen
			// with DirectionsList under the "directionList" key.
			if (sPlacemark != null && sPlacemark.size() > 0) {
				mArrow.setVisibility(View.VISIBLE);
				Intent directionListIntent = new Intent(getApplicationContext(), DirectionsList.class);
				directionListIntent.putExtra("parent", 0);
				AppUtils.appUtilsObject.replaceActivity("directionList", 0, directionListIntent);
			} else {
				if (isSameLocation) {

				} else {
					mArrow.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "No Route Available", Toast.LENGTH_SHORT).show();
					// A getOverlays list that cannot be modified is tolerated; any overlays it
					// holds then stay in place.
					try {
						mMapView.getOverlays().clear();
					} catch (UnsupportedOperationException exception) {

					}
					mMapView.invalidate();
					showDestination();
				}
			}
		}
	};

	/**
	 * MyLocation calls this with a fix. The work is posted to the UI thread because it touches
	 * views. Each fix starts a new route fetch and adds another DirectionView to mArrow, and
	 * mRealityTool then refers to that newest view.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(final Location location) {
			mCurrentLoction = location;
			runOnUiThread(new Runnable() {

				public void run() {
					((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(View.GONE);
					new RetrieveDirectionAsync().execute();
					mRealityTool = new DirectionView(FindMyCar.this);
					mArrow.addView(mRealityTool);

				}
			});
		}
	};

	/**
	 * Dispatches on the view's tag string, so every view wired to this listener must have a tag.
	 * The photo and notes tags come from the map screen; the other tags come from the popup.
	 */
	@Override
	public void onClick(View v) {
		String clickedOn = v.getTag().toString();
		if (clickedOn.equals("photo")) {
			// mView must be set before showDialog(0), because onCreateDialog reads it.
			if (CarFinderHome.sThumbnail != null) {
				LayoutInflater inf = LayoutInflater.from(getApplicationContext());
				mView = inf.inflate(R.layout.view_pic, null);
				((ImageView) mView.findViewById(R.id.ImageView01)).setImageBitmap(CarFinderHome.sThumbnail);
				showDialog(0);
			} else {
				Toast.makeText(getApplicationContext(), "No Pic", Toast.LENGTH_SHORT).show();
			}
		} else if (clickedOn.equals("notes")) {
			if (CarFinderHome.sNotes != null) {
				showDialog(1);
			} else {
				Toast.makeText(getApplicationContext(), "No Notes", Toast.LENGTH_SHORT).show();

			}

		} else if (clickedOn.equals("car")) {
			/**
			 * initialise for destination by car
			 */
			car.setBackgroundResource(R.drawable.direction_icon_endbutton_on);
			walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
			publicTransport.setBackgroundResource(R.drawable.direction_icon_selector);
			sRouteBy = ROUTE_BY_CAR;

		} else if (clickedOn.equals("walk")) {
			car.setSelected(false);
			walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_on);
			car.setBackgroundResource(R.drawable.direction_endbutton_selector);
			publicTransport.setBackgroundResource(R.drawable.direction_icon_selector);
			sRouteBy = ROUTE_BY_WALK;

		} else if (clickedOn.equals("public_transport")) {
			car.setSelected(false);
			publicTransport.setBackgroundResource(R.drawable.direction_icon_on);
			walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
			car.setBackgroundResource(R.drawable.direction_endbutton_selector);
			sRouteBy = ROUTE_BY_PUBLIC_TRANSIT;

		} else if (clickedOn.equals("go")) {
			// Clears the old route, then shows a progress dialog from the parent. onPostExecute
			// dismisses it together with the popup after refetching with the chosen sRouteBy.
			mMapView.getOverlays().clear();
			mMapView.postInvalidate();
			placemarkPosition = 0;
			mDialog = ProgressDialog.show(getParent(), "", "Retrieving Direction. Please wait...", true);
			new RetrieveDirectionAsync().execute();
		}
	};
}
