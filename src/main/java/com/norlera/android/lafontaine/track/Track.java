/*
 * Shows a selected vehicle's last located position and the phone's own position on a map, and can
 * route between them. onCreate loads the car position from TrackDatabase (directly or through
 * setUpView) and asks MyLocation for a phone fix, after which showLocations pins both points and
 * fits the map. The car button runs GPSLocateAsyncTask, which stores a fresh position; the list
 * menu opens a travel-mode popup whose Go button runs ShowDerictionsAsync to fetch route points
 * off the UI thread and draw them. Static fields carry the car position, phone fix and last route
 * across instances inside the activity group, and a share dialog sends the car coordinates by
 * email, SMS or Facebook.
 */
package com.norlera.android.lafontaine.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.carfinder.DirectionsList;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.share.DialogError;
import com.norlera.android.lafontaine.share.Facebook;
import com.norlera.android.lafontaine.share.FacebookError;
import com.norlera.android.lafontaine.share.SessionEvents;
import com.norlera.android.lafontaine.share.SessionStore;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.DirectionMotionTimeStamp;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.LocationMarker;
import com.norlera.android.lafontaine.utils.MapUtils;
import com.norlera.android.lafontaine.utils.MyLocation;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.TrackActivityGroup;
import com.norlera.android.lafontaine.utils.ViperMapActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Runs as a tab screen inside TrackActivityGroup: dialogs use getParent() as their context, and
 * results from child activities come in through onCustomActivityResult.
 */
public class Track extends ViperMapActivity implements View.OnClickListener, CustomActivity {
	/*******************************************************************
	 * Constructor, variable declarations and abstract methods
	 *******************************************************************/

	private String mProvider = LocationManager.GPS_PROVIDER;
	/**
	 * Used by showPopup to read the last known phone position for the first address line.
	 */
	private LocationManager mLocationManager;

	private MapView mMapView;
	private MapController mMapController;

	/**
	 * Hides the speed and heading banner 10 seconds after the info icon opens it; cancelled when
	 * the icon closes the banner first.
	 */
	private CountDownTimer countDownTimer;
	private ImageView locateCar;
	private ImageView phone;

	/**
	 * Travel-mode buttons in the directions popup; they are assigned only when showPopup runs, so
	 * the onClick cases for them rely on the popup having been shown.
	 */
	private ImageButton walk, car, publicTransport;
	/**
	 * Phone position shared by all instances; set by locationResult and read by the route URL, the
	 * menu guard and showLocations. Null means no fix yet, which blocks every menu action.
	 */
	public static Location mCurrentLoction;
	private DirectionMotionTimeStamp directionMotionTimeStamp;
	private PopupWindow mDirectionDialogue;
	private Facebook mFacebook;
	/**
	 * Car position for the selected device, shared across instances. It is filled from
	 * TrackDatabase or a locate task; its latitude and longitude are decimal strings that may be
	 * empty when a locate returned no fix. onDestroy resets it to null.
	 */
	public static LocateHistoryData locateData = null;
	private RelativeLayout relativeLayout;
	private GPSLocateAsyncTask gpsLocateAsyncTask;
	/**
	 * Route points filled by MapUtils.loadData and drawn by getDirections; the car button clears
	 * it before a new locate.
	 */
	public ArrayList<GeoPoint> mGeoPoints;
	
	public static ArrayList<GeoPoint> mSavedGeoPoints;
	/**
	 * Travel mode passed to MapUtils.getURL: 1 for car, 2 for walking, 3 for public transport, as
	 * set by the popup buttons; showPopup resets it to 1.
	 */
	public static int sRouteBy = -1;
	/**
	 * True while no route is drawn, so the menu item reads "Route On"; getDirections sets it false
	 * after drawing, and the "Route Off" action sets it back.
	 */
	public static boolean isRouteOn = true;
	/**
	 * 2 when a route is requested from the menu or Go, 1 when sharing; passed to DirectionsList as
	 * the "parent" extra.
	 */
	private int type = -1;

	/**
	 * Markers for the phone (blue dot, no balloon) and the car (pin with alert, share and info
	 * icons); recreated on each showOverlay call and handed to MapUtils.loadData.
	 */
	private LocationMarker mCurrentLocationTag, mGPSLocationTag;
	/**
	 * True once a route has been drawn; showLocations uses it to redraw mSavedGeoPoints when the
	 * screen is rebuilt in the group.
	 */
	public static boolean drewRoute=false;
	/**
	 * Set when the phone button requests a fix, so showLocations keeps the fitted zoom instead of
	 * zooming to 13; cleared after use.
	 */
	public boolean phoneClicked = false;
	/**
	 * Set by the car button so that the next showOverlay zooms to level 13 once, then cleared.
	 */
	public boolean carClicked =false;
	public static double mLatitude = 0.0;
	public static double mLongitude = 0.0;
	/**
	 * While true, getDirections shows only a "Same Location" message and draws nothing.
	 */
	public static boolean isSameLocation = false;

	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Permission asked for when the share flow authorizes a Facebook session.
	 */
	private final String[] FACEBOOK_PERMISSIONS = {
		"publish_stream"
	};
	
	/**
	 * onOptionsItemSelected compares the menu item's title with these strings, so the title set in
	 * onPrepareOptionsMenu doubles as the toggle state.
	 */
	private  final String ROUTE_ON = "Route On";
	private final String ROUTE_OFF= "Route Off";

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The car's last located position: the one this tab holds, else the one stored for deviceId
	 * (null when there is none).
	 */
	public static LocateHistoryData lastLocatedPosition(Context context, String deviceId) {
		return locateData != null ? locateData : TrackDatabase.getInstance(context).getLastLocatedPosition(deviceId);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track);
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true);
		mGeoPoints = new ArrayList<GeoPoint>();
		// The map's live overlay list: clearing or adding to it changes what the map draws.
		mMapOverLays = mMapView.getOverlays();
		mMapController = mMapView.getController();

		/* AppHeader */
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setHeaderText("SmartStart GPS");
		appHeader.thumbImageEnable(true);

		locateCar = (ImageView) findViewById(R.id.car);
		phone = (ImageView) findViewById(R.id.phone);
		phone.setOnClickListener(this);
		locateCar.setOnClickListener(this);
		// Duration and tick interval are both 10000 ms, so the timer finishes 10 seconds after it
		// starts.
		countDownTimer = new CountDownTimer(10000,10000);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		directionMotionTimeStamp = (DirectionMotionTimeStamp) findViewById(R.id.directionMotionTimeStamp);
		relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		// The shared placemark list is reset so that placemarks left by an earlier instance don't
		// open DirectionsList.
		MapUtils.sPlacemark = new ArrayList<>();
		registerListener();
		Bundle bundle = getIntent().getExtras();
		
		// When the activity group launches this screen, only the stored car position is loaded;
		// setUpView, which also clears overlays, resets the route flags and checks the server
		// session, runs for other launches.
		if (bundle != null && bundle.getString("from").equals("trackactivitygroup")) {
			TrackDatabase trackDatabase = TrackDatabase.getInstance(getApplicationContext());			
			locateData = trackDatabase.getLastLocatedPosition(Helper.getInstance(getApplicationContext()).getSelectedDevice(2));
			appHeader.setThumbImage();
		
		} else {
			setUpView();
		}
		// A fix shared from an earlier instance is reused; otherwise a spinner shows until
		// locationResult posts back. getLocation returning false means no request was made, so the
		// spinner is hidden at once.
		if (mCurrentLoction == null) {
			((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(ProgressBar.VISIBLE);
			MyLocation myLocation = new MyLocation();
			boolean fixRequested = myLocation.getLocation(getApplicationContext(), locationResult);
			if (!fixRequested) {
				((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(ProgressBar.GONE);
			}
		} else {
			showLocations();
		}
	}
	
	Thread getDirections = new Thread(new Runnable() {

		@Override
		public void run() {
			startGettingGeoPoints();
		}
	});

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.track_map_view, menu);
		return true;
	}
		
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// The route toggle is expected at index 2 of the track_map_view menu; its title is
		// rewritten on every menu open to match isRouteOn.
		MenuItem item = menu.getItem(2);
		if (item.getItemId() == R.id.route) {
			item.setTitle(isRouteOn ? ROUTE_ON : ROUTE_OFF);
		}
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Every menu action needs a phone fix; without one only a prompt to enable network
		// location is shown.
		if (mCurrentLoction != null) 
		{
			switch (menuItem.getItemId()) {
			case R.id.list:
				if (locateData != null) {
					clearOverlay();
					showPopup();
				} else {
					Toast.makeText(getApplicationContext(), "No Placemark found", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.map:
				MapUtils.getMapUtilsObject(this).showMapView(mMapView);
				break;
			case R.id.hybrid:
				MapUtils.getMapUtilsObject(this).showHybridView(mMapView);
				break;
			
			case R.id.route:
				String itemTitle = (String) menuItem.getTitle();
				// "Route On" starts a route fetch only when the car has a latitude; "Route Off"
				// removes the route by clearing every overlay and re-pinning just the car, and
				// flips the title back to "Route On".
				if (itemTitle.equals(ROUTE_ON) && locateData != null &&  !TextUtils.isEmpty(locateData.latitude)) {
					type = 2;
					new ShowDerictionsAsync(type).execute();
				} else if (itemTitle.equals(ROUTE_OFF)) {
					isRouteOn = true;
					clearOverlay();
					GeoPoint geoPoint = getGeopoint(Double.parseDouble(locateData.latitude), Double.parseDouble(locateData.longitude));
					showOverlay(2, geoPoint);
					drewRoute = false;
				}
				break;
				
			default:
				break;
			}
		}else
		{
			
			Toast.makeText(getApplicationContext(), "Please enable Location's Wireless networks", Toast.LENGTH_SHORT).show();
		
		}

		return true;
	}

	/**
	 * Builds the directions popup with the phone's address on the first line and the car's on the
	 * second; its Go button triggers the route fetch through onClick.
	 */
	private void showPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup viewToInflate = (ViewGroup) findViewById(R.id.LinearLayout01);
		View layout = inflater.inflate(R.layout.direction_dialogue, viewToInflate);
		mDirectionDialogue = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow only dismisses on outside touches or back when it has a background, so an
		// empty drawable is set.
		mDirectionDialogue.setBackgroundDrawable(new BitmapDrawable());
		car = (ImageButton) layout.findViewById(R.id.bycar);
		publicTransport = (ImageButton) layout.findViewById(R.id.transport);
		walk = (ImageButton) layout.findViewById(R.id.walk);
		TextView address1 = (TextView) layout.findViewById(R.id.TextView01);
		TextView address2 = (TextView) layout.findViewById(R.id.TextView02);


		if (mLocationManager != null) {
			Location loc = null;
			if (mProvider != null) {
				// A no-op listener is registered so the provider is active while the last known
				// location is read; it is removed again on the UI thread right after.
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
					mLocationManager.requestLocationUpdates(mProvider, 0, 0, locationListener);
					loc = mLocationManager.getLastKnownLocation(mProvider);
					// GPS is tried first and a null result falls back to the network provider. An
					// unknown provider or a permission error leaves loc null, and the first
					// address line keeps its inflated text.
					if (loc == null) {
						loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				} catch (IllegalArgumentException e) {

				} catch (RuntimeException e) {

				}

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							mLocationManager.removeUpdates(locationListener);
						} catch (IllegalArgumentException e) {
						}
					}
				});
			}

			ArrayList<String> address = null;

			if (loc != null) {

				try {
					// Reverse geocoding can fail, for example without a network; the address stays
					// null and the line is left unchanged.
					address = MapUtils.getMapUtilsObject(this).getAddress(loc.getLatitude(), loc.getLongitude());
				} catch (Exception e) {

				}
			}
			if (address != null && !address.isEmpty()) {
				address1.setText(address.get(0));
			}

			// The second address line is the car position and needs locateData. The list menu only
			// opens this popup when locateData is not null; a locate without coordinates leaves it
			// empty.
			Double latitude = TextUtils.isEmpty(locateData.latitude) ? null : Double.parseDouble(locateData.latitude);
			Double longitude = TextUtils.isEmpty(locateData.longitude) ? null : Double.parseDouble(locateData.longitude);
			if (latitude != null && longitude != null) {
				address = MapUtils.getMapUtilsObject(this).getAddress(latitude, longitude);
			} else {
				address = null;
			}
			if (address != null) {
				address2.setText(address.get(0));

			}
		}

		Button go = (Button) layout.findViewById(R.id.go);
		go.setOnClickListener(this);
		// Car is the default mode each time the popup opens, matching sRouteBy = 1.
		car.setSelected(true);
		sRouteBy = 1;
		car.setOnClickListener(this);
		publicTransport.setOnClickListener(this);
		walk.setOnClickListener(this);
		
		// Shown at the top of the window, 75 pixels down.
		mDirectionDialogue.showAtLocation(layout, Gravity.TOP, 0, 75);

	}

	/**
	 * Type 2 draws the car pin with its balloon and replaces every overlay; any other type adds
	 * the phone's blue dot on top of what is already there. Both pan to the point, and a pending
	 * car-button click also zooms to 13.
	 */
	private void showOverlay(int type, GeoPoint geoPoint) {
		if (type == 2) {
			Drawable drawable = this.getResources().getDrawable(R.drawable.purple_pin);
			mGPSLocationTag = null;
			mGPSLocationTag = new LocationMarker(drawable,mMapView);

			String address = TextUtils.isEmpty(locateData.address) ? "N/A" : locateData.address;
			
			// Address parts separated by three spaces are joined with single spaces: "12 Main St
			// Springfield" becomes "12 Main St Springfield". Without such a gap the address is
			// only trimmed.
			String[] splitedstring = address.split("   ");			
			
			if(splitedstring.length > 0)
			{	String temp = "";	
				for(int i=0;i<splitedstring.length; i++)
					temp +=" "+ splitedstring[i];
				address = temp.trim();				
			}
			
			// The balloon title uses the device name from getSelectedDevice(3), the same value
			// used in the share texts.
			OverlayItem overlayitem = new OverlayItem(geoPoint, "Here's " + Helper.getInstance(this).getSelectedDevice(3), address);
			mGPSLocationTag.addOverlay(overlayitem);
			mMapOverLays.clear();
			mMapOverLays.add(mGPSLocationTag);
			// The balloon's icons send their clicks to this activity's onClick.
			mGPSLocationTag.balloonView.alertIcon.setOnClickListener(this);
			mGPSLocationTag.balloonView.alertIcon.setVisibility(View.VISIBLE);
			mGPSLocationTag.balloonView.shareIcon.setOnClickListener(this);
			mGPSLocationTag.balloonView.shareIcon.setVisibility(View.VISIBLE);
			mGPSLocationTag.balloonView.infoIcon.setOnClickListener(this);
			mMapController.animateTo(geoPoint);

		} else {
			Drawable drawable = this.getResources().getDrawable(R.drawable.bluedot_glow);
			mCurrentLocationTag = null;
			mCurrentLocationTag = new LocationMarker(drawable,mMapView);
			OverlayItem overlayitem = new OverlayItem(geoPoint, "current location", null);
			mCurrentLocationTag.addOverlayWithOutBallon(overlayitem);
			mMapOverLays.add(mCurrentLocationTag);
			mMapController.animateTo(geoPoint);
		}
		if (carClicked) {
			mMapController.setZoom(13);
			carClicked = false;
		}
	}

	/**
	 * Converts degrees to the integer microdegrees GeoPoint takes, truncating toward zero: 51.5
	 * becomes 51500000 and -0.125 becomes -125000.
	 */
	private GeoPoint getGeopoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/**
	 * Removes the map's child views as well as every overlay.
	 */
	private void clearOverlay() {
		mMapView.removeAllViews();
		mMapOverLays.clear();
	}

	/**
	 * Dialogs are created once per id and reused by later showDialog calls. Ids 0 and 2 are
	 * one-button notices whose Ok goes to onClick(DialogInterface, int); id 3 is the share
	 * chooser. They are built on the parent activity because this screen runs inside an activity
	 * group.
	 */
	protected Dialog onCreateDialog(int id) {
		final CharSequence[] items = {
			"Send Email", "Send MMS", "Facebook", "Cancel"
		};

		Dialog dialog;
		switch (id) {
			case 0:
				dialog = new AlertDialog.Builder(getParent()).setMessage("Could not determine your location.").setPositiveButton("Ok", this)
				.create();
			break;
			case 2:
				dialog = new AlertDialog.Builder(getParent()).setMessage(getString(R.string.track_tab_privilege)).setPositiveButton("Ok", this)
				.create();
			break;
			case 3:
				dialog = new AlertDialog.Builder(getParent()).setTitle("Share Location").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								// Each share option uses the car's "latitude,longitude" and does
								// nothing when no car position is loaded.
								String latLong = getLatLong();
							if (!latLong.equals("")) {
								// The device name fills %s, while latLong is joined into the
								// format string itself.
								String data = String.format("%s \n\n http://maps.google.com/maps?q=" + latLong + "\n\n Sent from my Viper SmartStart GPS", 
										Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
								Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Dude, here's my car ");
								emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, data);
								startActivity(Intent.createChooser(emailIntent, null));
							}
							break;
							case 1:
								latLong = getLatLong();
							if (!latLong.equals("")) {
								String data = String.format("Dude, here's my car \n %s \n http://maps.google.com/maps?q=" + latLong + "\n Sent from my Viper SmartStart GPS", Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
								// The SMS composer is opened through ACTION_VIEW with the MMS/SMS
								// type and the text in "sms_body".
								Intent sendIntent = new Intent(Intent.ACTION_VIEW);
								sendIntent.putExtra("sms_body", data);
								sendIntent.setType("vnd.android-dir/mms-sms");
								startActivity(sendIntent);
							}
							break;
							case 2:
								Toast.makeText(getApplicationContext(), "Facebook", Toast.LENGTH_SHORT).show();												
								latLong = getLatLong();
							if (!latLong.equals("")) {
								// A new client is made on each share; a stored session is restored
								// so a still-valid one posts without a login.
								mFacebook = new Facebook(FACEBOOK_APP_ID);
								SessionStore.restore(mFacebook, getParent());
								init(getParent(), FACEBOOK_PERMISSIONS, latLong);
							}
							break;
							case 3:
								dismissDialog(3);
							break;
						}
					}
				}).create();
			break;
			default:
				dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Returns the car's "latitude,longitude", for example "51.5,-0.125", or an empty string when
	 * no car is loaded.
	 */
	private String getLatLong() {
		String latLong = "";
		if (locateData != null) {
			latLong = locateData.latitude + "," + locateData.longitude;
		}
		return latLong;
	}

	/**
	 * With a network and an active server session it shows the buttons at full opacity and centres
	 * on the car; otherwise it shows the privilege notice and dims both buttons to alpha 150.
	 * Called from onResume and by the phone button, which only proceeds on true.
	 */
	private boolean checkLogin() {
		boolean status = true;
		if (AppUtils.checkNetworkStatus(this) && ServerCommunication.isActive()) {
			if (locateData != null && (!TextUtils.isEmpty(locateData.latitude) || !TextUtils.isEmpty(locateData.longitude)) && isRouteOn) {
				// The map is only recentred while no route is drawn, so a drawn route keeps its
				// view.
				GeoPoint geoPoint = getGeopoint(Double.parseDouble(locateData.latitude), Double.parseDouble(locateData.longitude));
				mMapController.setZoom(13);
				mMapController.animateTo(geoPoint);
			}
			setTransparency(255);
			status = true;
		} else {
			try {
				// showDialog can throw BadTokenException when the window isn't attached yet, as
				// can happen from onResume; the dimming below still applies.
				showDialog(2);
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
			setTransparency(150);
			status = false;
		}
		return status;
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bycar:
				
				// The three travel-mode buttons act as one segmented control: each case gives the
				// chosen button its "on" background, resets the others to selectors and records
				// sRouteBy.
				car.setBackgroundResource(R.drawable.direction_icon_endbutton_on);
				walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
				publicTransport.setBackgroundResource(R.drawable.direction_icon_selector);
				sRouteBy = 1;
				break;

			case R.id.transport:
				car.setSelected(false);
				publicTransport.setBackgroundResource(R.drawable.direction_icon_on);
				walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_selector);
				car.setBackgroundResource(R.drawable.direction_endbutton_selector);
				sRouteBy = 3;
				break;

			case R.id.walk:
				car.setSelected(false);
				walk.setBackgroundResource(R.drawable.direction_icon_endbutton_right_on);
				car.setBackgroundResource(R.drawable.direction_endbutton_selector);
				publicTransport.setBackgroundResource(R.drawable.direction_icon_selector);
				sRouteBy = 2;
				break;

			case R.id.go:
				// Go marks the request as a route, then pins the car before the async task adds
				// the path.
				type = 2;
				mDirectionDialogue.dismiss();
				// Pressing "Go" assumes locateData is set. The popup that holds this button is
				// only opened when it is; the pin needs its coordinates.
				if (!TextUtils.isEmpty(locateData.latitude) && !TextUtils.isEmpty(locateData.longitude)) {
					GeoPoint geoPoint = getGeopoint(Double.parseDouble(locateData.latitude), Double.parseDouble(locateData.longitude));
					showOverlay(2, geoPoint);
				}
				new ShowDerictionsAsync(type).execute();
				break;

			case R.id.info:
				// Info toggles the speed, heading and time banner; opening it restarts the
				// 10-second hide timer, closing it cancels the timer.
				if (locateData != null && locateData.latitude != null) {
					countDownTimer.cancel();
					if (directionMotionTimeStamp.getVisibility() == View.VISIBLE) {
						PopDown = AnimationUtils.loadAnimation(ViperApplication.sAppContext, R.anim.popup_hide);
						animaterInfoBanner(PopDown, View.GONE);
					} else {
						directionMotionTimeStamp.setSpeedandHeading(locateData.speed, locateData.heading, locateData.date);
						popUp = AnimationUtils.loadAnimation(ViperApplication.sAppContext, R.anim.popup_show);
						animaterInfoBanner(popUp, View.VISIBLE);
						countDownTimer.start();
					}
				}
				break;

			case R.id.share:
				// Share marks the request as type 1 and opens the share chooser.
				type = 1;
				showDialog(3);
				break;

			case R.id.alert:
				// SetAlert is opened through AppUtils.replaceActivity, the same path used for
				// DirectionsList.
				Intent alertIntent = new Intent(getApplicationContext(), SetAlert.class);
				alertIntent.putExtra("stringExtra",1);
				AppUtils.getAppUtilsObject().replaceActivity("SetAlert",1,alertIntent);
				break;

			case R.id.car:
				// carClicked is set before the network check, so the next showOverlay zooms to 13
				// even when no locate runs.
				carClicked = true;
				// Locating the car resets the route state and empties the map, then starts a
				// locate task only when the plan check passes; otherwise sDialogMessage is set to
				// the privilege text and dialog 0 is shown.
				if (AppUtils.checkNetworkStatus(getApplicationContext())) {
					isRouteOn = true;
					drewRoute=false;
					if(mGeoPoints!=null)
						mGeoPoints.clear();
					mMapOverLays.clear();
					if (AppUtils.getAppUtilsObject().checkForGPSBasicPlan("")) {
						gpsLocateAsyncTask = new GPSLocateAsyncTask(Helper.getInstance(getApplicationContext()).getSelectedDevice(2), Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
						gpsLocateAsyncTask.execute();
					} else {
						sDialogMessage = getString(R.string.locate_history_privilege);
						showDialog(0);
					}
				}
				break;
			case R.id.phone:
			// The phone fix is refreshed only when checkLogin passes; phoneClicked keeps
			// showLocations from resetting the zoom to 13.
			if (checkLogin()) {
				phoneClicked = true;
				((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(ProgressBar.VISIBLE);
				MyLocation myLocation = new MyLocation();
				boolean fixRequested = myLocation.getLocation(getApplicationContext(), locationResult);
				if (!fixRequested) {
					((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(ProgressBar.GONE);
				}
			}
			break;
		}
	}

	/**
	 * Receives the phone fix from MyLocation, stores it in the shared field and posts the map
	 * update to the UI thread, where views may be touched.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			mCurrentLoction = location;
			runOnUiThread(new Runnable() {
				public void run() {
					((ProgressBar) findViewById(R.id.retreivingLocation)).setVisibility(ProgressBar.GONE);
					showLocations();
				}
			});
		}
	};

	/**
	 * Fetches route points in the background and draws them afterwards; the type is forwarded to
	 * getDirections and on to DirectionsList.
	 */
	private class ShowDerictionsAsync extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progressDialog;
		int type;

		public ShowDerictionsAsync(int intype){
			type = intype;
		}
		@Override
		protected void onPreExecute() {
			// The progress dialog uses the parent activity like the other dialogs and is dismissed
			// only after the route is drawn.
			progressDialog = ProgressDialog.show(getParent(), null, "Loading. Please wait...", true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			startGettingGeoPoints();			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			 getDirections(type);
			 progressDialog.dismiss();
			 						
			  super.onPostExecute(result);
			

		}

	}

	/**
	 * Draws the route from mGeoPoints unless both ends are the same place, then opens
	 * DirectionsList when MapUtils.sPlacemark holds entries, or otherwise reports that no route is
	 * available.
	 */
	private void getDirections(int type) {
		if (isSameLocation) 		  
			Toast.makeText(getApplicationContext(), "Same Location", Toast.LENGTH_SHORT).show(); 
		else 
		{
			if(mGeoPoints == null)
				mGeoPoints = new ArrayList<GeoPoint> ();
			// An empty result falls back to the route fetched last time, if any, which is kept in the
			// static mSavedGeoPoints. That route survives a new activity instance, so "Go" can
			// redraw it without fetching again.
			if(mGeoPoints.size() == 0 && mSavedGeoPoints != null)
				mGeoPoints = mSavedGeoPoints;
			 
			// Saved here so that showLocations() can redraw the route when the activity is rebuilt
			// inside the activity group.
			mSavedGeoPoints = mGeoPoints;
			MapUtils.getMapUtilsObject(this).drawPath(Color.BLUE, mGeoPoints, mMapOverLays, mMapController);
			drewRoute = true;
			isRouteOn = false;
		}
		if (MapUtils.sPlacemark != null && MapUtils.sPlacemark.size() > 0) {
			Intent intent = new Intent(getApplicationContext(), DirectionsList.class);
			intent.putExtra("parent", type);
			AppUtils.getAppUtilsObject().replaceActivity("DirectionsList", 1, intent);
		} else {
			if (!isSameLocation) {
				Toast.makeText(getApplicationContext(), "No Route Available", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the route URL from the phone fix, the car position and sRouteBy, and downloads it
	 * with getKML on the calling thread. The data is then parsed into mGeoPoints on the UI thread
	 * and the phone dot is re-added. A null URL leaves mGeoPoints unchanged, so getDirections
	 * falls back to the saved route.
	 */
	private void startGettingGeoPoints() {
		final MapUtils mapUtils = MapUtils.getMapUtilsObject(this);

		String url = mapUtils.getURL(mCurrentLoction, locateData, sRouteBy);
		if (url != null) {
			final String data = mapUtils.getKML(url);
			// The overlays and the map controller belong to the UI thread; this runs before
			// onPostExecute, which is posted after it.
			runOnUiThread(new Runnable() {
				public void run() {
					mapUtils.loadData(data, mGeoPoints, mCurrentLocationTag, mGPSLocationTag, mMapOverLays);
					if (mCurrentLoction != null) {
						GeoPoint p = getGeopoint(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
						showOverlay(1, p);
					}
				}
			});
		}
	}

	/**
	 * Posts straight away with a valid session; otherwise it authorizes with the permissions and
	 * request code 1, and LoginDialogListener posts after a successful login.
	 */
	public void init(Activity activity, String[] permissions, String latLong) {
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(activity, permissions, 1, new LoginDialogListener(latLong));
		} else {
			postmessage(latLong);
		}
	}

	/**
	 * Passes the login activity's result to the client so authorize can complete; inside the group
	 * it arrives through onCustomActivityResult.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	void postmessage(String latLong) {
		Bundle params = new Bundle();

		// The caption goes through JSONObject.quote because it contains the device name; the other
		// values are fixed text or coordinates and are inserted without escaping.
		String link = "http://maps.google.com/maps?q=" + latLong;
		String caption = "Car " + Helper.getInstance(getApplicationContext()).getSelectedDevice(3) + " located at " + latLong;
		String description = "Sent from my Viper SmartStart GPS";
		String name = "Dude, here's my car";
		params.putString("attachment", "{\"name\":\"" + name + "\",\"href\":\"" + link + "\",\"caption\":" + JSONObject.quote(caption) + ",\"description\":\"" + description + "\"}");		
		// Success is reported only when the result carries a post_id, while cancel and both error
		// callbacks show the same failure message.
		mFacebook.dialog(getParent(), "stream.publish", params, new Facebook.DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {
				Toast.makeText(getApplicationContext(), "There was an error while trying to post message to Facebook. Please try again later", Toast.LENGTH_LONG)
				.show();
			}

			@Override
			public void onError(DialogError e) {
				Toast.makeText(getApplicationContext(), "There was an error while trying to post message to Facebook. Please try again later", Toast.LENGTH_LONG)
				.show();

			}

			@Override
			public void onComplete(Bundle values) {
				final String postId = values.getString("post_id");
				if (postId != null) {
					Toast.makeText(getApplicationContext(), "Message Posted Successfully", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "There was an error while trying to post message to Facebook. Please try again later", Toast.LENGTH_LONG)
				.show();
			}
		});
	}

	/**
	 * Finishes the share after login: it saves the session so later shares skip login, then posts.
	 * Errors and cancel are passed to SessionEvents.onLoginError.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		String latLong = "";

		public LoginDialogListener(String latLong) {
			this.latLong = latLong;
		}

		public void onComplete(Bundle values) {
			SessionStore.save(mFacebook, getApplicationContext());
			postmessage(latLong);

		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Results reach the group first. When this is the only entry in the group's history the result
	 * is handled here; otherwise it goes to the top activity of that history, which must implement
	 * CustomActivity.
	 */
	public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
		if (TrackActivityGroup.trackActivityGroup.historyArray.size() == 1) {
			onActivityResult(requestCode, resultCode, data);
		} else {
			((CustomActivity) TrackActivityGroup.trackActivityGroup.localActivityManager.
					getActivity(TrackActivityGroup.trackActivityGroup.historyArray.get(
							TrackActivityGroup.trackActivityGroup.historyArray.size() - 1).id)).onCustomActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

	}

	/**
	 * With an active server session it resets the map and route state, reloads the car position
	 * from the database and pins the car, or pins the phone when no car is stored; without a
	 * session both buttons are disabled.
	 */
	protected void setUpView() {
		if(ServerCommunication.isActive())
		{
			mMapOverLays = mMapView.getOverlays();
			mMapOverLays.clear();
			clearOverlay();
			drewRoute = false;
			isRouteOn = true;
			TrackDatabase trackDatabase = TrackDatabase.getInstance(getApplicationContext());
			locateData = trackDatabase.getLastLocatedPosition(Helper.getInstance(this).getSelectedDevice(2));
	
			if (locateData != null) {
				if (!TextUtils.isEmpty(locateData.latitude) || !TextUtils.isEmpty(locateData.longitude)) {
					GeoPoint geoPoint = getGeopoint(Double.parseDouble(locateData.latitude), Double.parseDouble(locateData.longitude));
					showOverlay(2, geoPoint);
				}
			} else if (mCurrentLoction != null) {		
				GeoPoint geoPoint = getGeopoint(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
				mMapController.setZoom(13);
				showOverlay(1, geoPoint);
			}
			appHeader.setThumbImage();
			phone.setEnabled(true);
			locateCar.setEnabled(true);			
		}
		else
		{
			phone.setEnabled(false);
			locateCar.setEnabled(false);			
		}		
	}

	/**
	 * Alpha 255 shows the buttons fully; 150 dims them for an offline or logged-out state.
	 */
	private void setTransparency(int transparency) {
		
		phone.getBackground().setAlpha(transparency);
		locateCar.getBackground().setAlpha(transparency);
		
	}

	/**
	 * Ok on the notice dialogs dismisses them, then passes the click on to the base class.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		super.onClick(dialog, which);
	}

	private Animation popUp;
	private Animation PopDown;

	/**
	 * The banner's container is brought to the front so the map doesn't cover it, and the
	 * animation runs as the visibility changes.
	 */
	private void animaterInfoBanner(Animation animation, int visibility) {
		relativeLayout.bringToFront();
		directionMotionTimeStamp.setAnimation(animation);
		directionMotionTimeStamp.setVisibility(visibility);
	}

	/**
	 * checkLogin runs on every return to this screen, so the button state follows the current
	 * network and session.
	 */
	@Override
	protected void onResume() {
		checkLogin();
		super.onResume();
	}
	
	@Override
	public void doAction(String result) {
		
	}
	
	
	
	/**
	 * Bounding box in microdegrees for setZoomLevel: the maxima start low and the minima start
	 * high, and each point is folded in with Math.max and Math.min.
	 */
	int maxLatitude = -81000000;
	int minLatitude = 81000000;
	int maxLongitude = -181000000;
	int minLongitude = 181000000;

	/* Zooms the map so that both the current location and the car fit into view */
	private void setZoomLevel() {
	
		  // Both points are converted to microdegrees the same way getGeopoint does.
		  maxLatitude = Math.max((int)(mCurrentLoction.getLatitude()*1E6), maxLatitude);
		  
		  minLatitude = Math.min((int)(mCurrentLoction.getLatitude()*1E6), minLatitude);	
		 
		  maxLongitude = Math.max((int)(mCurrentLoction.getLongitude()*1E6), maxLongitude);
		 
		  minLongitude = Math.min((int)(mCurrentLoction.getLongitude()*1E6), minLongitude);
		  
		
		  maxLatitude = Math.max((int)(Double.parseDouble(locateData.latitude) * 1E6), maxLatitude);
		  
		  minLatitude = Math.min((int)(Double.parseDouble(locateData.latitude) * 1E6), minLatitude);	
		 
		  maxLongitude = Math.max((int)(Double.parseDouble(locateData.longitude) * 1E6), maxLongitude);
		 
		  minLongitude = Math.min((int)(Double.parseDouble(locateData.longitude) * 1E6), minLongitude);
		  
		  
		  // zoomToSpan takes the latitude and longitude spans in microdegrees. For a phone at 40.0
		  // and a car at 40.5, the latitude span is 500,000. It keeps the centre, so the map is
		  // first centred between the two points.
		  mMapView.getController().animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
		  mMapView.getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));	
		  
	}

	/**
	 * Only onFinish does work: it hides the banner with the popup_hide animation when the
	 * 10-second countdown ends.
	 */
	private class CountDownTimer extends android.os.CountDownTimer {
		public CountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			PopDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_hide);
			animaterInfoBanner(PopDown, View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
	/**
	 * Locates the car for the given device. After the base task finishes, and only if it was not
	 * cancelled, the result replaces the shared car position even when null; a result with a
	 * latitude is also saved to TrackDatabase and pinned.
	 */
	class GPSLocateAsyncTask extends LocateCarAsyncTask {

		public GPSLocateAsyncTask(String deviceId, String vehicleName) {
			super(deviceId, vehicleName,locateData);
		}

		@Override
		protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(!isCancelled()){
					locateData = locateDataAsync;
					if(locateDataAsync!=null && !TextUtils.isEmpty(locateDataAsync.latitude)){
						clearOverlay();
						TrackDatabase trackDatabase = TrackDatabase.getInstance(getApplicationContext());
						trackDatabase.saveLocatedPosition(Helper.getInstance(getApplicationContext()).getSelectedDevice(2), locateDataAsync);
						GeoPoint geoPoint = getGeopoint(Double.parseDouble(locateDataAsync.latitude), Double.parseDouble(locateDataAsync.longitude));
						showOverlay(2, geoPoint);
					}
			}
				
		}
	}
	@Override
	protected void onDestroy() {		
		// Clearing the shared car position makes the next instance, and lastLocatedPosition, read
		// it from TrackDatabase again.
		locateData = null;		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// A running locate is cancelled so its result isn't applied to a paused screen; the
		// isCancelled check in its onPostExecute then skips the update.
		if(gpsLocateAsyncTask != null && gpsLocateAsyncTask.getStatus() == android.os.AsyncTask.Status.RUNNING){
			gpsLocateAsyncTask.cancel(true);
			gpsLocateAsyncTask = null;
		}
		// The thread is never started here; interrupt, unlike Thread.stop, is allowed on Android.
		getDirections.interrupt();
		super.onPause();
	}

	/**
	 * Called when the session ends: it disables and dims the buttons, empties the map and resets
	 * the header thumbnail.
	 */
	@Override
	protected void loggedOut() {
		phone.setEnabled(false);
		locateCar.setEnabled(false);
		setTransparency(150);
		if (mMapView != null) {
			mMapOverLays = mMapView.getOverlays();
			mMapOverLays.clear();
			clearOverlay();
		}
		if(appHeader != null){
			appHeader.resetThumbImage();
		}
	}
	
	
	/**
	 * Redraws both positions. With a car position it pins the car and the phone dot and fits both
	 * into view; without one it pins only the phone at zoom 13; without a phone fix it only shows
	 * a message. When launched from the group, a route drawn earlier is then redrawn.
	 */
	private void showLocations() {
		 if (mCurrentLoction!= null) {
		clearOverlay();
		if (locateData != null && (!TextUtils.isEmpty(locateData.latitude) || !TextUtils.isEmpty(locateData.longitude))) {
			GeoPoint geoPoint = getGeopoint(Double.parseDouble(locateData.latitude), Double.parseDouble(locateData.longitude));
			showOverlay(2, geoPoint);
			geoPoint = getGeopoint(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
			// The phone dot is added directly rather than through showOverlay(1, ...), so the map
			// doesn't pan to the phone and carClicked is left alone; setZoomLevel then centres
			// between both points.
			OverlayItem overlayitem = new OverlayItem(geoPoint, "current location", null);
			Drawable drawable = this.getResources().getDrawable(R.drawable.bluedot_glow);
			mCurrentLocationTag = null;
			mCurrentLocationTag = new LocationMarker (drawable,mMapView);
			mCurrentLocationTag.addOverlayWithOutBallon(overlayitem);
			mMapOverLays.add(mCurrentLocationTag);
			setZoomLevel();
			// After fitting, zoom 13 is forced only while no route is drawn and the fix didn't
			// come from the phone button.
			if (isRouteOn && !phoneClicked) {
				
				mMapController.setZoom(13);
			}
			phoneClicked = false;
		} else {
			GeoPoint geoPoint = getGeopoint(mCurrentLoction.getLatitude(), mCurrentLoction.getLongitude());
			showOverlay(1, geoPoint);
			mMapController.setZoom(13);
		}
									
			 }
		 else
			 Toast.makeText(getApplicationContext(), "Current Location not available", Toast.LENGTH_SHORT).show();
			
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("from").equals("trackactivitygroup")) {			
			// drewRoute is static, so it can reflect a route drawn by an earlier instance; the
			// saved points are drawn over the freshly placed pins.
			if (mSavedGeoPoints != null && !mSavedGeoPoints.isEmpty() && drewRoute) {
				MapUtils.getMapUtilsObject(this).drawPath(Color.BLUE, mSavedGeoPoints, mMapOverLays, mMapController);
				drewRoute = true;
				isRouteOn = false;
			}
		}	
		
	}	

}
