/*
 * Wraps the app's local SQLite database, opened through Databaseconstants under the name "db", and
 * a few SharedPreferences files behind one lazily created instance. Most reads take the user name
 * from the "credentials" preferences and query the cars table for that login. Some then look up
 * the thumbnail table by air_id to attach image bytes or a brand. Each method opens its own helper
 * and closes it before returning, so no connection is shared between calls. The shared state is
 * the stored credentials and the static ViperApplication.cars list, which updateCarInfo first
 * refreshes from the database and then writes names back from.
 */
package com.norlera.android.lafontaine.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.carfinder.TimeStampService;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.modelclass.AlertData;
import com.norlera.android.lafontaine.modelclass.Cars;
import com.norlera.android.lafontaine.modelclass.DeviceInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * One shared instance is created on the first getInstance call and keeps the context given to that
 * call until destroyHelper clears it.
 */
public class Helper {
    
    /* Context used for preferences and database access. */
    private Context mApplicationContext = null;
    
    /**
     * Null until the first getInstance call, and null again after destroyHelper.
     */
    private static Helper sGlobalInstance = null;
    
    
    private Helper(Context appContext) {
        mApplicationContext = appContext;
    }
    
    /**
     * Returns the instance of the Helper.
     * @return Instance of Helper class.
     */
    public static Helper getInstance(Context appContext) {
        // Once an instance exists, the context argument is ignored, so later callers get a helper
        // bound to the first caller's context.
        if (sGlobalInstance != null)
            return sGlobalInstance;
        
        sGlobalInstance = new Helper(appContext);
        return sGlobalInstance;
    }
    
    /**
     * Call this to destroy the instance.
     */
    public static void destroyHelper() {
        // The next getInstance builds a fresh Helper with the context passed to that call;
        // references callers already hold still point to the old object.
        sGlobalInstance = null;
    }
    
    public void cancelAlarm() {
        // cancel the repeating alarm.
        AlarmManager am = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm manager matches pending intents by request code and intent, so this cancels
        // only an alarm registered with request code 0 and the same TimeStampService intent.
        PendingIntent mAlarmSender = PendingIntent.getService(mApplicationContext, 0, new Intent(mApplicationContext,
                TimeStampService.class), 0);
        am.cancel(mAlarmSender);
    }
    
    public void toggleAlarm(Boolean toggle) {
        // The returned instance is discarded; only the call itself comes before the static
        // isActive check.
        ServerCommunication.getInstance(mApplicationContext);
        // Active and demo modes keep separate values: the flag goes under "parkingMeter" in
        // "parkingDetailsActive" when active and in "parkingDetailsDemo" otherwise.
        if (ServerCommunication.isActive()) {
            SharedPreferences mPrefsParkingDetailsActive = mApplicationContext.getSharedPreferences(
                    "parkingDetailsActive", Context.MODE_PRIVATE);
            SharedPreferences.Editor eParkingDetailsActive = mPrefsParkingDetailsActive.edit();
            
            eParkingDetailsActive.putBoolean("parkingMeter", toggle);
            // commit writes synchronously and reports success as a boolean, which is not checked
            // here.
            eParkingDetailsActive.commit();
        }
        else {
            SharedPreferences mPrefsParkingDetailsDemo = mApplicationContext.getSharedPreferences(
                    "parkingDetailsDemo", Context.MODE_PRIVATE);
            SharedPreferences.Editor eParkingDetailsDemo = mPrefsParkingDetailsDemo.edit();
            
            eParkingDetailsDemo.putBoolean("parkingMeter", toggle);
            eParkingDetailsDemo.commit();
        }
    }
    
    /**
     * Returns the air_id of the first cars row whose login equals the stored "loginid" and whose
     * Flag holds the text 'true', or null when no row matches.
     */
    public String selectdata() {
        SQLiteDatabase sqldb = null;
        Databaseconstants db = null;
        Cursor c = null;
        String sqlStatement;
        String airid = null;
        SharedPreferences mPrefsCredentials = mApplicationContext.getSharedPreferences(
                "credentials", Context.MODE_PRIVATE);
        
        // This method reads the "loginid" key, while the other methods read "username". When
        // "loginid" is absent, the literal text loginid becomes the query value.
        String loginid = mPrefsCredentials.getString("loginid", "loginid");
        try {
            db = new Databaseconstants(mApplicationContext, "db", null, Databaseconstants.DATABASE_VERSION);
            sqlStatement = "select air_id from cars where login=? AND Flag='true'";
            sqldb = db.getReadableDatabase();
            c = sqldb.rawQuery(sqlStatement, new String[] { loginid });
            // A missing column throws IllegalArgumentException, which escapes to the caller after
            // the finally block has closed whatever was opened.
            int idxairid = c.getColumnIndexOrThrow("air_id");
            if (c.moveToFirst()) {
                airid = c.getString(idxairid);
            }
        }
        finally {
            // Each close is guarded because an exception may occur before the cursor or database
            // is assigned.
            if (c != null) {
                c.close();
            }
            if (sqldb != null) {
                sqldb.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return airid;
    }
    
    /**
     * Writes each alert's message and date text, plus the current time in seconds, into viperdb
     * through one compiled statement rebound for every item. With "insert or replace", a row that
     * clashes with a unique constraint is replaced. The method returns 0 no matter how many rows
     * were written.
     */
    public long insertAlertsData(ArrayList<AlertData> data) {
        Databaseconstants mDbHelper = new Databaseconstants(mApplicationContext, "db", null, Databaseconstants.DATABASE_VERSION);
        SQLiteDatabase inst = mDbHelper.getWritableDatabase();
        String sqlStatement = "insert or replace into viperdb(message,datetime,ct) VALUES (?,?,?);";
        SQLiteStatement sqlStmt = inst.compileStatement(sqlStatement);
        for (int i = 0; i < data.size(); i++) {
            try {
                AlertData item = data.get(i);
                Date time = new Date();
                // getTime is in milliseconds, so integer division gives whole seconds; for
                // example, 12,345,678 ms becomes 12,345, which is then bound as a double into ct.
                long insertTime = (time.getTime() / 1000);
                sqlStmt.bindString(1, item.message);
                sqlStmt.bindString(2, item.date);
                sqlStmt.bindDouble(3, insertTime);
                sqlStmt.executeInsert();
            }
            catch (SQLException e) {
                // A failed insert skips only that alert; the same statement is rebound for the
                // next item.
                continue;
            }
        }
        mDbHelper.close();
        return 0L;
    }
    
    /**
     * Joins the asset ids of the current user's cars, in lastupdated order, with commas; for
     * example, cars with "A1" and "B2" give "A1,B2". The result is "" when there are no cars or
     * the list is null, and a null assetId appears as the text null.
     */
    public String getAssetIds() {
        String assetIds = "";
        ArrayList<Cars> deviceInfoList = getListOfDevice();
        if (deviceInfoList != null) {
            int size = deviceInfoList.size();
            for (int index = 0; index < size; index++) {
                assetIds += deviceInfoList.get(index).assetId + ",";
            }
            // remove last comma
            if (assetIds.lastIndexOf(",") > -1) {
                assetIds = assetIds.substring(0, assetIds.lastIndexOf(","));
            }
        }
        return assetIds;
    }
    
    /**
     * Returns null when there is no context or no stored "username". It returns an empty list when
     * the user has no cars, and otherwise returns one Cars per row, in lastupdated order, with its
     * thumbnail bytes attached.
     */
    public ArrayList<Cars> getListOfDevice() {
        ArrayList<Cars> carList = null;
        if (mApplicationContext != null) {
            SharedPreferences prefs_pwd = mApplicationContext.getSharedPreferences("credentials", Context.MODE_PRIVATE);
            String login = prefs_pwd.getString("username", null);
            if (login != null) {
                Databaseconstants database = null;
                SQLiteDatabase sqlDb = null;
                Cursor cursorToFetchCarDetail = null;
                try {
                    // The list exists before any query runs, so a later exception leaves the
                    // caller with the cars read so far rather than null.
                    carList = new ArrayList<Cars>();
                    database = new Databaseconstants(mApplicationContext, "db", null, Databaseconstants.DATABASE_VERSION);
                    String sqlStatement = "select * from cars where login=? order by lastupdated";
                    sqlDb = database.getReadableDatabase();
                    cursorToFetchCarDetail = sqlDb.rawQuery(sqlStatement, new String[] { login });
                    int idxname = cursorToFetchCarDetail.getColumnIndexOrThrow("name");
                    int idxairid = cursorToFetchCarDetail.getColumnIndexOrThrow("air_id");
                    int idxassetid = cursorToFetchCarDetail.getColumnIndexOrThrow("asset_id");
                    int idxflag = cursorToFetchCarDetail.getColumnIndexOrThrow("Flag");
                    int idxdeviceid = cursorToFetchCarDetail.getColumnIndexOrThrow("device_id");
                    
                    if (cursorToFetchCarDetail.moveToFirst()) {
                        do {
                            Cars car = new Cars();
                            car.carName = cursorToFetchCarDetail.getString(idxname);
                            car.airId = cursorToFetchCarDetail.getString(idxairid);
                            car.assetId = cursorToFetchCarDetail.getString(idxassetid);
                            car.deviceId = cursorToFetchCarDetail.getString(idxdeviceid);
                            car.flag = cursorToFetchCarDetail.getString(idxflag);
                            // A second query runs on the same open database for each car to fetch
                            // thumbnail rows matching its air_id.
                            String sqlgetthumbnail = "select * from thumbnail where air_id=?";
                            Cursor cursorToFetchCorrespondingImage = sqlDb.rawQuery(sqlgetthumbnail,
                                    new String[] { cursorToFetchCarDetail.getString(idxairid) });
                            int idximage = cursorToFetchCorrespondingImage
                                    .getColumnIndexOrThrow("thumbnail");
                            
                            if (cursorToFetchCorrespondingImage.moveToFirst()) {
                                do {
                                    // When several thumbnail rows share an air_id, each overwrites
                                    // the last, so the car keeps the final row's blob.
                                    car.thmb_array = cursorToFetchCorrespondingImage.getBlob(idximage);
                                } while (cursorToFetchCorrespondingImage.moveToNext());
                            }
                            cursorToFetchCorrespondingImage.close();
                            carList.add(car);
                        } while (cursorToFetchCarDetail.moveToNext());
                    }
                }
                catch (Exception e) {
                    // Any failure is printed and swallowed; the partly filled list is still
                    // returned.
                    e.printStackTrace();
                }
                // The SQLiteDatabase is not closed directly; closing the open helper closes the
                // database it opened.
                if (cursorToFetchCarDetail != null)
                    cursorToFetchCarDetail.close();
                if (database != null)
                    database.close();
            }
        }
        return carList;
    }

    /**
     * Refreshes flag, thumbnail and brand for every car in ViperApplication.cars, then stores each
     * car's in-memory name in the cars row with the same air_id. The refresh does not touch names,
     * so names edited in memory survive it and are written back.
     */
    public void updateCarInfo() {
        getFlagOfDevices();
        
        /**
         * Writing new names to the database.
         */
        if (mApplicationContext != null) {
            Databaseconstants database = new Databaseconstants(mApplicationContext, "db", null, Databaseconstants.DATABASE_VERSION);
            SQLiteDatabase inst = database.getWritableDatabase();
            String sqlStatement;
            
            try {
                sqlStatement = "UPDATE cars SET name=? WHERE air_id=?";
                
                for (Cars car : ViperApplication.cars) {
                    // A new statement is compiled and closed for each car; an air_id with no
                    // matching row leaves the table unchanged.
                    SQLiteStatement sqlStmt = inst.compileStatement(sqlStatement);
                    sqlStmt.bindString(1, car.carName);
                    sqlStmt.bindString(2, car.airId);
                    sqlStmt.execute();
                    sqlStmt.close();
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
            inst.close();
            database.close();
        }
        
    }
    
    /**
     * Loads flag, thumbnail and brand of the cars in ViperApplication.cars from the database.
     */
    private void getFlagOfDevices() {
        if (mApplicationContext != null) {
            SharedPreferences prefs_pwd = mApplicationContext.getSharedPreferences("credentials", Context.MODE_PRIVATE);
            String login = prefs_pwd.getString("username", null);
            if (login != null) {
                Databaseconstants database = null;
                SQLiteDatabase sqlDb = null;
                try {
                    database = new Databaseconstants(mApplicationContext.getApplicationContext(),
                            "db", null, Databaseconstants.DATABASE_VERSION);
                    
                    sqlDb = database.getReadableDatabase();
                    String sqlStatement = "select flag from cars where device_id=?";
                    Cursor cursorToFetchCarDetail;
                    
                    // The first pass sets each car's flag from the cars row with its device_id; a
                    // car with no matching row keeps its previous flag.
                    for (Cars car : ViperApplication.cars) {
                        cursorToFetchCarDetail = sqlDb.rawQuery(sqlStatement, new String[] { car.deviceId });
                        int idxflag = cursorToFetchCarDetail.getColumnIndexOrThrow("Flag");
                        if (cursorToFetchCarDetail.moveToFirst()) {
                            car.flag = cursorToFetchCarDetail.getString(idxflag);
                        }
                        cursorToFetchCarDetail.close();
                    }
                    
                    sqlStatement = "select * from thumbnail where air_id=?";
                    
                    Cursor cursorToFetchCarBrand;
                    // The second pass looks up thumbnail rows by air_id and takes both the image
                    // and the brand from the first matching row; cars with no row keep their old
                    // values.
                    for (Cars car : ViperApplication.cars) {
                        cursorToFetchCarBrand = sqlDb.rawQuery(sqlStatement, new String[] { car.airId });
                        if (cursorToFetchCarBrand.moveToFirst()) {
                            int idximage = cursorToFetchCarBrand
                                    .getColumnIndexOrThrow("thumbnail");
                            int brandId = cursorToFetchCarBrand.getColumnIndexOrThrow("brand");
                            
                            if (cursorToFetchCarBrand.moveToFirst()) {
                                car.thmb_array = cursorToFetchCarBrand.getBlob(idximage);
                            }
                            car.brand = cursorToFetchCarBrand.getString(brandId);
                        }
                        cursorToFetchCarBrand.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (sqlDb != null)
                    sqlDb.close();
                if (database != null)
                    database.close();
            }
        }
    }
    
    /**
     * 
     * @param whichId
     *            0 air id, 1 asset id, 2 device id, 3 name; other values fall back to 0
     * @return the requested value of the flagged car, or "error" if no user name is stored
     * @throws NullPointerException
     */
    public String getSelectedDevice(int whichId) throws NullPointerException {
        
        // Out-of-range selectors fall back to air_id; for example, whichId 7 becomes 0.
        if ((whichId < 0) || (whichId > 3)) {
            whichId = 0;
        }
        
        String id = null;
        Databaseconstants database = null;
        Cursor cursor = null;
        SharedPreferences prefs_pwd = mApplicationContext.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        String userName = prefs_pwd.getString("username", null);
        // Without a stored user name, the method returns "error" and never opens the database.
        // Otherwise it returns null when no car is flagged or a query fails.
        if (TextUtils.isEmpty(userName)) {
            id = "error";
        }
        else {
            try {
                database = new Databaseconstants(mApplicationContext.getApplicationContext(), "db",
                        null, Databaseconstants.DATABASE_VERSION);
                String sqlStatement = "select * from cars where login=? order by lastupdated";
                SQLiteDatabase sqlDb = database.getReadableDatabase();
                cursor = sqlDb.rawQuery(sqlStatement, new String[] { userName });
                int columnId = 0;
                // Only the index of the requested column is chosen here; the value is read later
                // from whichever row is flagged.
                switch (whichId) {
                    case 0:
                        columnId = cursor.getColumnIndexOrThrow("air_id");
                        break;
                    case 1:
                        columnId = cursor.getColumnIndexOrThrow("asset_id");
                        break;
                    case 2:
                        columnId = cursor.getColumnIndexOrThrow("device_id");
                        break;
                    case 3:
                        columnId = cursor.getColumnIndexOrThrow("name");
                }
                
                int idxflag = cursor.getColumnIndexOrThrow("Flag");
                // Rows are scanned in lastupdated order, and the first whose Flag equals "true"
                // exactly, with case and spacing as written, supplies the value.
                if (cursor.moveToFirst()) {
                    do {
                        String flag = cursor.getString(idxflag);
                        if (flag.equals("true")) {
                            id = cursor.getString(columnId);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception e) {
                // Failures are printed and swallowed, and id stays at whatever was set before the
                // failure.
                e.printStackTrace();
            }
            // Only the cursor and the helper are closed; closing the helper closes the database it
            // returned.
            if (cursor != null) {
                cursor.close();
            }
            
            if (database != null) {
                database.close();
            }
        }
        
        return id;
        
    }
    
    /**
     * Returns true only when the first login row for this id has a loginflag that, once trimmed,
     * equals "true" in any case; for example, " TRUE " counts. A missing row, any other text, or
     * any exception gives false.
     */
    public boolean selectflag(String loginid) {
        Databaseconstants db = null;
        SQLiteDatabase sqldb = null;
        String query = null;
        Cursor c = null;
        try {
            db = new Databaseconstants(mApplicationContext, "db", null, Databaseconstants.DATABASE_VERSION);
            query = "select loginflag from login where login = ?";
            sqldb = db.getReadableDatabase();
            c = sqldb.rawQuery(query, new String[] { loginid });
            int idxloginflag = c.getColumnIndexOrThrow("loginflag");
            if (c.moveToFirst()) {
                String loginflag = c.getString(idxloginflag);
                if (loginflag.trim().equalsIgnoreCase("true")) {
                    // The finally block closes the cursor, database and helper before either
                    // return takes effect.
                    return true;
                }
            }
            return false;
        }
        catch (Exception e) {
            
        }
        finally {
            if (c != null) {
                c.close();
            }
            if (sqldb != null) {
                sqldb.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return false;
    }
    
    /**
     * Uses ViperApplication.sAppContext rather than the context this helper was built with. It
     * takes the air_id of the current user's first flagged car and decodes that car's thumbnail.
     * It returns null when the context or user name is missing, no car is flagged, or no thumbnail
     * row exists.
     */
    public Bitmap selectimage() {
        Bitmap bitmapimage = null;
        SQLiteDatabase sqlDb = null;
        Databaseconstants db = null;
        if (ViperApplication.sAppContext != null) {
            SharedPreferences prefs1 = ViperApplication.sAppContext.getSharedPreferences(
                    "credentials", Context.MODE_PRIVATE);
            String usern1 = prefs1.getString("username", null);
            
            if (usern1 != null) {
                try {
                    db = new Databaseconstants(ViperApplication.sAppContext, "db", null, Databaseconstants.DATABASE_VERSION);
                    String sqlselectairid = "select air_id from cars where login=? and Flag='true'";
                    
                    sqlDb = db.getReadableDatabase();
                    Cursor c1 = sqlDb.rawQuery(sqlselectairid, new String[] { usern1 });
                    int idxairid = c1.getColumnIndexOrThrow("air_id");
                    
                    // Only the first flagged car is used, even if several rows have Flag 'true'.
                    if (c1.moveToFirst()) {
                        String airid = c1.getString(idxairid);
                        
                        String sqlStatement = "select * from thumbnail where air_id=?";
                        Cursor c = sqlDb.rawQuery(sqlStatement, new String[] { airid });
                        int idximage = c.getColumnIndexOrThrow("thumbnail");
                        if (c.moveToFirst()) {
                            do {
                                try {
                                    DeviceInfo item = new DeviceInfo();
                                    item.thmb_array = c.getBlob(idximage);
                                    // Each non-null blob replaces the previous bitmap, so the last
                                    // thumbnail row wins. decodeByteArray returns null for bytes
                                    // it cannot decode, and that null also replaces the earlier
                                    // bitmap.
                                    if (item.thmb_array != null) {
                                        bitmapimage = BitmapFactory.decodeByteArray(item.thmb_array, 0,
                                                item.thmb_array.length);
                                    }
                                }
                                catch (Exception e) {
                                    // An exception while reading or decoding one row moves on to
                                    // the next row.
                                    continue;
                                }
                            } while (c.moveToNext());
                        }
                        if (c != null) {
                            c.close();
                        }
                    }
                    
                    if (c1 != null) {
                        c1.close();
                    }
                }
                catch (SQLiteException e) {
                }
                catch (IllegalArgumentException e) {
                    
                }
                
                // Only the helper is closed; closing it closes the database it opened.
                if (db != null) {
                    db.close();
                }
            }
        }
        return bitmapimage;
    }

    /**
     * Returns the device_id of the last cars row with this asset id. It returns "" for a null or
     * empty assetId or when no row matches, and null when the stored device_id is null.
     */
    public String getDeviceId(String assetId) {
        String deviceId = "";
        if (TextUtils.isEmpty(assetId) == false) {
            Databaseconstants databaseConstants = new Databaseconstants(mApplicationContext, "db",
                    null, Databaseconstants.DATABASE_VERSION);
            String sqlStatement = "SELECT device_id FROM cars WHERE asset_id = ?";
            SQLiteDatabase sqlDatabase = databaseConstants.getReadableDatabase();
            Cursor cursor = sqlDatabase.rawQuery(sqlStatement, new String[] { assetId });
            int deviceId_ColumnIndex = cursor.getColumnIndexOrThrow("device_id");
            // When several rows share the asset id, each overwrites the last, so the final row's
            // value is returned.
            if (cursor.moveToFirst()) {
                do {
                    deviceId = cursor.getString(deviceId_ColumnIndex);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqlDatabase.close();
            databaseConstants.close();
        }
        return deviceId;
    }

}
