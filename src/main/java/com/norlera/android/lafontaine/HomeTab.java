package com.norlera.android.lafontaine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.BadTokenException;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.carfinder.CarFinderHome;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.homealarm.HomeControls;
import com.norlera.android.lafontaine.modelclass.Cars;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.modelclass.ResponseSummary;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.MyLocation;
import com.norlera.android.lafontaine.utils.MyLocation.LocationResult;
import com.norlera.android.lafontaine.utils.Rotate3dAnimation;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.ViperActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * This class is for the cars arm, disarm and remote commands which will like
 * a regular remote key fob. These commands will be sent from one of the
 * buttons located at the center of the main landing page of the app.
 * 
 */
public class HomeTab extends ViperActivity implements SensorEventListener, OnClickListener {

	private SensorManager sensorManager = null;
	private boolean focusHomeTab = false;
	public boolean mFliped = false;

	/** private member data to remember the recently saved parking location time **/
	private String recentDate = null;

	/** The commands that can be sent to a vehicle */
	private static final String ARM_COMMAND = "arm";
	private static final String DISARM_COMMAND = "disarm";
	private static final String TRUNK_COMMAND = "trunk";
	private static final String PANIC_COMMAND = "panic"; 
	private static final String REMOTE_COMMAND = "remote";
	
	/** Used to determine whether lock or panic warning message should be displayed **/
	private TextView mArmStatus;

	/** This animation is used when command sent before finish response from the server **/
	private Animation popUp;

	/** This animation is used when finished receiving the response from the server **/
	private Animation PopDown;

	/** Layouts that hold animation views **/
	public static ViewGroup mContainer;
	public static RelativeLayout mCarControls = null;
	private RelativeLayout statusLayout;

	/** Home alarm class instant **/
	public static HomeControls mHomeAlarmControls;

	/** ImageButtons for car's arm, disarm, panic and remote buttons **/
	private ImageView lockCar;
	private ImageView unlockCar;
	private ImageView trunkCar;
	private ImageView panicCar;
	private ImageView StartCar;

	/** Rotation Animation variable **/
	public static boolean isClicked = true;

	/** MediaPlayer variables to hold sound for the car remote commands **/
	private MediaPlayer clickSoundMediaPlayer;
	private MediaPlayer panicMediaPlayer;
	private MediaPlayer smartStartMediaPlayer;

	/** Boolean variables to check whether we are coming from CarTab/HomeAlarm **/
	public static boolean fromCarTab = false;
	public static boolean fromHomeAlarm = false;

	/** User session id **/
	public static String sessionid;

	/** App's customized header. **/
	public static AppHeader appHeader = null;

	/** Flag to check if user login is still active **/
	public static boolean isregistered = false;

	/** A view that shows to the user a given command send status **/
	private View transparentPanel;

	/** Responsible for executing the car remote commands **/
	protected SendCarCommand sendCommand;

	/** Response summary value after attempting to issue commands to the server **/
	private ResponseSummary responseSummary;

	/** Views that interact with UI during demo mode **/
	private Button selectBrand;
	private Button howtobuy;
	private ListView carlist;

	/** A progressbar that shows while the UI for the first time being drawn. **/
	private ProgressBar mProgressBar;

	/** A string to hold whether lof in successfully done or demo mode **/
	String mode = "";

	/** A string array that contain dialog messages for demo purpose during user login out of the system **/
	String[] lockDemoDialoge = {
			"Not sure if you locked your doors? Learn how to lock your car from anywhere at \ndealer.example",
			"Go to dealer.example to get a SmartStart installed in your car",
			"Really, you have to get a SmartStart installed first :)" 
	};

	/** A string array that contain dialog messages for demo purpose during user login out of the system **/
	String[] unlockDemoDialoge = {
			"Unlock your car from anywhere in an emergency. Go to dealer.example to get a SmartStart installed in your car",
			"Don't need no stinkin' keyfob? Get a SmartStart",
			"Go to dealer.example to get a SmartStart installed in your car" 
	};

	/** A string array that contain dialog messages for demo purpose during user login out of the system **/
	String[] trunkDemoDialoge = {
			"Use your trunk as a mobile storage locker. Go to \ndealer.example to learn about remote trunk access.",
			"SmartStart Tip #1: If you're in Dallas, and your car's in Denver, don't pop your trunk unless you really mean it!",
			"Go to dealer.example to get a SmartStart installed in your car" 
	};

	/** A string that contain a dialog message for demo purpose during user login out of the system **/
	String panicDemoDialoge = "Press Unlock to stop panic alert.";

	/** A string array that contain dialog messages for demo purpose during user login out of the system **/
	String[] smartstartDemoDialoge = {
			"If you had a SmartStart,your car would be running by now. Go to dealer.example to get one installed",
			"Go to dealer.example to get a SmartStart installed in your car",
			"No, seriously, it won't work until you get the hardware" 
	};

	/** Integer counter variables used to control dialog box demo messages **/
	private int lockDialogDemoCount = 0;
	private int unLockDialogDemoCount = 0;
	private int trunkDialogDemoCount = 0;
	private int smartstartDialogDemoCount = 0;

	/**
	 * Tracks whether the phone has come back upright since the last card flip
	 **/
	private boolean isFlipped = true;

	/** A user name and password verification thread **/
	Thread loginThread = new Thread(new Runnable() {

		public void run() {
			try {
				ModifyUILogin();

			} catch (ClientProtocolException e) {
				handleException(false);
				e.printStackTrace();
			} catch (IllegalArgumentException e) {

				handleException(false);
				e.printStackTrace();
			} catch (JSONException e) {

				handleException(true);
				e.printStackTrace();
			} catch (IOException e) {

				handleException(false);
				e.printStackTrace();
			}

		}
	});

	/**
	 * This method sets and binds values to this activity's instant variables.
	 */
	private void initializeViews() {

		lockCar = (ImageView) findViewById(R.id.lock_car);
		unlockCar = (ImageView) findViewById(R.id.unlock_car);
		trunkCar = (ImageView) findViewById(R.id.trunck_car);
		panicCar = (ImageView) findViewById(R.id.panic_car);
		StartCar = (ImageView) findViewById(R.id.start_car);
		mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		transparentPanel = getLayoutInflater().inflate(R.layout.transparent_root_panel, null);
		mArmStatus = (TextView) transparentPanel.findViewById(R.id.arm_status);
		vehicleName = (TextView) transparentPanel.findViewById(R.id.vehicle_name);
		transparentPanel.setVisibility(View.GONE);
		mCarControls.addView(transparentPanel);

		// Set up a listener to the lock car button
		lockCar.setOnClickListener(this);

		// Set up a listener to the trunck car button
		trunkCar.setOnClickListener(this);

		// Set up a listener to the unlock car button
		unlockCar.setOnClickListener(this);

		// Set up a listener to the panic car button
		panicCar.setOnClickListener(this);

		// Set up a listener to the smart start car button
		StartCar.setOnClickListener(this);

		// Register car flip card view listener to check whether the phone is up side down
		registerListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:

			if (resultCode == Activity.RESULT_OK) {
				// The camera result carries only a thumbnail, found under the "data" extra. If it
				// is missing, imageByte stays null.
				Bitmap thumbnail = (Bitmap) data.getExtras().get("data"); // returns a small thumbnail image (can be
																			// used for icons)
				byte[] imageByte = null;

				if (thumbnail != null)
					try {

						// Convert thumbnail to byte array
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						thumbnail.compress(CompressFormat.PNG, 100, baos);
						imageByte = baos.toByteArray();

					} catch (Exception e1) {
					}

				// Create or open (if it exists) the app's custom database
				Databaseconstants db = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
				SQLiteDatabase writableDb = db.getWritableDatabase();

				// This is to update the added thumbnail image
				String sqlStatement;

				// Rows saved while logged out have a NULL air_id, while logged-in rows carry the
				// current air_id. This condition picks the matching WHERE clause.
				if (!ServerCommunication.isActive()) {
					sqlStatement = "UPDATE car_finder SET image = ? WHERE date = '" + recentDate + "' AND air_id IS NULL";
				} else {
					sqlStatement = "UPDATE car_finder SET image = ? WHERE date = '" + recentDate + "' AND air_id='"
							+ Helper.getInstance(getApplicationContext()).selectdata() + "'";
				}

				try {
					// Compile and execute SQL execute SQL statement by binding values to the parameter
					SQLiteStatement sqlStmt = writableDb.compileStatement(sqlStatement);
					sqlStmt.bindBlob(1, imageByte);
					sqlStmt.execute();

				} catch (SQLException e) {
				} catch (IllegalArgumentException e) {
				}
				writableDb.close();
				db.close();
			}

			break;

		case 4:

			if (resultCode == Activity.RESULT_OK) {

				// The notes text is passed back as the result intent's action string.
				String notes = data.getAction();

				// Create or open (if it exists) the app's custom database
				Databaseconstants db = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
				SQLiteDatabase writableDb = db.getWritableDatabase();

				// This is to update the added notes
				String sqlStatement = "UPDATE car_finder SET notes = ? WHERE date = '" + recentDate + "'";

				try {
					// Compile and execute SQL execute SQL statement by binding values to the parameter
					SQLiteStatement sqlStmt = writableDb.compileStatement(sqlStatement);
					sqlStmt.bindString(1, notes);
					sqlStmt.execute();

				} catch (SQLException e) {
				}
				writableDb.close();
				db.close();
			}

			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Get the address of the user's current location
	 * 
	 * @return an array list object which contain the address
	 */
	private ArrayList<String> getAddress(double latitude, double longitude) {

		String add = "";
		ArrayList<String> street = new ArrayList<String>();

		// google map api to get address from latitude and longitude
		try {

			// The reply must hold a "Placemark" array. Only its first entry's address is used.
			JSONObject jsonObject = new JSONObject(getLocationInfo(latitude, longitude));

			JSONArray ja = (JSONArray) jsonObject.get("Placemark");

			JSONObject obj = (JSONObject) ja.get(0);

			add = obj.getString("address");

			try {

				// The address is split on commas. For example, "A, B, C, D" gives ["A,  B", " C",
				// " D"]. An address with fewer than three commas throws
				// StringIndexOutOfBoundsException, and the method then returns null.
				String temp = add.substring(0, add.indexOf(','));

				add = add.substring(add.indexOf(',') + 1);
				String temp1 = add.substring(0, add.indexOf(','));

				street.add(temp.concat(", " + temp1));

				add = add.substring(add.indexOf(',') + 1);
				temp = add.substring(0, add.indexOf(','));
				street.add(temp);

				temp = add.substring(add.indexOf(',') + 1);
				street.add(temp);

				return street;

			} catch (StringIndexOutOfBoundsException e) {
			}

		} catch (JSONException e) {
		}
		// The method returns null when the JSON is unparsable, the Placemark array is missing, or
		// the address is too short. insertParkingDetail then leaves the address columns unbound.
		return null;
	}

	/**
	 * Gets the address info of a location from the google api
	 * 
	 * @return json response string
	 */
	private String getLocationInfo(double lat, double lng) {

		// Base url and key to the Google reverse GeoCode api
		StringBuilder stringBuilder = new StringBuilder();
		HttpGet httpGet = new HttpGet(
				getString(R.string.geocoding) + "/geo?output=json&oe=utf-8&ll="
						+ lat + "," + lng + "&key=YOUR_API_KEY");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;

		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;

			// The UTF-8 reply is appended one char at a time.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		// A network failure yields an empty string. The JSONObject constructor in getAddress then
		// throws JSONException, and getAddress returns null.
		return (stringBuilder.toString());
	}

	/**
	 * Inserts new parking detail info into the db
	 * 
	 * @param currentAddress
	 *            An array that contain user current location address
	 */
	private long insertParkingDetail(ArrayList<String> currentAddress, Location location) {
		// The method returns -1 when the insert fails or throws. onPostExecute(Long) treats any
		// value above -1 as a saved row.
		long result = -1;

		// Create or open (if it exists) the app's custom database
		Databaseconstants database = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);

		SQLiteDatabase writableDatabase = database.getWritableDatabase();

		try {
			String sqlStatement = "INSERT INTO car_finder" +
					"(latitude," + "longitude," + "date," + "address_line1," + "address_line2,"
					+ "address_line3," + "air_id) " + "VALUES (?,?,?,?,?,?,?);";

			// Compile and execute SQL execute SQL statement by binding values to the parameter
			SQLiteStatement sqlStmt = writableDatabase.compileStatement(sqlStatement);
			sqlStmt.bindDouble(1, location.getLatitude());
			sqlStmt.bindDouble(2, location.getLongitude());

			// Get the saving date and time format from the local server
			SimpleDateFormat saveDateFormat = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext())
					.savingDateFormat());

			// Get the saving current date and time
			Calendar currentDate = Calendar.getInstance();
			String dateNow = saveDateFormat.format(currentDate.getTime());
			// recentDate records the timestamp of the last saved spot. onActivityResult uses it to
			// attach a photo or notes to that same row.
			recentDate = dateNow;
			sqlStmt.bindString(3, dateNow);

			// Array that contain user current location info
			if (currentAddress != null && !currentAddress.isEmpty())
				try {
					sqlStmt.bindString(4, currentAddress.get(0));
					sqlStmt.bindString(5, currentAddress.get(1));
					sqlStmt.bindString(6, currentAddress.get(2));
				} catch (IndexOutOfBoundsException e) {
				}

			// If customer currently being logged into the customer then store the air_id
			if (ServerCommunication.getInstance(getApplicationContext()).isActive())
				sqlStmt.bindString(7, Helper.getInstance(getApplicationContext()).selectdata());

			result = sqlStmt.executeInsert();

		} catch (SQLException e) {
		} catch (IllegalArgumentException e) {
		}

		writableDatabase.close();
		database.close();
		return result;
	}

	Thread alertsThread = new Thread(new Runnable() {

		@Override
		public void run() {
			// Update car(s) info
			Helper.getInstance(getApplicationContext()).updateCarInfo();

			// Number of alerts shown on the alerts tab
			ArrayList<LocateHistoryData> alerts = null;

			try {
				alerts = ServerCommunication.getInstance(getApplicationContext())
						.getAlerts(Helper.getInstance(getApplicationContext()).getAssetIds(), getApplicationContext());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IllegalStateException dbException) {

			}

			if (alerts != null && !alerts.isEmpty()) {

				final int size = alerts.size();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (RootTab.tabHost != null) {
							// Display the number of alerts for the user
							TextView alertsView = (TextView) RootTab.tabHost.getTabWidget().getChildAt(1)
									.findViewById(R.id.alertview);
							alertsView.setText(String.valueOf(size));
							alertsView.setVisibility(View.VISIBLE);

						}
					}
				});
				// Empty the alerts array
				alerts.clear();
			}
		}
	});

	/**
	 * gotLocation may run off the UI thread, so the result is handed to the UI thread before any
	 * dialog is shown. When the location is null, no insert is made and result is -1.
	 */
	public LocationResult locationResult = new LocationResult() {
		long result = -1;

		@Override
		public void gotLocation(Location location) {
			result = -1;
			if (location != null) {

				// Get the address of the user's current location
				ArrayList<String> currentAddress = getAddress(location.getLatitude(), location.getLongitude());

				// Insert parking spot information into the local db
				result = insertParkingDetail(currentAddress, location);
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					onPostExecute(result);
				}
			});
		}
	};

	/** Vehicle name **/
	private TextView vehicleName;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/** Load the home page **/
		setContentView(R.layout.main);

		mode = "";

		// Create respective music objects
		try {
			// API level 8 uses a different click sound file. A SDK string that fails to parse is
			// caught and leaves the player unset.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) == 8)
				clickSoundMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.fob_sound);
			else
				clickSoundMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.fob_sound2);
		} catch (Exception e) {
		}

		// A container layout that contain child views which shows car controls and home alarm panel
		mContainer = (ViewGroup) findViewById(R.id.container);
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		// A layout view that contain car control layout
		mCarControls = (RelativeLayout) findViewById(R.id.car_root_control);

		// App's customized header
		appHeader = (AppHeader) findViewById(R.id.AppHeader);

		// Set header image to the default logo
		appHeader.setImageSource(R.drawable.directed);

		// Enable home tab cars image toggle button
		appHeader.thumbImageEnable(true);

		// Initialize instant member variables
		initializeViews();

		// Get user credential from local storage
		String username = getSharedPreferences("credentials", MODE_PRIVATE).getString("username", "user");

		// Check for internet connection and current user login status
		if (!TextUtils.isEmpty(sessionid) && ViperApplication.sHasNetwork) {

			// If login currently active grant user access to car remote commands
			if (Helper.getInstance(getApplicationContext()).selectflag(username)) {
				// The mode values are "right" for real commands, "nologinc" for demo dialogs, and
				// "wrongauth" for disabled buttons. onClick treats every mode except "nologinc" as
				// the real-command path.
				mode = "right";
				mProgressBar.setVisibility(View.INVISIBLE);
				toggleUI(true);
				transparencyUI(255);
			} else {
				// If login currently not active deny user access to car remote commands
				mProgressBar.setVisibility(View.INVISIBLE);
				toggleUI(false);
				transparencyUI(70);
			}
		} else if (!username.equalsIgnoreCase("user") && ViperApplication.sHasNetwork) {// Check if the user has logged in before

			// Verify the user name and password if the user has logged in before with the local server
			if (Helper.getInstance(getApplicationContext()).selectflag(username)) {
				mode = "wrongauth";
				mProgressBar.setVisibility(View.VISIBLE);
				toggleUI(false);
				transparencyUI(150);
				// A Thread can be started only once. The field is started at most once per
				// activity instance, from onCreate.
				loginThread.start();
			} else {
				// If login currently not active and if the user never been logged in before deny user access to car remote
				// commands
				mProgressBar.setVisibility(View.INVISIBLE);
				toggleUI(false);
				transparencyUI(150);
			}
		} else {
			// Display car remote commands in demo mode in the absence of internet connection
			// We have to give the user to try the car remote commands in spite of being offline
			// and ask the user to register first in order to make the remote buttons functioning
			mode = "nologinc";
			mProgressBar.setVisibility(View.INVISIBLE);
			toggleUI(true);
			transparencyUI(255);
		}
	}

	/**
	 * Handle the down card views from the phone
	 * 
	 * @param position
	 *            position of the view
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final RelativeLayout mCardView = (RelativeLayout) findViewById(R.id.RelativeLayout);
		// The rotation pivots around the card's centre. For example, a 480 by 320 card turns
		// around (240, 160).
		final float centerX = mCardView.getWidth() / 2.0f;
		final float centerY = mCardView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 0.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mCardView.startAnimation(rotation);
	}

	/**
	 * Shows an error toast after a failed login attempt and re-enables the car remote buttons
	 * 
	 * @param isJsonException
	 *            whether the failure was caused by a bad server response
	 */
	private void handleException(final boolean isJsonException) {

		String message;
		if (isJsonException)
			message = String.format(getString(R.string.bad_error_code), 31);
		else
			message = getString(R.string.offline_message);

		final String s = message;

		runOnUiThread(new Runnable() {

			public void run() {
				Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
				toggleClickable(true);
				toggleUI(true);
			}
		});
	}

	/**
	 * Validates user login credential
	 * 
	 * @throws ClientProtocolException
	 * @throws IllegalArgumentException
	 * @throws JSONException
	 * @throws IOException
	 */
	private void ModifyUILogin() throws ClientProtocolException, IllegalArgumentException, JSONException, IOException {

		// Check for internet connection
		if (ViperApplication.sHasNetwork) {

			// Get login session id
			sessionid = login();

			// If session id is empty means session id doesn't exist
			if (TextUtils.isEmpty(sessionid)) {

				isregistered = false;
				String username = getSharedPreferences("credentials", MODE_PRIVATE).getString("username", "user");

				// Without a stored user name or an internet connection the car remote
				// commands are shown disabled
				if (!ViperApplication.sHasNetwork || username.equalsIgnoreCase("user")) {
					mode = "wrongauth";
					runOnUiThread(new Runnable() {

						public void run() {
							mProgressBar.setVisibility(View.INVISIBLE);
							lockCar.setClickable(false);
							trunkCar.setClickable(false);
							unlockCar.setClickable(false);
							panicCar.setClickable(false);
							StartCar.setClickable(false);

							// Add transparency to the car remote buttons
							StartCar.setAlpha(70);
							lockCar.setAlpha(70);
							trunkCar.setAlpha(70);
							unlockCar.setAlpha(70);
							panicCar.setAlpha(70);
						}
					});
				} else {
					// We have to show car remote commands in enabled mode; while the
					// customer has to register in order for him to enable car remote commands
					mode = "nologinc";

					runOnUiThread(new Runnable() {

						public void run() {
							mProgressBar.setVisibility(View.INVISIBLE);
							lockCar.setClickable(true);
							trunkCar.setClickable(true);
							unlockCar.setClickable(true);
							panicCar.setClickable(true);
							StartCar.setClickable(true);
							lockCar.setAlpha(255);
							trunkCar.setAlpha(255);
							unlockCar.setAlpha(255);
							panicCar.setAlpha(255);
							StartCar.setAlpha(255);

							// reset the shown flag
							if (getSharedPreferences("credentials", Context.MODE_PRIVATE).getString("flagshow", "show") != "shown") {
								SharedPreferences.Editor edit = getSharedPreferences("credentials", Context.MODE_PRIVATE).edit();
								edit.putString("flagshow", "shown");
								edit.commit();
							}

						}
					});

				}

			} else {

				// Login successfully done set flag to true
				isregistered = true;

				if (AppUtils.getAppUtilsObject().getDeviceListAndPlan(this)) {

					// Start updating the number of the user's car(s) alerts
					alertsThread.start();
				}

				mode = "right";

				// Since Login has been done successfully; there is active login and
				// The user can have a full access to the car remote commands
				runOnUiThread(new Runnable() {

					public void run() {

						mProgressBar.setVisibility(View.INVISIBLE);

						lockCar.setClickable(true);
						trunkCar.setClickable(true);
						unlockCar.setClickable(true);
						panicCar.setClickable(true);
						StartCar.setClickable(true);

						lockCar.setAlpha(255);
						trunkCar.setAlpha(255);
						unlockCar.setAlpha(255);
						panicCar.setAlpha(255);
						StartCar.setAlpha(255);

						loginSetUp();

						toggleUI(true);

					}
				});
			}

		} else {// Display last stored information
			sDialogMessage = getString(R.string.offline_message);

			try {
				showDialog(0);
			} catch (BadTokenException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * System login request.
	 * 
	 * @return a string containing a system session id for controlling the remote commands.
	 */
	String login() {

		String sessionId = null;

		// Get user credential from local storage
		SharedPreferences prefs = getSharedPreferences("credentials", Context.MODE_PRIVATE);
		String usern = prefs.getString("username", null);
		String password = prefs.getString("pwd", null);

		// Get user credential from local storage
		if (usern != null && password != null) {

			// Create an instance of the Server communication class
			ServerCommunication serverCommunication = ServerCommunication.getInstance(getApplicationContext());

			// login returns a String session id on success, or an Integer error code otherwise.
			Object returnedValue = serverCommunication.login(usern, password);
			if (returnedValue instanceof String) {
				// Successful login, we have a session id to use for the commands.
				sessionId = (String) returnedValue;

			} else {// Failed login, we have a error code.
				sDialogTitle = null;
				sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(getApplicationContext(),
						(Integer) returnedValue, null);
				// A failed login broadcasts a logged-out action so other components can react. The
				// method then returns null.
				AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.ACTION_LOGGED_OUT");

				runOnUiThread(new Runnable() {
					public void run() {

						try {
							showDialog(0);
						} catch (BadTokenException e) {
						}
					}
				});
			}
		} else {

			runOnUiThread(new Runnable() {
				public void run() {

					// Begin to show the arrow only when the person has not used the app yet.
					if (getSharedPreferences("credentials", Context.MODE_PRIVATE).getString("flagshow", "show") != "shown") {
						try {
							SharedPreferences.Editor edit = getSharedPreferences("credentials", Context.MODE_PRIVATE).edit();
							edit.putString("flagshow", "shown");
							edit.commit();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		return sessionId;
	}

	/**
	 * Sends commands to the vehicle.
	 * 
	 * @param commandType
	 *            the command type whether Lock, Unlock or SmartStart.
	 * 
	 * @throws ClientProtocolException
	 * @throws JSONException
	 * @throws IOException
	 * 
	 * @see ServerCommunication.sendDeviceCommand()
	 */
	private void sendCommand(String commandType) throws ClientProtocolException, JSONException, IOException {
		try {
			// Validate asyncTask
			if (sendCommand != null && !sendCommand.isCancelled()) {

				// Retrieve selected deviceId from local storage
				String deviceId = Helper.getInstance(getApplicationContext()).getSelectedDevice(2);

				// Submit commands to the server
				responseSummary = ServerCommunication.getInstance(getApplicationContext()).sendDeviceCommand(deviceId,
						commandType);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submit commands to the vehicle.
	 * 
	 * @param command
	 *            the command to be sent to the vehicle.
	 * 
	 * @return a command response summary from the server.
	 * 
	 * @see sendCommand(String command)
	 */
	ResponseSummary submitCommand(String command) {

		try {
			// Send commands to the car with a givenType
			sendCommand(command);

		} catch (ClientProtocolException e) {

			handlingNetworkChangeException(false);
			e.printStackTrace();

		} catch (JSONException e) {

			handlingNetworkChangeException(true);
			e.printStackTrace();

		} catch (IOException e) {

			handlingNetworkChangeException(false);
			e.printStackTrace();
		}

		// The method returns the field rather than a local value. handlingNetworkChangeException
		// sets the field to null after a failure.
		return responseSummary;
	}

	/**
	 * Resets the command status views and shows an error dialog after a failed command
	 * 
	 * @param isJsonException
	 *            whether the failure was caused by a bad server response
	 */
	private void handlingNetworkChangeException(final boolean isJsonException) {

		if (isJsonException)
			sDialogMessage = String.format(getString(R.string.bad_error_code), 31);
		else
			sDialogMessage = getString(R.string.offline_message);

		responseSummary = null;
		runOnUiThread(new Runnable() {

			public void run() {
				toggleUI(true);
				mProgressBar.setVisibility(View.INVISIBLE);
				PopDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_hide);

				if (statusLayout != null) {
					statusLayout.setAnimation(PopDown);
					statusLayout.setVisibility(View.GONE);
				}
				if (transparentPanel != null && transparentPanel.getVisibility() == View.VISIBLE)
					transparentPanel.setVisibility(View.GONE);
				try {
					showDialog(0);

				} catch (BadTokenException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Stop the music controls sound when the user presses the back button while the animation of the car remote
	 * controls altering one to another but the music never been effected
	 * 
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			try {

				// If it's playing then stop the clicking sound of the car remote commands
				if (clickSoundMediaPlayer != null && clickSoundMediaPlayer.isPlaying()) {
					clickSoundMediaPlayer.reset();
				}

				// If it's playing then stop the panic sound of the car remote commands
				if (panicMediaPlayer != null && panicMediaPlayer.isPlaying()) {
					panicMediaPlayer.reset();
				}

				// If it's playing then stop the smartstart sound of the car remote commands
				if (smartStartMediaPlayer != null && smartStartMediaPlayer.isPlaying()) {
					smartStartMediaPlayer.reset();
				}
			} catch (Exception e) {
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {

		// If the application goes to the background (home button clicked)
		// then recreate the music objects so that we can use it for the HomeTab
		// click music
		try {
			if (Integer.parseInt(android.os.Build.VERSION.SDK) == 8)
				clickSoundMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.fob_sound);
			else
				clickSoundMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.fob_sound2);

		} catch (Exception e) {

		}

		/** Create Home Alarm controls instant only one time and add it to the home alarm container **/
		if (mHomeAlarmControls == null) {
			// The home alarm view comes from HomeControls.getInstance and is attached only when
			// the static field is null. It is removed from any previous parent first because a
			// view may have only one parent.
			mHomeAlarmControls = HomeControls.getInstance(getApplicationContext());
			mHomeAlarmControls.setActivity(this);
			if (mHomeAlarmControls.getParent() != null)
				((ViewGroup) mHomeAlarmControls.getParent()).removeView(mHomeAlarmControls);
			mContainer.removeView(mHomeAlarmControls);
			mHomeAlarmControls.resetFlag = true;
			mContainer.addView(mHomeAlarmControls);
			mHomeAlarmControls.setVisibility(View.GONE);
		}

		/***
		 * Toggle "isClicked" when the home alarm controls were reset, unless the home tab was clicked
		 **/
		if (mHomeAlarmControls != null && mHomeAlarmControls.resetFlag && !TabHost.HomeTapClicked)
			isClicked = !isClicked;

		// A tap on the home tab always brings back the car side and consumes the HomeTapClicked
		// flag.
		if (TabHost.HomeTapClicked && mHomeAlarmControls != null) {
			isClicked = true;
			TabHost.HomeTapClicked = false;

			mCarControls.setVisibility(View.VISIBLE);
			mHomeAlarmControls.setVisibility(View.GONE);
		}

		// Check user specified the card car motion preference
		boolean isCarMotion = getSharedPreferences("credentials", Context.MODE_PRIVATE).getBoolean(
				"homeCarMotion", true);

		// If we are not coming from cartab or HomeAlarm then register the phone sensor listener
		// so that we can use it for the car and home flip view
		if (isCarMotion && mFliped && !fromCarTab && !fromHomeAlarm) {

			// mFliped is set in onPause, so this branch re-registers the sensor after returning to
			// the activity.
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			// Registers an orientation sensor listener to monitor when the phone is flipped up
			// Getting and configure Sensor service for orientation changes
			registerSensor();
		}

		// If it has not been fliped and we have not come from CarTab or HomeAlarm then set-up Home page
		if (isCarMotion && !mFliped && !fromCarTab && !fromHomeAlarm) {
			// Getting and configure Sensor service for orientation changes
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			// Registers an orientation sensor listener to monitor when the phone is flipped up
			registerSensor();
			mHomeAlarmControls.setActivity(this);
			if (mHomeAlarmControls.getParent() != null)
				((ViewGroup) mHomeAlarmControls.getParent()).removeView(mHomeAlarmControls);
			mContainer.removeView(mHomeAlarmControls);
			mHomeAlarmControls.resetFlag = true;
			mContainer.addView(mHomeAlarmControls);
			mHomeAlarmControls.setVisibility(View.GONE);
		}

		if (fromCarTab) {

			// Show the duplicate car tab view
			RelativeLayout dublicateCarTabView = (RelativeLayout) findViewById(R.id.RelativeLayout02);
			dublicateCarTabView.setVisibility(View.VISIBLE);

			carlist = (ListView) findViewById(R.id.ListView01);

			howtobuy = (Button) findViewById(R.id.Button02);
			selectBrand = (Button) findViewById(R.id.selectBrand);

			if (CarTab.deviceListAdapater != null) {
				carlist.setAdapter(CarTab.deviceListAdapater);
			}

			// top section
			appHeader.setHeaderText("My Vehicles");
			appHeader.changeHeaderVisibility(true);

			if (ServerCommunication.isActive()) {
				howtobuy.setVisibility(View.GONE);
				selectBrand.setVisibility(View.GONE);
				carlist.setVisibility(View.VISIBLE);
			} else {

				// Show how to buy and choose brand button at down section listview
				howtobuy.setVisibility(View.VISIBLE);
				selectBrand.setVisibility(View.VISIBLE);
				carlist.setVisibility(View.GONE);
			}

			isClicked = false;
			// The car tab view is shown by turning the card. DisplayNextView then clears
			// fromCarTab.
			applyRotation(1, 0.0f, 90.0f);
			mHomeAlarmControls.setVisibility(View.GONE);
			mCarControls.setVisibility(View.GONE);

			RootTab.tabHost.getTabWidget().focusCurrentTabWithoutModifyingCurrentTab(2, 0);
		} else if (fromHomeAlarm) {

			isClicked = true;
			appHeader.resetThumbImage();
			mHomeAlarmControls.setVisibility(View.VISIBLE);
			applyRotation(-1, 0.0f, -90.0f);
		}

		// Without a session, the header shows the demo brand logo stored in preferences.
		if (TextUtils.isEmpty(sessionid)) {

			String brand = getSharedPreferences("demomode", MODE_PRIVATE).getString("carbrand", "nobrand");
			setLogo(brand);
		}

		super.onResume();
	}

	/**
	 * Register phone sensor for card flipping
	 */
	private void registerSensor() {
		if (sensorManager != null)
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Un-Register phone sensor
	 */
	private void unRegisterSensor() {

		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {

		float y_value = event.values[1];
		// Orientation values[1] is the pitch in degrees. A reading between -175 and -150 means the
		// phone is face down. isFlipped must be true for the card to turn, so one face-down hold
		// turns it only once.
		if (y_value < -150 && y_value > -175 && isFlipped) {
			mFliped = false;
			// The listener is removed during the animation. SwapViews or DisplayNextView registers
			// it again when the second half of the turn finishes.
			unRegisterSensor();

			// isClicked true means the car controls are showing. Position 1 turns toward the home
			// alarm, and -1 turns back to the car controls.
			if (isClicked) {
				applyRotation(1, 0, 90);
			} else {
				applyRotation(-1, 0, -90);
			}
			isClicked = !isClicked;
			isFlipped = false;
		}

		// Re-arms the flip only after the phone is brought back near upright, between -50 and 0
		// degrees. Without this step, every sensor event while the phone stays face down would
		// flip the card again.
		if (y_value < 0 && y_value > -50 && !isFlipped) {
			isFlipped = true;
		}
	}

	@Override
	protected void onPause() {
		// onPause clears the navigation flags so the next onResume starts from the car side.
		// isClicked is reset to true to match.
		mFliped = true;
		focusHomeTab = false;
		fromHomeAlarm = false;
		fromCarTab = false;
		isClicked = true;
		// Un-Register phone sensor
		unRegisterSensor();

		// If it's playing then stop the clicking sound of the car remote commands
		try {
			if (clickSoundMediaPlayer != null && clickSoundMediaPlayer.isPlaying()) {
				clickSoundMediaPlayer.reset();
			}

			// If it's playing then stop the panic sound of the car remote commands
			if (panicMediaPlayer != null && panicMediaPlayer.isPlaying()) {
				panicMediaPlayer.reset();
			}

			// If it's playing then stop the smartstart sound of the car remote commands
			if (smartStartMediaPlayer != null && smartStartMediaPlayer.isPlaying()) {
				smartStartMediaPlayer.reset();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cancel asyncTask
		if (isFinishing()) {
			// The running command is cancelled only when the activity is finishing, not on an
			// ordinary pause.
			if (sendCommand != null && sendCommand.getStatus() == AsyncTask.Status.RUNNING) {
				sendCommand.cancel(true);
				sendCommand = null;
			}

			// Clearing sGlobalInstance lets the next activity build a fresh home alarm instance.
			HomeControls.sGlobalInstance = null;
		}

		super.onPause();
	}

	/**
	 * A onClick event listener for the car remote buttons
	 * 
	 * @param view
	 *            a clicked button view
	 */
	public void onClick(View view) {
		// Check for internet connection, except in the offline demo mode
		if (!mode.equalsIgnoreCase("nologinc") && !AppUtils.checkNetworkStatus(this)) {
			return;
		}

		int id = view.getId();

		// Make the clicked button to play a clicking sound
		if (clickSoundMediaPlayer != null)
			clickSoundMediaPlayer.start();

		// In "nologinc" mode the buttons only show demo messages and sounds, except the lock
		// button, which can still save a parking spot. In "right" mode they send real commands.
		if (mode.equalsIgnoreCase("nologinc")) {

			// Show demo messages if the user clicks car remote commands without registering
			switch (id) {
			case R.id.lock_car:

				boolean isCarFinder = getSharedPreferences("carFinder", Context.MODE_PRIVATE).getBoolean("isCarFinder",
						true);

				// With car finder on, the demo lock saves a location and returns early, so the
				// demo lock messages are never shown.
				if (isCarFinder) {

					progressDialog = ProgressDialog.show(HomeTab.this, "", "Retrieving Location. Please wait...", true);

					// Find the user current location
					MyLocation myLocation = new MyLocation();
					boolean fixRequested = myLocation.getLocation(getApplicationContext(), locationResult);

					if (!fixRequested) {
						progressDialog.dismiss();

						if (ServerCommunication.isActive()) {
							sDialogMessage = getString(R.string.lock_success_smartpark_on_error);
						} else {
							sDialogMessage = "Please Turn on Location's Wireless network.";
						}

						try {
							showDialog(0);
						} catch (BadTokenException e) {
							e.printStackTrace();
						}

					}

					// Make sure default preference is set to none when
					// lock car button is clicked
					SharedPreferences.Editor editor = getSharedPreferences("parkingUtil", MODE_PRIVATE)
							.edit();

					// The "setmeter" preference is cleared on every car finder lock.
					editor.putString("setmeter", null);
					editor.commit();
					return;
				}
				// The counter picks the messages in a cycle. For example, the 4th click gives
				// count 3, and 3 % 3 selects the first message again.
				sDialogMessage = lockDemoDialoge[lockDialogDemoCount++ % 3];
				break;

			case R.id.unlock_car:

				if (panicMediaPlayer != null && panicMediaPlayer.isPlaying()) {
					panicMediaPlayer.stop();
					panicMediaPlayer.reset();
				}
				sDialogMessage = unlockDemoDialoge[unLockDialogDemoCount++ % 3];
				break;

			case R.id.trunck_car:
				sDialogMessage = trunkDemoDialoge[trunkDialogDemoCount++ % 3];
				break;

			case R.id.panic_car:

				sDialogMessage = panicDemoDialoge;

				if (panicMediaPlayer != null && panicMediaPlayer.isPlaying()) {
					panicMediaPlayer.stop();
					panicMediaPlayer.reset();
					// An empty message suppresses the dialog check below, so stopping the panic
					// sound shows nothing.
					sDialogMessage = "";
				} else {

					// Each panic press when nothing is playing creates a new looping player.
					// Unlock or a second panic press stops it.
					panicMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sixtone);
					panicMediaPlayer.start();
					panicMediaPlayer.setLooping(true);
				}

				break;

			case R.id.start_car:

				if (smartStartMediaPlayer != null && smartStartMediaPlayer.isPlaying()) {
					if (smartStartMediaPlayer.getDuration() == 24764) {
						smartStartMediaPlayer.stop();
						smartStartMediaPlayer.reset();
					}
				} else {
					smartStartMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.enginestart);
					smartStartMediaPlayer.start();
				}

				sDialogMessage = smartstartDemoDialoge[smartstartDialogDemoCount++ % 3];
				break;

			default:
				break;
			}
			sDialogTitle = "";

			if (!TextUtils.isEmpty(sDialogMessage)) {
				showDialog(0);
			}

		} else {

			// Get sending car command
			String sendingCarCommand = getString(R.string.sending_car_command);

			// Get vehicle name
			String carName = Helper.getInstance(getApplicationContext()).getSelectedDevice(3);

			// set a vehicle name view and display car name
			vehicleName.setText(carName + ":");

			// vehicle name
			sDialogTitle = carName;

			switch (id) {

			case R.id.lock_car:

				sendCommand = new SendCarCommand();
				sendCommand.execute(ARM_COMMAND);
				sDialogMessage = getString(R.string.lock_success_smartpark_off);
				mArmStatus.setText(String.format(sendingCarCommand, getString(R.string.lock_command)));
				break;

			case R.id.unlock_car:

				sendCommand = new SendCarCommand();
				sendCommand.execute(DISARM_COMMAND);
				sDialogMessage = getString(R.string.unlock_success);
				mArmStatus.setText(String.format(sendingCarCommand, getString(R.string.unlock_command)));
				break;

			case R.id.trunck_car:

				sDialogMessage = getString(R.string.trunk_confirmation);
				// showDialog(1) asks for confirmation. The message is then replaced by the success
				// text, which doAction leaves in place when the command is actually sent.
				showDialog(1);
				sDialogMessage = getString(R.string.trunk_success);
				mArmStatus.setText(String.format(sendingCarCommand, getString(R.string.trunk_command)));
				break;

			case R.id.panic_car:

				sDialogMessage = getString(R.string.panic_confirmation);
				showDialog(1);
				sDialogMessage = getString(R.string.panic_success);
				mArmStatus.setText(String.format(sendingCarCommand, getString(R.string.panic_command)));
				break;

			case R.id.start_car:

				sendCommand = new SendCarCommand();
				sendCommand.execute(REMOTE_COMMAND);
				sDialogMessage = getString(R.string.smartstart_success);
				mArmStatus.setText(String.format(sendingCarCommand, getString(R.string.start_command)));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Used to close all the car remote button click listeners
	 * 
	 * @param flag
	 *            boolean value showing whether to clicked or not
	 */
	private void toggleUI(boolean flag) {
		lockCar.setEnabled(flag);
		unlockCar.setEnabled(flag);
		panicCar.setEnabled(flag);
		StartCar.setEnabled(flag);
		trunkCar.setEnabled(flag);
	}

	/**
	 * Used to change the appearance of the car remote controls buttons
	 * 
	 * @param alphaValue
	 *            integer value indicating the transparency rate. 255 is the maximum value; 0 is the minimum
	 */
	private void transparencyUI(int alphaValue) {
		StartCar.setAlpha(alphaValue);
		lockCar.setAlpha(alphaValue);
		trunkCar.setAlpha(alphaValue);
		unlockCar.setAlpha(alphaValue);
		panicCar.setAlpha(alphaValue);
	}

	/**
	 * Used to disable car remote button click listeners
	 * 
	 * @param flag
	 *            flag to set
	 */
	private void toggleClickable(boolean flag) {
		lockCar.setClickable(flag);
		trunkCar.setClickable(flag);
		unlockCar.setClickable(flag);
		panicCar.setClickable(flag);
		StartCar.setClickable(flag);
	}

	/**
	 * Used to determine which remote command the user wants send to the server after triggering the remote
	 * 
	 * @param clickedButton
	 *            selected dialog button
	 */
	@Override
	public void doAction(String clickedButton) {

		// If it is a trunk command
		if (mArmStatus.getText().toString().contains("Trunk")) {
			// The command is chosen from the status text set in onClick. A trunk_command string
			// without "Trunk" in it would send a panic command instead.
			sendCommand = new SendCarCommand();
			sendCommand.execute(TRUNK_COMMAND);
			sDialogMessage = getString(R.string.trunk_success);
		}
		else // It is a panic command
		{
			sendCommand = new SendCarCommand();
			sendCommand.execute(PANIC_COMMAND);
			sDialogMessage = getString(R.string.panic_success);
		}
	}

	/**
	 * Runs after user successfully login into the system and set-up the logo of the car brand
	 */
	@Override
	protected void loginSetUp() {
		// If active Logo is displayed so the user can access the service
		if (ServerCommunication.isActive()) {
			mode = "right";
			appHeader.setThumbImage();
			try {
				// Get selected car brand
				for (Cars car : ViperApplication.cars) {
					// A car whose flag is the string "true" is the selected car. Its brand picks
					// the logo.
					if (car.flag.equals("true")) {
						setLogo(car.brand);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {
			mode = "nologinc";
			appHeader.resetThumbImage();
			// Get the default demo car brand from the pref
			String brand = getSharedPreferences("demomode", MODE_PRIVATE).getString("carbrand", "nobrand");
			setLogo(brand);
		}

		// Enable motion buttons and and make them 100% opaque
		toggleClickable(true);
		transparencyUI(255);
		toggleUI(true);

	}

	/**
	 * An Implementation that notify the app whether a new vehicle was selected by the user
	 * **/
	@Override
	protected void notifyCars() {

		// Get the selected vehicle car brand
		for (Cars car : ViperApplication.cars) {
			if (car.flag.equals("true")) {
				setLogo(car.brand);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**************************************************************************************************************************************
	 * Utility method used for setting the header logo according to the current vehicle brand type
	 * @param brand
	 *            the vehicle brand
	 *************************************************************************************************************************************/
	public void setLogo(String brand) {

		// Brand names are matched case-insensitively. Any other name falls back to the default
		// logo, and brand must not be null.
		if (brand.equalsIgnoreCase("Astrostart"))
			appHeader.setImageSource(R.drawable.astrostart);
		else if (brand.equalsIgnoreCase("Automate"))
			appHeader.setImageSource(R.drawable.automate);
		else if (brand.equalsIgnoreCase("Autostart"))
			appHeader.setImageSource(R.drawable.autostart);
		else if (brand.equalsIgnoreCase("Clifford"))
			appHeader.setImageSource(R.drawable.clifford);
		else if (brand.equalsIgnoreCase("Python"))
			appHeader.setImageSource(R.drawable.phython);
		else if (brand.equalsIgnoreCase("PolarStart"))
			appHeader.setImageSource(R.drawable.polarstart);
		else if (brand.equalsIgnoreCase("Nordic Start"))
			appHeader.setImageSource(R.drawable.nordic);
		else if (brand.equalsIgnoreCase("Command Start"))
			appHeader.setImageSource(R.drawable.commandstart);
		else if (brand.equalsIgnoreCase("Orbit"))
			appHeader.setImageSource(R.drawable.orbit);
		else if (brand.equalsIgnoreCase("Premier Defense"))
			appHeader.setImageSource(R.drawable.premierdefense);
		else if (brand.equalsIgnoreCase("Xtreme"))
			appHeader.setImageSource(R.drawable.xtreme);
		else if (brand.equalsIgnoreCase("prostart"))
			appHeader.setImageSource(R.drawable.prostart);
		else
			appHeader.setImageSource(R.drawable.directed);

	}

	/******************************************************************************************************************************************
	 * A class for a demo car rotation between the home page and home alarm.
	 *****************************************************************************************************************************************/
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {

			// The branches are checked in this order. focusHomeTab is set only by the fromCarTab
			// branch, so the turn that follows the car-tab turn lands on tab 0 instead of
			// repeating the car-tab setup.
			if (focusHomeTab) {
				focusHomeTab = false;
				RootTab.tabHost.getTabWidget().focusCurrentTabWithoutModifyingCurrentTab(0, 4);
				registerSensor();

			} else if (fromCarTab) {

				appHeader.setHeaderText("");
				appHeader.changeHeaderVisibility(false);

				RootTab.tabHost.getTabWidget().focusCurrentTabWithoutModifyingCurrentTab(4, 2);
				fromCarTab = false;
				focusHomeTab = true;
				if (carlist != null)
					carlist.setVisibility(View.GONE);

				howtobuy.setVisibility(View.GONE);
				selectBrand.setVisibility(View.GONE);

				registerSensor();

			} else if (fromHomeAlarm) {
				fromHomeAlarm = false;
				RootTab.tabHost.getTabWidget().focusCurrentTabWithoutModifyingCurrentTab(0, 4);

			} else {

				if (isClicked) {
					mHomeAlarmControls.setVisibility(View.GONE);
					appHeader.setThumbImage();
					RootTab.tabHost.getTabWidget().focusCurrentTabWithoutModifyingCurrentTab(0, 4);

				} else {

					mHomeAlarmControls.setVisibility(View.VISIBLE);

					appHeader.resetThumbImage();
					RootTab.tabHost.getTabWidget().focusCurrentTabWithoutModifyingCurrentTab(4, 0);

				}
			}

			// When the alarm side is up, only the fifth tab is marked selected. The tab widget
			// must have at least five children here.
			if (!isClicked) {
				RootTab.tabHost.getTabWidget().getChildAt(0).setSelected(false);
				RootTab.tabHost.getTabWidget().getChildAt(1).setSelected(false);
				RootTab.tabHost.getTabWidget().getChildAt(2).setSelected(false);
				RootTab.tabHost.getTabWidget().getChildAt(3).setSelected(false);
				// Select the fifth tab
				RootTab.tabHost.getTabWidget().getChildAt(4).setSelected(true);
			}

			// The first half of the turn ends edge-on at ±90 degrees. Posting SwapViews swaps the
			// visible panel and then runs the second half from ±90 back to 0.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/******************************************************************************************************************************************
	 * A class that run animation task to the appropriate views; when the phone being upside down.
	 *****************************************************************************************************************************************/
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final RelativeLayout mCardView = (RelativeLayout) findViewById(R.id.RelativeLayout);
			final float centerX = mCardView.getWidth() / 2.0f;
			final float centerY = mCardView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// A non-negative position means the turn started from the car controls, so the home
			// alarm panel is shown. Any negative position restores the car controls.
			if (mPosition > -1) {
				// Home Alarm page
				mCarControls.setVisibility(View.GONE);

				// Show home logo
				appHeader.resetThumbImage();

				mHomeAlarmControls.setVisibility(View.VISIBLE);
				// The second half of the turn starts edge-on at ±90 degrees and ends flat at 0. It
				// uses a deceleration curve to mirror the accelerated first half.
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);

			} else {
				// Hide home logo
				appHeader.setThumbImage();

				mHomeAlarmControls.setVisibility(View.GONE);
				mCarControls.setVisibility(View.VISIBLE);
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mCardView.startAnimation(rotation);
			// The sensor is registered again only after the full turn, so no flip can start
			// mid-animation.
			registerSensor();
		}
	}

	/****************************************************************************************************************************
	 * A class to handle automatic sending car remote commands
	 ****************************************************************************************************************************/
	private class SendCarCommand extends AsyncTask<String, Void, ResponseSummary> {

		private String command;

		@Override
		protected void onPreExecute() {

			// The status panel is shown and the buttons are disabled before the request starts.
			// This stops a second command from being sent while one is in flight.
			transparentPanel.setVisibility(View.VISIBLE);
			statusLayout = (RelativeLayout) transparentPanel.findViewById(R.id.RelativeLayout01);
			popUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_show);
			statusLayout.setAnimation(popUp);
			statusLayout.setVisibility(View.VISIBLE);

			// Prevent multiple input
			toggleUI(false);
			super.onPreExecute();
		}

		@Override
		protected ResponseSummary doInBackground(String... params) {

			// Command to perform
			command = params[0];

			// server response to the sent command
			ResponseSummary message = submitCommand(command);

			// Returning null after cancellation keeps onPostExecute from touching views of a
			// finishing activity.
			return (isCancelled()) ? null : message;
		}

		@Override
		protected void onPostExecute(ResponseSummary result) {

			// A cancelled task, or one whose command failed with an exception, returns null. In
			// that case the UI is left to the reset done in handlingNetworkChangeException.
			if (!isCancelled() && result != null) {

				PopDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_hide);
				statusLayout.setAnimation(PopDown);
				statusLayout.setVisibility(View.GONE);

				// save parking location of the vehicle
				if (command.equals(ARM_COMMAND) && result.mStatusCode == 0
						&& getSharedPreferences("carFinder", Context.MODE_PRIVATE).getBoolean("isCarFinder", true)) {

					// Find the user current location
					MyLocation myLocation = new MyLocation();
					// A lock with status code 0 saves the parking spot when car finder is on. In
					// that case the lock result dialog is replaced by the one shown from
					// onPostExecute(Long).
					boolean fixRequested = myLocation.getLocation(getApplicationContext(), locationResult);

					if (!fixRequested) {

						if (ServerCommunication.isActive()) {
							sDialogMessage = getString(R.string.lock_success_smartpark_on_error);
						} else {
							sDialogMessage = "Please Turn on Location's Wireless network.";
						}

						try {
							showDialog(0);
						} catch (BadTokenException e) {
							e.printStackTrace();
						}

					}

				} else if (!isCancelled()) {

					try {
						showCustomDialog(result.mStatusCode, vehicleName.getText().toString());
					} catch (BadTokenException e) {
						e.printStackTrace();
					}
				}

				transparentPanel.setVisibility(View.GONE);

				// reset all controls
				toggleUI(true);

				super.onPostExecute(result);
			}
		}
	}

	private void onPostExecute(Long id) {

		// The progress dialog only exists on the demo lock path. On the logged-in lock path it may
		// be null or already dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Check whether an error has occurred or not
		if (id > -1L) {
			// reset save instances
			CarFinderHome.sNotes = null;
			CarFinderHome.sThumbnail = null;

			if (ServerCommunication.isActive()) {

				sDialogTitle = vehicleName.getText().toString();
				sDialogMessage = String.format(getString(R.string.lock_success_smartpark_on_success));

				try {
					showDialog(13);
				} catch (BadTokenException e) {
					e.printStackTrace();
				}

			} else {

				sDialogMessage = "Saving parking spot to memory.";
				try {
					showDialog(13);
				} catch (BadTokenException e) {
					e.printStackTrace();
				}

			}
		} else {

			if (ServerCommunication.isActive()) {
				sDialogMessage = getString(R.string.lock_success_smartpark_on_error);
			} else {
				sDialogMessage = "Please Turn on Location's Wireless network.";
			}
			try {
				showDialog(0);
			} catch (BadTokenException e) {
				e.printStackTrace();
			}
		}

	}
}
