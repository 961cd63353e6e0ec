/*
 * Holds string constants whose values are field names, plus one int constant; the class has no
 * logic of its own. Most values are capitalised names such as Results or SessionToken. The
 * lowercase geocoding group follows the nesting results, then geometry and location, down to lat
 * and lng. Some keys are declared without final, so they are not compile-time constants and any
 * code can reassign them at run time.
 */
package com.norlera.android.lafontaine.constants;

public class ParserConstants {

	public static final String OK="OK";
	public static final String RESULTS = "Results";
	public static final String COUNT = "Count";
	public static final String TIMEZONE = "Timezone";
	public static final String MEASUREMENT = "Measurement";
	public static final String IMPERIAL_MEASUREMENT_TYPES = "Imperial";
	public static final String METRIC_MEASUREMENT_TYPES = "Metric";
	public static final String SCHEDULES = "Schedules";
	public static final String RETURN = "Return";
	public static final String TYPE = "Type";
	public static final String INTERVAL = "Interval";
	public static final String TIME_OF_FIX = "TimeOfFix";
	public static final String EVENT_CODE = "EventCode";
	/**
	 * ASSET_ID is AssetId, while ASSETS_ID further down is asset_id, the same text as the asset
	 * column name in Databaseconstants; the two are separate keys.
	 */
	public static final String ASSET_ID = "AssetId";

	public static final String TOTAL = "Total";
	public static final String LATITUDE= "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String OFFSET = "Offset";
	public static final String SPEED = "Speed";
	public static final String TEXT_MESSAGE = "TextMessage";

	public static final String EMAIL = "Email";

	public static final String PHONE = "Phone";

	public static final String ESN = "ESN";
	public static final String CARRIER = "Carrier";

	public static final String MAX_ACTIONS = "MaxActions";
	public static final String TYPES = "Types";

	/**
	 * RESPONSE_CODE and SESSION_TOKEN lack final, unlike the keys around them, so their values can
	 * be changed by any code.
	 */
	public static String RESPONSE_CODE = "ResponseCode";
	public static String SESSION_TOKEN = "SessionToken";
	public static final String STATUS_CODE = "StatusCode";
	public static final String ERROR_MESSAGE = "ErrorMessage";
	public static final String DEVICE = "Device";
	public static final String SCHEDULE_TIME = "ScheduleTime";

	public static final String ACTION="Action";

	//Arming states
	public static String ARMING_STATES_LIST = "ArmingStatesList";
	/**
	 * ARMING_STATES_LIST and ARMING_STATE are also non-final.
	 */
	public static String ARMING_STATE = "ArmingState";

	public static final String RESPONSE_SUMMARY = "ResponseSummary";
	public static final String ACTION_PARAM = "ActionParam";
	//vehicleInforamtion
	public static final String VIN="Field1";
	/**
	 * The vehicle keys are numbered generic fields: Field1, Field4, Field5, Field6 and Field8 get
	 * names here, while Field2, Field3 and Field7 have none.
	 */
	public static final String YEAR="Field4";
	public static final String MAKE="Field5";
	public static final String MODEL="Field6";
    public static final String Roadside_Assistance_Membership_Status="Field8";


	/**
	 * CUSTOMER_ID is non-final, like the partition keys that follow.
	 */
	public static String CUSTOMER_ID = "CustomerId";

	// Partitions
	public static String PARTITION = "Partition";
	/**
	 * PARTITION and the four keys from here through SUCCESS are all declared without final.
	 */
	public static String PARTITION_NAME = "PartitionName";
	public static String UNIT_DESCRIPTION = "UnitDescription";
	public static String VALID_ARMING_STATE = "ValidArmingStates";
	public static String SUCCESS = "Success";
	// History
	public static final String HISTORY = "History";
	public static final String LANGUAGE = "Language";
	public static final String START = "Start";
	public static final String DATE = "Date";
	public static final String HEADING = "Heading";
	public static final String END = "End";

	//geocoding
	public static final String GEOCODING_RESULSTS = "results";
	/**
	 * These lowercase keys go together, in order from results through geometry and location to lat
	 * and lng, with status as a separate key.
	 */
	public static final String GEOCODING_GEOMETERY = "geometry";
	public static final String GEOCODING_LOCATION = "location";
	public static final String GEOCODING_STATUS = "status";
	public static final String GEOCODING_LATITUDE = "lat";
	public static final String GEOCODING_LONGITUDE = "lng";

	// Address
	public static final String ADDRESS = "Address";

	//Alerts
	public static final String ALERTS="Alerts";
	public static final String DESCRIPTION="Description";

	//Assets
	public static final String SHORT_NAME="ShortName";

	//Response Summary
	public static final String FAST_SPEED_DAY="FastSpeedDay";
	public static final String TIME_DIFF="TimeDiff";

    //SessionToken
    public static final String USER_ID="Id";
    public static final String ASSETS="Assets";
    /**
     * Same text as the asset column name in Databaseconstants, but different from the AssetId key
     * above.
     */
    public static final String ASSETS_ID="asset_id";

    public static final String END_DATE="EndDate";

    public static final String PLAN_NAME="PlanName";

    /**
     * This is the only int constant in the class; its value is a number, not a string key.
     */
    public static final int DEVICEID=3;

}
