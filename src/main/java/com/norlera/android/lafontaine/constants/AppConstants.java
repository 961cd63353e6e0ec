/*
 * Groups the string and int constants that other code reads as preference and extra keys,
 * user-facing messages, date and time patterns, speed choices, and request, dialog and status
 * codes. Every field is static, so callers read them through the class name without creating an
 * instance. The date and time strings use SimpleDateFormat pattern letters. The int codes are
 * plain numbers rather than an enum, so a value carries no record of which group it belongs to.
 */
package com.norlera.android.lafontaine.constants;

public class AppConstants {

	/**
	 * The two literals are joined at compile time, so the result is still a compile-time constant;
	 * the space between the two sentences sits at the start of the second literal.
	 */
	public static final String LOGIN_FAILED = "User name and or password was incorrect."
			+ " Please re-enter the user name and password";
	/**
	 * Error results are negative, -1 by default and -2 for JSON failures, which keeps them apart
	 * from the 0 used by SUCCESS further down.
	 */
	public static final int DEFAULT_ERROR_CODE = -1;
	public static final String ERROR = "error";
	public static final int JSON_ERROR_CODE = -2;

	// Shared Preference Constants
	public static final String CAR_NAME = "carName";
	public static final String CLOCK_TYPE = "clockType";
	public static final String UNITS = "units";
	public static final String CAR_CREDENTIALS = "credentials";
	public static final String GEO_POINT = "geoPoint";
	public static final String HOME_ALARM_LOGIN = "homeAlarmLogin";
	/**
	 * These values and the three com.package ones below are dotted names in the style of Android
	 * broadcast action strings rather than short preference keys, so each must stay distinct for a
	 * receiver to tell them apart.
	 */
	public static final String LOGGED_IN = "com.package.ACTION_LOGGED";
	public static final String LOGGED_OUT = "com.package.ACTION_LOGGED_OUT";
	public static final String UPDATE_ON_OR_OFF = "updateOnOrOff";
	public static final String HEADING = "heading";
	public static final String HISTORY_RELOAD = "historyReload";
	public static final String HOMEALARM_REMEMBER_ME = "keepMeLoggedIn";
	public static final String HOMEALARM_CREDENTIALS = "HomeControlCredentials";
	public static final String TRACK_SPEED_ALERT_CREDENTIALS = "TrackSpeedAlert";
	public static final String TRACK_LOCKDOWN_ALERT_CREDENTIALS = "TrackLockDownAlert";
	public static final String TRACK_HOTSPOT_ALERT_CREDENTIALS = "TrackHotspotAlert";
	public static final String TRACK_SMARTFENCE_ALERT_CREDENTIALS = "TrackSmartFenceAlert";
	public static final String NOTIFY_CARS = "com.package.NOTIFY_CARS";
	public static final String NEW_ALERTS = "com.package.NEW_ALERTS";
	public static final String IMAGE_CHANGE = "com.package.IMAGE_CHANGE";

	// Variable Constants
	public static final String LOCKDOWN = "lockdown";
	public static final String HOTSPOT = "hotspot";
	public static final String USER_NAME = "username";
	public static final String HOME_CARMOTION = "homeCarMotion";
	public static final String SPEED_ALERT = "speedAlert";
	public static final String SMARTFENCE = "smartfence";
	public static final String SCHEDULE_ALERT = "scheduleAlert";
	public static final String ALERTS_TABLE = "alerts";
	public static final String LAST_ALERT_TIME = "lastAlertTime";
	public static final String LOCATE_TABLE = "locateTable";
	public static final String PREVIOUS_HISTORY_TABLE = "previousHistoryTable";

	// Value Constants
	public static final String ACTION_COMMAND = "ThirdPartySendArmingCommand";
	public static final String VERIFY_COMMAND = "ThirdPartyVerifyArmingCommand";
	public static final String ACCEPT_TERMS = "terms";
	public static final String SENT_FROM = "Sent from my Viper SmartStart GPS";
	public static final String DIRECTIONLIST_EXTRAS = "parent";
	/**
	 * Units come in two spellings: the suffixes shown after a speed value (mph, km/h) and the
	 * settings labels (Miles, Kilometers), so code that reads one must map it to the other.
	 */
	public static final String UNITS_MILES = "mph";
	public static final String UNITS_KILOMETER = "km/h";
	public static final String UNITS_MILES_SETTINGS = "Miles";
	public static final String UNITS_KILOMETER_SETTINGS = "Kilometers";
	public static final String GET_GEOPOINT_FROM_MAP = "getGeoPointFromMap";
	public static final String GET_GEOPOINT = "getGeoPoint";
	public static final String WEEKLY = "Weekly";
	public static final String ONCE = "once";
	public static final String EVERYDAY = "everyday";
	public static final String NEVER = "Never";
	/**
	 * A day selection is seven dash-separated flags of 0 or 1, so splitting on "-" yields seven
	 * fields; DEFAULT_DAYS clears every flag and ALL_SELECTED_DAYS sets every one.
	 */
	public static final String DEFAULT_DAYS = "0-0-0-0-0-0-0";
	public static final String ALL_SELECTED_DAYS = "1-1-1-1-1-1-1";
	public static final String ADDRESS = "address";
	public static final String BUNDLE_EXTRA = "bundleExtra";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String FROM_TAB = "fromTab";
	/**
	 * Kept as a String like the speed choice arrays; 200 lies above the largest entry of either
	 * array (100 and 150).
	 */
	public static final String MAX_SPEED_SET_ALERT = "200";
	/**
	 * The text contains BR, B and anchor tags, so it must go through an HTML-rendering view or
	 * conversion; a plain text view would show the tags literally.
	 */
	public static final String TERMS_SMARTSTART = "Welcome to Viper SmartStart, the world's first smartphone-based remote start system "
			+ "from Northwind Devices. <BR><BR>If you haven’t already visited our Customer Service Portal to activate "
			+ "your new Viper SmartStart service plan, please go to  <a href=\"www.customer-portal.example\">www.customer-portal.example</a> "
			+ "to do so now. <B>Until you have activated your service plan, you will not be able to control the vehicle using your SmartStart app.</B><BR><BR>"
			+ "If you’ve already activated your service plan, just click through this note to start using Viper SmartStart. Once you’re logged in, you will"
			+ " see your active vehicles on the Cars tab. Just select the vehicle you wish to control, or use the menu "
			+ "buttons to personalize your vehicle name or add an image.<BR><BR>For more information "
			+ "on Viper SmartStart, please visit  <a href=\"www.product-info.example/remote\">www.product-info.example/remote </a> "
			+ ".<BR><BR>";
	
	// Failure Messages 
	public static final String FORGOT_PASSWORD_FAILED = "There was an error trying to send the forgot password command.";
	public static final String PASSWORD_MISMATCH = "There was an error changing the password. Please make sure that passwords entered are the same and none of the fields are left blank";
	
	// Success Messages
	public static final String FORGOT_PASSWORD = "You will receive an email with your new password and instructions on how to login with the new password.";
	public static final String PASSWORDCHANGED = "The password was changed. Please quit SmartStart and login in with your new password.";

	// Map
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	/**
	 * EEE and MMM produce abbreviated day and month names, so this output depends on the
	 * formatter's locale, while the server patterns use only digits.
	 */
	public static final String DATE_FORMAT = "EEE, MMM dd, yyyy";
	public static final String DATE_FORMAT_SERVER = "yyyy-MM-dd HH:mm:ss";
	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String DATE_TIME_FORMAT = "EEE, MMM dd, yyyy HH:mm";
	public static final String SET_ALERT = "Alert";
	
	// Time Formatting Values
	public static final int HOUR_CLOCK_12 = 12;
	public static final int HOUR_CLOCK_24 = 24;
	/**
	 * HOUR_CLOCK_12 and HOUR_CLOCK_24 choose between pattern sets: the 12-hour forms use hh with
	 * the a marker, so 14:30 renders as 02:30 PM under TIME_FORMAT_12 and as 14:30 under
	 * TIME_FORMAT_DISPLAY.
	 */
	public static final String DATE_FORMAT_12_SERVER = "yyyy-MM-dd hh:mm:ss a";
	public static final String TIME_FORMAT_12 = "hh:mm a";
	public static final String TIME_FORMAT_DISPLAY = "HH:mm";
	public static final String DATE_TIME_FORMAT_12 = "EEE, MMM dd, yyyy hh:mm a";

	// Request Code Extras
	public static final String SERIALIZABLE_EXTRA = "serializableExtra";
	public static final String STRING_EXTRA = "stringExtra";
	public static final String INTEGER_EXTRA = "intExtra";
	public static final String BOOLEAN_EXTRA = "booleanExtra";
	public static final String STRING_ARRAY_EXTRA = "stringArrayExtra";

	// Speed alert choices per unit
	public static String[] speedMilesArray = { "40", "45", "50", "55",
			"60", "65", "70", "75", "80", "85", "90", "95", "100" };
	/**
	 * Miles choices step by 5 from 40 to 100 (13 entries) and kilometer choices step by 10 from 60
	 * to 150 (10 entries), so an index chosen in one list does not point at the same position in
	 * the other.
	 */
	public static String[] speedKiloMetersArray = { "60", "70", "80",
			"90", "100", "110", "120", "130", "140", "150" };

	// Request Codes
	public static final int FIND_MY_CAR = 0;
	/**
	 * Numbers repeat across and within these blocks; DIRECTION_LIST and CURRENT_LOCATION are both
	 * 1, so two fields with the same value cannot both be case labels in one switch statement.
	 */
	public static final int DIRECTION_LIST = 1;
	public static final int CURRENT_LOCATION = 1;
	public static final int SMARTFENCE_MAP = 3;
	public static final int GEO_FENCE = 4;
	public static final int REPEAT_OPTION = 2;
	public static final int ENABLE_MOVEMENT_ALERT = 0;
	public static final int DISABLE_MOVEMENT_ALERT = 1;
	public static final int SET_SPEED_ALERT = 0;
	public static final int SET_LOCKDOWN_ALERT = 1;
	public static final int SET_SMARTFENCE_ALERT = 2;
	public static final int SET_HOTSPOT_ALERT = 3;
	public static final int WEEKLY_OPTION = 1;
	public static final int NO_WEEK_SELECTED_ID = 10;
	public static final int REPEAT_NEVER = 11;
	public static final int REPEAT_WEEKLY = 12;
	public static final int ALERT_LEAVING_CONFIRMATION_MESSAGE = 14;
	public static final int ALERT_TAB_CLEAR = 16;
	public static final int SYSTEM_BRAND = 17;
	public static final int CUSTOMIZED_DATE_TIME_PICKER = 18;
	public static final int ALL_WEEK_DAY_PATTERN = 19;
	public static final int CONCIERGE = 20;
	public static final int CONTACT_US_DIALOG = 21;
	public static final int FIND_CAR_DIALOG = 22;
	
	/**
	 * Dialog identifiers take 0 to 6 plus 12 and 13; GENERAL_DIALOG_WITH_OK is 0, the same number
	 * as SUCCESS and SET_SPEED_ALERT, so the int alone does not show which group it came from.
	 */
	public static final int TRUNK_CONFIRM_DIALOG = 1;
	public static final int VEHICLE_NAME_CHANGE_DIALOG = 2;
	public static final int SHARE_DIALOG = 3;
	public static final int CHANGE_PASSWORD_DIALOG = 4;
	public static final int FORGOT_PASSWORD_DIALOG = 5;
	public static final int TERMS_CONDITIONS_DIALOG = 6;
	public static final int GENERAL_DIALOG_WITH_OK = 0;
	public static final int GENERAL_DIALOG_WITHOUT_OK = 12;
	public static final int LOCK_DIALOG_SMARTPARK_ON = 13;
	/**
	 * SUCCESS is 0 while SUCCESS_ID is 9, and ERROR_ID equals DEFAULT_ERROR_CODE at -1, so a check
	 * must use the constant from the matching group.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR_ID = -1;
	public static final int SUCCESS_ID = 9;
	public static final int SESSION_TIMEOUT = 15;
	public static final int GET_ARMING_STATUS_HEADER = 1;
	public static final int ACTIVATE_SCHEDULE = 13;
	public static final int DEACTIVATE_SCHEDULE = 14;
	public static final int LOGIN_HEADER = 0;
	
	public static final int CAMERA = 1;
	public static final int GPS_LOCATION = 2;
	public static final int LOCATE_HISTORY = 3;
	public static final int MAKEANOTE = 4;
	public static final int BATTERY_ALERT = 4;
	public static final int TRACK_SHARE = 1;
	public static final int TRACK_ROUTE_ON = 2;
	public static final int UNITS_SETTINGS = 0;
	public static final int UNITS_TRACK = 1;
	/**
	 * Route modes are numbered 1 to 3 with no 0 entry, so a zero value matches none of them.
	 */
	public static final int ROUTE_BY_CAR = 1;
	public static final int ROUTE_BY_WALK = 2;
	public static final int ROUTE_BY_PUBLIC_TRANSIT = 3;

	// Extras - Key Value pairs
	public static final String PLAN_NAME = "planName";
	/**
	 * These keys are camel-case; ASSET_ID and DEVICE_ID here differ from the same-named fields in
	 * CalAmpConstants, whose values are Id and DeviceId, so the import decides which key is used.
	 */
	public static final String ASSET_ID = "assetId";
	public static final String DEVICE_ID = "deviceId";
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";
	public static final String DATE = "date";
	public static final String EVENT_CODE = "eventcode";
	public static final String PASSWORD = "pwd";
	public static final String SHORT_NAME = "shortName";
	public static final String SET_METER = "setMeter";
	public static final String DESCRIPTION = "description";
	public static final String SPEED = "speed";
	public static final String USER_CONFIRMATION = "userconfirmation";
	/**
	 * USER_CONFIRMATION pairs with these lowercase answers, and String.equals is case-sensitive,
	 * so "Yes" or "YES" would not match.
	 */
	public static final String ACCEPTED_CONDITIONS = "yes";
	public static final String NOT_ACCEPTED_CONDITIONS = "no";
	public static final String DAYS = "days";
	public static final String REPEAT = "repeat";
	public static final String TIMESTAMP = "timestamp";
	public static final String POSITION = "position";
}
