/*
 * Utility singleton for the app's shared chores: reading and writing unit and alert-time
 * preferences in the "credentials" SharedPreferences file, and swapping screens inside the four
 * tab activity groups. It also updates car flags in SQLite, builds a dealer URL from the GPS
 * location and loads each car's plan from ServerCommunication. It maps server error codes to
 * localized messages and converts and compares server times written as "yyyy-MM-dd HH:mm:ss" in
 * GMT-8. Most methods read the static ViperApplication.sAppContext and ViperApplication.cars, so
 * the application must set those first. Callers get the single instance through
 * getAppUtilsObject(), and destroyAppUtils() drops it.
 */
package com.norlera.android.lafontaine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.norlera.android.lafontaine.DealerBuy;
import com.norlera.android.lafontaine.LocateHistoryMap;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.modelclass.Cars;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AppUtils {
	
	/**
	 * Screen density factor; it is 1 until some other code assigns it.
	 */
	public static double density = 1;
	/**
	 * Selector values for replaceActivity: MORE_GROUP 0, TRACK_GROUP 1, CAR_GROUP 2, ALERT_GROUP
	 * 3, one for each tab activity group.
	 */
	public final static int ALERT_GROUP = 3;
	public final static int TRACK_GROUP = 1;
	public final static int MORE_GROUP = 0;
	public static final int CAR_GROUP = 2;
	/**
	 * Must be set before getPostalCode is called, because that method builds its Geocoder from
	 * this activity.
	 */
	public static Activity sRootActivityContext;
	public boolean showConfirmation = true;
	public static AppUtils appUtilsObject;

	/**
	 * Private, so getAppUtilsObject() is the only way to get an instance.
	 */
	private AppUtils(){
		
	}
	
	/**
	 * Lazy creation with no locking; two threads calling this at the same moment could each build
	 * an instance.
	 */
	public static AppUtils getAppUtilsObject(){
		if(appUtilsObject == null){
			appUtilsObject = new AppUtils();
		}
		return appUtilsObject;
	}
	
	/**
	 * Clears the singleton, so the next getAppUtilsObject() builds a new object with
	 * showConfirmation back at true.
	 */
	public static void destroyAppUtils(){
		appUtilsObject = null;
	}
	
	/**
	 * The result comes from ViperApplication.sHasNetwork alone; the context argument is not read.
	 * When offline, the toast is shown only if the application context exists, but false is
	 * returned either way.
	 */
	public static boolean checkNetworkStatus(Context context) {
		if (!ViperApplication.sHasNetwork) {
			if (ViperApplication.sAppContext != null) {
				Toast.makeText(ViperApplication.sAppContext, 
						ViperApplication.sAppContext.getString(R.string.offline_message), Toast.LENGTH_LONG).show();
			}
			return false;
		}
		return true;
	}
	/**
	 * commit() writes synchronously, so getUnitsPref sees the new value right away.
	 */
	public void writeUnitsPref(String unit) {
		SharedPreferences.Editor unitsSharedPref = ViperApplication.sAppContext.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit();
		unitsSharedPref.putString("units", unit);
		unitsSharedPref.commit();
	}
	
	public String getUnitsPref(int unit){
		SharedPreferences unitsSharedPref = ViperApplication.sAppContext.getSharedPreferences("credentials", Context.MODE_PRIVATE);
		// A stored "Metric" gives "Kilometers" for AppConstants.UNITS_SETTINGS and "km/h" for any
		// other unit argument. A missing, empty or any other stored value gives "Miles" or "mph".
		String userSelectedUnits = unitsSharedPref.getString("units", null);
		//when app is resumed in offline mode and units is not selected. so providing US Units as default.
		if(TextUtils.isEmpty(userSelectedUnits)){
			//setting US units as default
			if(unit == AppConstants.UNITS_SETTINGS){
				return("Miles");
			}
			else{
				return("mph");
			}
		}
		else if(userSelectedUnits.equals("Metric")){
			if(unit == AppConstants.UNITS_SETTINGS){
				return("Kilometers");
			}
			else{
				return("km/h");
			}
		}
		else{
			if(unit == AppConstants.UNITS_SETTINGS){
				return("Miles");
			}
			else{
				return("mph");
			}
		}
		
	}
	
	/**
	 * Starts the activity inside the chosen group's LocalActivityManager under contextName and
	 * shows its decor view in place of the current one. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
	 * activity with that name. A replace value outside 0 to 3 does nothing, and the group's static
	 * instance must already exist.
	 */
	public void replaceActivity(String contextName, int replace, Intent intent) {
		switch (replace) {
		case MORE_GROUP:
			// The MORE and TRACK groups reach their manager through getLocalActivityManager(); the
			// CAR and ALERT groups read a localActivityManager field.
			View myContainer5 = MoreActivityGroup.moreActivityGroup.getLocalActivityManager()
					.startActivity(contextName,
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			MoreActivityGroup.moreActivityGroup.replaceView(myContainer5);
			break;

		case TRACK_GROUP:
			View myContainer = TrackActivityGroup.trackActivityGroup
					.getLocalActivityManager()
					.startActivity(contextName,
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			TrackActivityGroup.trackActivityGroup.replaceView(myContainer);
			break;
		case CAR_GROUP:
			View myContainer1 = CarTabActivityGroup.carTabActivityGroup.localActivityManager
					.startActivity(contextName,
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			CarTabActivityGroup.carTabActivityGroup.replaceView(myContainer1);
			break;
		case ALERT_GROUP:
			View myContainer2 = AlertTabActivityGroup.alertTabActivityGroup.localActivityManager
					.startActivity(contextName,
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			AlertTabActivityGroup.alertTabActivityGroup
					.replaceView(myContainer2);

			break;

		}
	}
	/*
	 * updating database flag for the given cars
	 */

	public long insertflag(ArrayList<Cars> cars) {
		// Opens a new helper on database "db" for each call. Any failure, such as a missing table
		// or a null flag or airId, is swallowed, so updates already executed stay in place.
		try {
			Databaseconstants dbhelper = new Databaseconstants(
					ViperApplication.sAppContext, "db", null,
					Databaseconstants.DATABASE_VERSION);
			SQLiteDatabase db_insert = dbhelper.getWritableDatabase();
			// The statement is compiled once and rebound for each car: the Flag column gets
			// car.flag on the row whose air_id equals car.airId.
			SQLiteStatement sql_statement = db_insert.compileStatement("update cars set Flag=? where air_id=?");

			for (Cars car : cars) {
				sql_statement.bindString(1, car.flag);
				sql_statement.bindString(2, car.airId);
				sql_statement.execute();
			}
			db_insert.close();
			dbhelper.close();
		} catch (Exception e) {
		}

		// The result is 0 whether the updates succeeded or not.
		return 0;
	}
	/**
	 * Does nothing when offline. Otherwise it opens DealerBuy on URL plus a zipcode query
	 * parameter, handing the address over through the static DealerBuy.sWebUrl.
	 */
	public void howToBuy(Activity context,String URL){
		if (checkNetworkStatus(ViperApplication.sAppContext)) {
			Double Latitude = null;
			Double Longitude = null;
			Context mContext = ViperApplication.sAppContext.getApplicationContext();
			LocationManager locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			// Only the last known GPS fix is used; without one the zip code is left blank.
			Location currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			String response = "";
			if (currentLocation != null) {
				Latitude = currentLocation.getLatitude();
				Longitude = currentLocation.getLongitude();
				if (Latitude != null && Longitude != null) {
					response = getzipcode(ViperApplication.sAppContext.getString(R.string.geocoding) + "/geo?output=xml&oe=utf-8&ll="+ Latitude + "," + Longitude + "&key=YOUR_GOOGLE_MAPS_API_KEY");
				}
			}
			// The zipcode parameter is the first entry of ZipParsedDataSet.zipcode when a fix
			// exists and that list is non-empty, for example URL + "?zipcode=" + first entry. In
			// every other case it is URL + "?zipcode=" with no value.
			if (Latitude == null || Longitude == null) {
				response = URL + "?zipcode=";
			} else {
				if (ZipParsedDataSet.zipcode.size() > 0) {
					response = URL + "?zipcode=" +  ZipParsedDataSet.zipcode.get(0);
				} else {
					response = URL + "?zipcode=";
				}
			}
			DealerBuy.sWebUrl = response;
			Intent web = new Intent(ViperApplication.sAppContext, DealerBuy.class);
			context.startActivity(web);
		}
	}

	/**
	 * Parses the XML from the URL with a Zipcodeparser as the SAX content handler. Every parser,
	 * URL and I/O exception is swallowed.
	 */
	private String getzipcode(String url) {
		String postalCode = "";
		URL url1;
		try {
			url1 = new URL(url);

			SAXParser sp;
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();
				Zipcodeparser zipcodeParser = new Zipcodeparser();

				xr.setContentHandler(zipcodeParser);
				InputStream in = url1.openStream();
				try {
					xr.parse(new InputSource(in));
				} finally {
					// Closing in finally releases the stream even when parsing throws.
					in.close();
				}

				zipcodeParser.getParsedData();

			} catch (FactoryConfigurationError e) {

			} catch (ParserConfigurationException e) {

			} catch (SAXException e) {

			}

		} catch (MalformedURLException e) {

		} catch (IOException e) {

		}
		// postalCode is never reassigned, so the empty string is returned.
		return postalCode;
	}
	
	

	/**
	 * Turns a server error code into a localized message. Codes 1 to 3, 8, 9, 13 to 19, 21 and 23
	 * share template_a, and 4 to 7 share template_b; each puts only the code into its template.
	 * The car-specific codes 10, 11, 12, 24 and 25 pass carName first and then the code.
	 */
	public String getUserFriendlyErrorMessage(Context context,int errorCode, String carName) {
		String errorMessage = null;
		String errorTemplate = null;
		switch (errorCode) {
		// -1 does not use a template; it returns the same offline text that checkNetworkStatus
		// shows.
		case -1:
			errorMessage = context.getString(R.string.offline_message);
			break;
		case 1:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 2:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 3:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;

		case 8:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;

		case 9:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 13:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 14:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 15:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 16:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;	
		case 17:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 18:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 19:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 21:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 23:
			errorTemplate = context.getString(R.string.template_a);
			errorMessage = String.format(errorTemplate, errorCode);
			break;
		case 4:
			errorTemplate = context.getString(R.string.template_b);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 5:
			errorTemplate = context.getString(R.string.template_b);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 6:
			errorTemplate = context.getString(R.string.template_b);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;
		case 7:
			errorTemplate = context.getString(R.string.template_b);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;

			// car specific error
		case 10:
			errorTemplate = context.getString(R.string.template_c);
			errorMessage = String.format(errorTemplate, carName,errorCode);
			  break;
		case 12:
			errorTemplate = context.getString(R.string.template_c);
			errorMessage = String.format(errorTemplate, carName,errorCode);
			 break;
		case 11:
			errorTemplate = context.getString(R.string.template_g);
			errorMessage = String.format(errorTemplate, carName ,errorCode);
			 break;

		case 20:
			errorTemplate = context.getString(R.string.template_e);
			errorMessage = String.format(errorTemplate, errorCode);
			 break;

		case 22:
			errorTemplate = context.getString(R.string.template_d);
			 errorMessage = String.format(errorTemplate, errorCode);
			 break;

		case 24:
			errorTemplate = context.getString(R.string.template_f);
			errorMessage = String.format(errorTemplate, carName,errorCode);
			 break;

		case 25:
			errorTemplate = context.getString(R.string.template_h);
			errorMessage = String.format(errorTemplate, carName, errorCode);
			 break;

			// unknown error code
		default:
			// Any code without a case, for example 0 or 26, is formatted with 31 and not with the
			// code that came in.
			errorTemplate = context.getString(R.string.bad_error_code);
			errorMessage = String.format(errorTemplate, 31);
			break;
		}
		return errorMessage;
	}
	
	
	/**
	 * With an empty carPlan, it falls back to the plan of the last car in ViperApplication.cars
	 * whose flag contains "true". For example, plan "Viper GPS Basic" matches "gps" and gives
	 * true; no flagged car and no plan give false.
	 */
	public boolean checkForGPSBasicPlan(String carPlan) {
		if (TextUtils.isEmpty(carPlan)) {
			if (ViperApplication.cars != null) {
				// A car whose flag is null would throw a NullPointerException here.
				for (Cars car : ViperApplication.cars) {
					if (car.flag.contains("true")) {
						carPlan = car.planName;
					}
				}
			}
		}
		if (!TextUtils.isEmpty(carPlan) && containsInCaseSensitive(carPlan, "gps")) {
			return true;
		}
		return false;
	}
	/**
	 * Same fallback as checkForGPSBasicPlan, but it looks for "premium" in any letter case.
	 */
	public boolean checkForPremiumPlan(String carPlan) {
		if (TextUtils.isEmpty(carPlan)) {
			if (ViperApplication.cars != null) {
				for (Cars car : ViperApplication.cars) {
					if (car.flag.contains("true")) {
						carPlan = car.planName;
					}
				}
			}
		}
		if (!TextUtils.isEmpty(carPlan) && containsInCaseSensitive(carPlan, "premium")) {
			return true;
		}
		return false;
	}

// ignore case content serch
private boolean containsInCaseSensitive(String baseString, String stringToSerach) {
	// The search text is compiled as a regular expression with CASE_INSENSITIVE and matched
	// anywhere in baseString, so find() succeeds on any substring match. The callers pass only
	// plain letters.
	Pattern pattern = Pattern.compile(stringToSerach, Pattern.CASE_INSENSITIVE);
	Matcher matcher = pattern.matcher(baseString);
	return matcher.find();
	}

/*
 * sends a broadcast with the given action, e.g. after a successful login
 */
public void sendLoginBroadCast(String action) {
	// The broadcast carries only the action, with no extras. Without an application context,
	// nothing is sent.
	Intent broadcast = new Intent();
	broadcast.setAction(action);
	if(ViperApplication.sAppContext != null){
		ViperApplication.sAppContext.sendBroadcast(broadcast);
	}
}

/**
 * Loads the device list into ViperApplication.cars, then each car's plan, then sends the logged-in
 * broadcast and returns true. Network, JSON, argument and null-pointer failures while loading the
 * list return false with no broadcast.
 */
public boolean getDeviceListAndPlan(Context context) {
	try {
		ViperApplication.cars = ServerCommunication.getInstance(ViperApplication.sAppContext).getDeviceList();
		// Locks on the singleton, so two calls through the same instance fill the plans one after
		// the other.
		synchronized (this) {
			if (ViperApplication.cars != null) {
				int index = 0;
				try {
					// The index counter follows the for-each order, so each car's planName is set
					// from its own deviceId. A JSON failure partway through leaves the remaining
					// cars without a plan but still returns true.
					for (Cars car : ViperApplication.cars) {
						ViperApplication.cars.get(index++).planName =
								ServerCommunication.getInstance(context).getAirTimePlan(car.deviceId);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (ConcurrentModificationException ex) {
					ex.printStackTrace();
				}
			}
			AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.ACTION_LOGGED");
			return true;
		}
	} catch (ClientProtocolException e) {
		e.printStackTrace();

	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();

	} catch (IOException e) {
		e.printStackTrace();

	} catch (NullPointerException e) {
		
	}
		// Reached only after one of the caught exceptions.
		return false;
	}


public boolean is24hour() {
	boolean is24Hour = false;

	if (ViperApplication.sAppContext != null) {
		is24Hour = DateFormat.is24HourFormat(ViperApplication.sAppContext);
	}
	return is24Hour;
}
/**
 * Returns -1 for empty input, for text containing "null" and for anything that is not all digits,
 * so "-5" and "12a" both give -1. Digit strings too large for an int, such as "99999999999", also
 * fail to parse and give -1.
 */
public int converToInt(String data) {
	int value = -1;
	if (!TextUtils.isEmpty(data) && !data.contains("null") && TextUtils.isDigitsOnly(data)) {
		try {
			value = Integer.valueOf(data);
		} 
		catch (NumberFormatException e) {
		e.printStackTrace();
		}
	}
	return value;
}

public void handleLocateMap(Activity context, LocateHistoryData clickedObject, boolean isAlert) {
	String latitude = clickedObject.latitude;
	String longitude = clickedObject.longitude;
	// The toast appears only when both coordinates are empty. Otherwise a latitude equal to the
	// literal text "null" skips the map silently.
	if (TextUtils.isEmpty(latitude) && TextUtils.isEmpty(longitude)) {
		Toast.makeText(context, context.getString(R.string.no_location_detail), Toast.LENGTH_SHORT).show();
	} else if(!latitude.equals("null")) {
		// Both coordinates are parsed with Double.valueOf, so they must be numeric text at this
		// point.
		Intent intent = new Intent(context, LocateHistoryMap.class);
		Bundle bundleExtra = new Bundle();
		bundleExtra.putDouble("latitude", Double.valueOf(latitude));
		bundleExtra.putDouble("longitude", Double.valueOf(longitude));
		bundleExtra.putString("shortName", clickedObject.shortName);
		bundleExtra.putString("speed", clickedObject.speed);
		bundleExtra.putString("heading", clickedObject.heading);
		// timeOfFix is preferred for the "date" extra; the record's date is used only when
		// timeOfFix is empty.
		if(TextUtils.isEmpty(clickedObject.timeOfFix)){
			bundleExtra.putString("date",clickedObject.date);
		}
		else{
			bundleExtra.putString("date", clickedObject.timeOfFix);
		}
		bundleExtra.putString("address", clickedObject.address);
		intent.putExtra("bundleExtra", bundleExtra);
		// The map opens inside the ALERT or CAR group under the name "ViperMapActivity", and
		// "fromTab" records which group opened it. The call goes through the static singleton
		// field, not this.
		if (isAlert) {
			intent.putExtra("fromTab",AppUtils.ALERT_GROUP);
			appUtilsObject.replaceActivity("ViperMapActivity",AppUtils.ALERT_GROUP, intent);
		} else {
			intent.putExtra("fromTab",AppUtils.CAR_GROUP);
			appUtilsObject.replaceActivity("ViperMapActivity",AppUtils.CAR_GROUP, intent);
		}
	}
}

/**
 * Returns false and stores nothing when there is no application context. Synchronized on the
 * instance, so concurrent saves through the singleton are written one at a time.
 */
public synchronized boolean saveLastAlertsCallTime(String lastCallTime) {
	if (ViperApplication.sAppContext != null) {
		SharedPreferences.Editor editor = ViperApplication.sAppContext.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit();
		editor.putString("lastAlertTime", lastCallTime);
		editor.commit();
		return true;
	}
	return false;
}

/**
 * Returns null until saveLastAlertsCallTime has stored a value, and throws if the application
 * context is null.
 */
public String getLastAlertsCallTime() {
	return ViperApplication.sAppContext.getSharedPreferences("credentials", Context.MODE_PRIVATE).getString("lastAlertTime", null);
}
/**
 * converts server returned time (i.e. in GMT-8:00) to formatted date as per
 * the time zone set in current device
 * 
 * @param serverTime
 *            date string returned from server
 * @return formatted date as per current device/user time zone
 * @throws ParseException
 */
public String setUserTimeZone(String serverTime) throws ParseException {
	// The server time is read as GMT-8; input in any other format throws ParseException to the
	// caller.
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
	Date dateToBeDisplayed = simpleDateFormat.parse(serverTime);
	// The next line replaces this formatter, so this setting is lost. The new formatter still uses
	// the device's default zone, so the output is in local time.
	simpleDateFormat.setTimeZone(TimeZone.getDefault());
	if (AppUtils.getAppUtilsObject().is24hour()) {
		// The pattern follows the device's 12 or 24 hour setting: "HH" without a marker for 24
		// hour, "hh" with an AM/PM marker otherwise.
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	} else {
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a"); 
	}
	StringBuilder dateWithThreeLetterGMT = new StringBuilder(simpleDateFormat.format(dateToBeDisplayed));
	TimeZone timeZone = TimeZone.getDefault();
	dateWithThreeLetterGMT.append(" ");
	// useDaylightTime() only says whether the zone ever observes daylight time. When it does, the
	// daylight-time long name is appended even for an instant outside that period.
	boolean daylight = timeZone.useDaylightTime();
	dateWithThreeLetterGMT.append(timeZone.getDisplayName(daylight, TimeZone.LONG));
	return dateWithThreeLetterGMT.toString();
}


/**
 * Returns the first address found for given latitude & longitude
 * @param latitude
 * @param longitude
 * @return the address, or null if none was found
 * @throws IOException
 */
public Address getPostalCode(double latitude, double longitude) throws IOException {
	// Asks for at most one result; the Geocoder call can throw IOException, which goes to the
	// caller.
	Geocoder gcd = new Geocoder(sRootActivityContext);
	List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
	if (addresses != null && !addresses.isEmpty()) {
		return addresses.get(0);
	}
	return null;
}

/**
 * Returns present date & time in GMT-8 time zone
 * @return date & time in GMT-8
 */
public static String getStartDate() {
	// Uses the same pattern and GMT-8 zone that compareTwoDates(String, String) and
	// setUserTimeZone parse, so its output can be passed straight back to them.
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date date = new Date();

	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
	return dateFormat.format(date);
}

/**
 * Compares two dates given in GMT-8, check if date 1 is newer than date 2
 * @param dateToBeSet first date
 * @param currentDate second date
 * @return true if the first date is later than the second one
 */
public boolean compareTwoDates(String dateToBeSet, String currentDate) {
	// Empty input or a parse failure gives false, the same answer as "not newer".
	if (TextUtils.isEmpty(currentDate) || TextUtils.isEmpty(dateToBeSet)) {
		return false;
	}
	boolean isDateToBeSetNewer = false;
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));

	Date dateToBeSet1;
	try {
		dateToBeSet1 = simpleDateFormat.parse(dateToBeSet);
		Date currentDate1 = simpleDateFormat.parse(currentDate);
		// The test is strictly later, so two equal times give false. The Date overload below
		// returns true for equal times.
		if (dateToBeSet1.getTime() > currentDate1.getTime()) {
			isDateToBeSetNewer = true;
		}
	}catch (ParseException e) {
		e.printStackTrace();
	}
	return isDateToBeSetNewer;
}

/**
 * Compares two dates, check if date 1 is older or newer than date 2
 * @param newDate new date to be compared with current date
 * @param currentDate current date
 * @return true if newDate is not earlier than current date, false otherwise
 */
public boolean compareTwoDates(Date newDate, Date currentDate) {
	// Either date null gives false.
	if (newDate == null || currentDate == null) {
		return false;
	}
	// True when newDate is later than or equal to currentDate in epoch milliseconds.
	if (newDate.getTime() > currentDate.getTime() || newDate.getTime() == currentDate.getTime()) {
		return true;
	}
	return false;
}
}
