/*
 * Defines the app's SQLite schema as column-name constants and CREATE TABLE strings, holds some
 * fixed web addresses, and acts as the open helper that builds and migrates that schema. On a
 * fresh database onCreate runs the six base creates and then upgradeFromVersionTwo, which gives
 * ten tables in all. On an older database onUpgrade takes one path based on the stored version.
 * Version 1 adds a cars column and chains into the version-two creates, version 2 runs those
 * creates alone, and version 3 adds a timestamp column and rewrites 12-hour schedule dates in
 * place. Every create uses IF NOT EXISTS, so running one again on an existing table leaves that
 * table unchanged.
 */
package com.norlera.android.lafontaine.constants;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Column names are public so other code can build queries with them; the create strings are
 * private, except the package-visible car finder one and the public alerts one.
 */
public class Databaseconstants extends SQLiteOpenHelper {
	// Constants related to Viper Database.
	public static final String ALERT_TABLE = "viperdb";
	/**
	 * ALERT_STRING names the datetime column, which the create below marks UNIQUE, so two viperdb
	 * rows cannot share one datetime value.
	 */
	public static final String ALERT_MESSAGE = "message";
	public static final String ALERT_STRING = "datetime";
	public static final String ALERT_CT_TIME = "ct";
	// Create statement for Viper Database
	private static final String VIPER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ ALERT_TABLE + " (" + ALERT_MESSAGE + " TEXT, " + ALERT_STRING
			+ " TEXT, " + ALERT_CT_TIME + " integer, UNIQUE ("
			+ ALERT_STRING + "))";

	// Constants related to Login Database.
	public static final String LOGIN_TABLE = "login";
	/**
	 * LOGIN_ID has the same value as LOGIN_TABLE, so the login table's unique key column is also
	 * called login; the cars table reuses this column name.
	 */
	public static final String LOGIN_ID = "login";
	public static final String LOGIN_PWD = "password";
	/**
	 * LOGINFLAG and RECENT are TEXT columns that take the default FALSE when an insert leaves them
	 * out.
	 */
	public static final String LOGINFLAG = "loginflag";
	// Most recent login
    public static final String RECENT = "recentlogin";

	// Create statement for Login Database.
	private static final String LOGIN_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ LOGIN_TABLE + " (" + LOGIN_ID + " TEXT, " + LOGIN_PWD + " TEXT, "+ LOGINFLAG+" TEXT DEFAULT FALSE,"+ RECENT+" TEXT DEFAULT FALSE,UNIQUE (" + LOGIN_ID+"))";


	// Constants related to Cars table.
	public static final String CAR_TABLE = "cars";
	/**
	 * Cars rows are unique by AIR_ID; ASSET_ID, DEVICE_ID and LAST_UP_TIME are plain TEXT with no
	 * constraint, and the LOGIN_ID column links a car row to a login value.
	 */
	public static final String CAR_NAME = "name";
	public static final String ASSET_ID = "asset_id";
    public static final String AIR_ID = "air_id";
    /**
     * DEVICE_ID is also the unique column of locateTable and half of the Alert key, and the
     * version-one upgrade adds it to an existing cars table.
     */
    public static final String DEVICE_ID="device_id";
	public static final String FLAG = "Flag";
	public static final String LAST_UP_TIME = "lastupdated";

	// Create statement for Cars table.
	private static final String CAR_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ CAR_TABLE
			+ " ("
			+ CAR_NAME + " TEXT, "
            + AIR_ID + " TEXT, "
			+ ASSET_ID + " TEXT, "
			+ FLAG + " TEXT DEFAULT FALSE, "
			+ LOGIN_ID + " TEXT , "
			+ LAST_UP_TIME + " TEXT ,"
            + DEVICE_ID+ " TEXT ,"
            +"UNIQUE (" + AIR_ID + "))";

	// Constants related to thumbnail table
	public static final String CAR_THUMBNAIL = "thumbnail";
	/**
	 * CAR_IMAGE has the same value as CAR_THUMBNAIL, so the thumbnail table holds a BLOB column
	 * with the table's own name; rows are unique by AIR_ID, which allows one image per car.
	 */
	public static final String CAR_IMAGE = "thumbnail";
	/**
	 * A thumbnail row inserted without a brand gets the default nobrand.
	 */
	public static final String CAR_BRAND = "brand";

	// Create statement for thumbnail table
	private static final String CAR_THUMBNAIL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ CAR_THUMBNAIL
			+ " ("
			+ CAR_IMAGE + " BLOB, "
			+ AIR_ID + " TEXT, "
			+ CAR_BRAND + " TEXT DEFAULT nobrand , "
			+ "UNIQUE (" + AIR_ID + "))";
	
	//Car finder table constants
	public static final String CAR_FINDER_TABLE = "car_finder";
	/**
	 * Car finder rows get PARKING_ID from AUTOINCREMENT and are also unique by DATE, so two saves
	 * with the same date text conflict; AIR_ID defaults to NULL.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String DATE = "date";
	public static final String IMAGE = "image";
	public static final String ADDRESS_LINE1 = "address_line1";
	public static final String ADDRESS_LINE2 = "address_line2";
	public static final String ADDRESS_LINE3 = "address_line3";
	public static final String NOTES = "notes";
    public static final String PARKING_ID="parking_id";
	
	//Create statement for Car Finder Table;
	static final String CAR_FINDER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+CAR_FINDER_TABLE
			+ " ( "
			+ LATITUDE + " DOUBLE , "
			+ LONGITUDE + "  DOUBLE , "
			+ DATE + " TEXT , "
			+ IMAGE + " BLOB, "
			+ ADDRESS_LINE1 + " TEXT , "
			+ ADDRESS_LINE2 + " TEXT , "
			+ ADDRESS_LINE3 + " TEXT , "
			+ NOTES + " TEXT , "
            + AIR_ID + " TEXT DEFAULT NULL, "
            + PARKING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "UNIQUE ( "+DATE+" ))";

	
	//Constants related to the Motor Club Fragment
	public static final String MOTOR_CLUB_TABLE = "motorclubtable";
	/**
	 * Motor club rows are unique by the pair of EMAIL and AIR_ID, so one email can appear once for
	 * each car.
	 */
	public static final String FIRST_NAME = "firstname"; 
	public static final String LAST_NAME = "lastname";
	public static final String EMAIL = "email";
	public static final String MEMBER_TYPE = "membertype";
	public static final String MEMBER_SINCE = "membersince";
	
	//Create statement for MotorClubTable;
	private static final String MOTOR_CLUB_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+MOTOR_CLUB_TABLE
			+ " ( "
			+ FIRST_NAME + " TEXT, "
			+ LAST_NAME + " TEXT, "
			+ EMAIL + " TEXT, "
			+ MEMBER_TYPE + " TEXT, "
			+ MEMBER_SINCE + " DATE, "
			+ AIR_ID + " TEXT, "
			+ "UNIQUE ("+EMAIL+","+AIR_ID+"))";

	//Web links
	public static final String COUPONS = "http://services.vendor.example/dealer/coupons/";
	public static final String FIND_A_DEALER = "http://www.vendor.example/app/Android/FindDealer.aspx";
	public static final String FIND_A_NEW_CAR = "http://www.dealer.example/search/search_filter/type/new/sort/price/order/desc";
	public static final String FIND_A_USED_CAR = "http://www.dealer.example/search/search_filter/type/used/sort/price/order/desc";
	public static final String HOW_TO_BUY = "http://www.dealer.example/page/locations";
	public static final String VALUE_TRADEIN = "http://i.kbb.com/usedcar";

    //Change this version to enable the upgrade in the data base
    public static final int DATABASE_VERSION = 4;

    //Constants related to Schedule Service
    private static final String SPEED_CREATE_TABLE="CREATE TABLE IF NOT EXISTS Alert (" +
            "Alert NUMBER," +
            "device_id TEXT, "
            + "speedAlert NUMBER, "
            + "position NUMBER DEFAULT NULL, "
            + "units TEXT DEFAULT NULL, "
            + "scheduleAlert NUMBER DEFAULT NULL, "
            + "startDate TEXT DEFAULT NULL, "
            + "endDate TEXT DEFAULT NULL, "
            + "clockType TEXT, "
            + "repeat TEXT, "
            + "days TEXT, "
            + "address TEXT DEFAULT NULL, "
            + "geoPoint TEXT DEFAULT NULL, "
            + "timestamp TEXT DEFAULT NULL,"+
            " PRIMARY KEY (Alert,device_id))";



    public static final String SCHEDULE_SERVICE="http://services.vendor.example/dealer/";

    //Create Location Table Constants related to Locate and Last Position.
    private static final String LOCATE_TABLE_CREATE="CREATE TABLE IF NOT EXISTS locateTable (" +
            "latitude TEXT, " +
            "longitude TEXT, " +
            "address TEXT, " +
            "speed TEXT, " +
            "heading TEXT, " +
            "date TEXT, "+
            DEVICE_ID+ " TEXT, " +
            "UNIQUE (" + DEVICE_ID + "))";

    //Create Previous History Table.

    private static final String PREVIOUS_HISTORY_TABLE_CREATE="CREATE TABLE IF NOT EXISTS previousHistoryTable (" +
            "address TEXT DEFAULT NULL, " +
            "startDate TEXT, "+
            "geoPoint TEXT DEFAULT NULL, " +
            "Alert NUMBER"+
            ",UNIQUE (geoPoint))";

    //Create Alerts Table
    public static final String  ALERTS_TABLE_CREATE="CREATE TABLE IF NOT EXISTS alerts (" +
            "shortName TEXT DEFAULT NULL, " +
            "eventcode TEXT DEFAULT NULL, " +
            "date TEXT DEFAULT NULL," +
            "assetId TEXT DEFAULT NULL," +
            "description TEXT DEFAULT NULL," +
            "latitude TEXT DEFAULT NULL," +
            "longitude TEXT DEFAULT NULL," +
            "heading TEXT DEFAULT NULL," +
            "address TEXT DEFAULT NULL," +
            "speed TEXT DEFAULT NULL)";

	Context mContext;
	public Databaseconstants(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The version argument is not passed on: super always receives DATABASE_VERSION (4), so a
		// database stored at 1, 2 or 3 makes the framework call onUpgrade with that old version.
		super(context, name, factory, DATABASE_VERSION);
		mContext = context;
	}
    /**
     * Runs the framework call under this helper instance's monitor, so concurrent callers on one
     * helper open or fetch the writable database one at a time.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase(){
      return  super.getWritableDatabase();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The six base tables have no foreign keys between them, so their creation order does not
		// matter.
		db.execSQL(VIPER_TABLE_CREATE);
		db.execSQL(LOGIN_TABLE_CREATE);
		db.execSQL(CAR_TABLE_CREATE);
		db.execSQL(CAR_THUMBNAIL_TABLE_CREATE);
		db.execSQL(CAR_FINDER_TABLE_CREATE);
		db.execSQL(MOTOR_CLUB_TABLE_CREATE);

        // A fresh database also gets the four tables added at version two, so it has the same set
        // as an upgraded one; the Alert create already includes timestamp, so the version-three
        // ALTER is not needed here.
        upgradeFromVersionTwo(db);
	}

    /**
     * Expects a cars table without DEVICE_ID, because ALTER TABLE ADD COLUMN fails on a column
     * that already exists; after that it creates the car finder table and continues with the
     * version-two step.
     */
    private void upgrageFromVersionOne(SQLiteDatabase db){
        String upgradeDeviceId="ALTER TABLE "+CAR_TABLE+" ADD COLUMN "+DEVICE_ID+" TEXT";
        db.execSQL(upgradeDeviceId);
        db.execSQL(CAR_FINDER_TABLE_CREATE);
        upgradeFromVersionTwo(db);
    }

    /**
     * Creates the Alert, locateTable, previousHistoryTable and alerts tables; calling it again
     * leaves existing tables as they are.
     */
    private void upgradeFromVersionTwo(SQLiteDatabase db){
        db.execSQL(SPEED_CREATE_TABLE);
        db.execSQL(LOCATE_TABLE_CREATE);
        db.execSQL(PREVIOUS_HISTORY_TABLE_CREATE);
        db.execSQL(ALERTS_TABLE_CREATE);
    }

	@Override
	public void onUpgrade(SQLiteDatabase sqdb, int oldversion, int newversion) {
	     // Each case handles one starting version and ends in break, so the paths never combine;
	     // tables created on the 1 and 2 paths already have the timestamp column. Case 3 has no
	     // break and falls into default, which only breaks.
	     switch (oldversion) {
	     case 1:
            upgrageFromVersionOne(sqdb);
	    	 break;
	     case 2:
             upgradeFromVersionTwo(sqdb);
	    	 break;
            case 3:
                // Existing Alert rows get NULL in the new timestamp column, because the column is
                // added without a default.
                String upgrade="ALTER TABLE Alert ADD COLUMN timestamp TEXT";
                 sqdb.execSQL(upgrade);

                 String startDate="startDate";
                 String endDate="endDate";
                 String id="Alert";

                 //Cursor for values which should be converted to 24 hrs if the values are in 12hr(if present)
                 Cursor cursor=sqdb.query("Alert",null,null,null,null,null,null);
                 // The column indexes are looked up once and reused for every row; all five
                 // columns exist in the Alert schema.
                 int start=cursor.getColumnIndex("startDate");
                 int end=cursor.getColumnIndex("endDate");
                 int alert=cursor.getColumnIndex("Alert");
                 int time=cursor.getColumnIndex("clockType");
                 int device=cursor.getColumnIndex(DEVICE_ID);
                  // An empty Alert table skips the loop entirely; the UPDATE text is built once
                  // and compiled again for each row that is converted.
                  if(cursor.moveToFirst()){
                      String sql = "UPDATE Alert SET "+
                              startDate+"=?,"+endDate+"=?"
                              + " WHERE "+id+"=? AND "+DEVICE_ID+"=?";
                     do{
                         // Only rows whose clockType is exactly "12" are rewritten; the isEmpty
                         // check also keeps a null clockType from reaching equals.
                         if(!TextUtils.isEmpty(cursor.getString(time))&&cursor.getString(time).equals("12")){
                             // Read before the try so that the catch can still delete this row by
                             // its key.
                             int column_id=cursor.getInt(alert);
                           try {
                               String SD=cursor.getString(start);
                               String ED=cursor.getString(end);

                               // A row with no start date is left untouched, even when it has an
                               // end date.
                               if(!TextUtils.isEmpty(SD)){

                                   // Example: a value ending in 02:30 PM is parsed and written
                                   // back ending in 14:30, with the weekday, month, day and year
                                   // unchanged; both formats use the same GMT-8 zone, so only the
                                   // hour notation changes.
                                   SimpleDateFormat SourceDateFormat =new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a");
                                   TimeZone myTimeZone = TimeZone.getTimeZone("GMT-8");
                                   SourceDateFormat.setTimeZone(myTimeZone);
                                   Date Startdate =SourceDateFormat.parse(SD);
                                   // An empty end date is not parsed and is later written back as
                                   // it was.
                                   Date enddate =TextUtils.isEmpty(ED) ? null : SourceDateFormat.parse(ED);
                                   SimpleDateFormat targetDateFormat=new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
                                   myTimeZone = TimeZone.getTimeZone("GMT-8");
                                   targetDateFormat.setTimeZone(myTimeZone);
                                   SD=targetDateFormat.format(Startdate);
                                   ED=enddate == null ? ED : targetDateFormat.format(enddate);


                               // SD is non-empty at this point; an empty ED leaves parameter 2
                               // unbound, and SQLite reads an unbound parameter as NULL, so
                               // endDate is set to NULL.
                               SQLiteStatement statement = sqdb.compileStatement(sql);

                               if(!TextUtils.isEmpty(SD)){
                               statement.bindString(1, SD);
                               }
                               if(!TextUtils.isEmpty(ED))
                               statement.bindString(2, ED);
                               // Rows are matched by the Alert column and the device_id, the
                               // table's key, so each device keeps its own dates.
                               statement.bindLong(3, column_id);
                               statement.bindString(4, cursor.getString(device));
                               statement.executeInsert();
                               // Each compiled statement is closed before the next row compiles a
                               // new one.
                               statement.close();
                               }
                           }catch(ParseException pe){
                               // If either date does not match the 12-hour pattern, the row is
                               // deleted by its Alert and device_id key instead of being kept.
                               sqdb.delete("Alert","Alert=? AND "+DEVICE_ID+"=?",new String[]{String.valueOf(column_id),cursor.getString(device)});
                             pe.printStackTrace();
                           }
                         }
                     }  while(cursor.moveToNext());
                  }
                  // Released once every row has been visited, including rows deleted in the catch.
                  cursor.close();

	     default:
	    	 break;
	     }
	}
}
