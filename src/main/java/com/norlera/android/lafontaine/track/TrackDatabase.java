/*
 * Stores and reads a tracking app's data in one SQLite database named "db", opened through a
 * Databaseconstants helper. The Alert table holds per-device alert settings keyed by device id and
 * alert type, and alerts holds received alert events. locateTable holds located positions,
 * previousHistoryTable holds an address history, and cars supplies the asset-to-device id pairs.
 * Callers share one instance from getInstance, but most data methods build a fresh helper from
 * ViperApplication.sAppContext, open the database, run one statement or query and close it again,
 * so no connection is kept between calls. Lookups by asset id first map it to a device id through
 * cars on the already open database, then read Alert by device id and alert type.
 */
package com.norlera.android.lafontaine.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.modelclass.PreviousHistoryData;
import com.norlera.android.lafontaine.modelclass.ScheduleDataSet;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.Helper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

/*
 * TrackDatabase class used to interact with database 
 */
public class TrackDatabase {
	/**
	 * Written into integer flag columns by saveAlertData; getAlertData reads a flag back as true
	 * only when it equals 1.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	/**
	 * Holds whichever helper the latest method created; nearly every data method replaces it with
	 * a new instance, so it carries no state from one call to the next.
	 */
	private Databaseconstants trackDatabase;

	// implementing singleton
	private TrackDatabase(Context currentContext) {
	}

	/**
	 * Single shared instance, cleared by destroyTrackDatabase so the next getInstance call builds
	 * a new one.
	 */
	private static TrackDatabase globalInstance;

	/**
	 * The context argument is passed to the constructor but not kept; database work uses
	 * ViperApplication.sAppContext instead.
	 */
	public static TrackDatabase getInstance(Context context) {
		if (globalInstance != null) {
			return globalInstance;
		} else {
			globalInstance = new TrackDatabase(context);
		}
		return globalInstance;
	}

	/*
	 * Method used to fetch Battery Alert status (alert type 4)
	 */
	public boolean getBatteryAlertStatus(String deviceId) {
		// Stays 0 when no Alert row exists for this device and the battery alert type, so a
		// missing row reads as off.
		int toggleValue = 0;
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase database = trackDatabase.getWritableDatabase();

		// The battery alert reuses the speedAlert column of its Alert row as its on/off flag,
		// matching what toggleBatteryAlert writes.
		Cursor cursor = database.query("Alert", new String[] { "speedAlert" },
				"device_id = ? AND Alert = ?", new String[] { deviceId,
						String.valueOf(AppConstants.BATTERY_ALERT) }, null, null, null);
		if (cursor.moveToFirst()) {
			int speedAlert = cursor.getColumnIndex("speedAlert");
			toggleValue = cursor.getInt(speedAlert);

		}
		cursor.close();
		database.close();
		// Only a stored value of exactly 1 counts as on; any other number gives false.
		if (toggleValue == 1) {
			return true;
		}
		return false;
	}

	/* Method to set the alert status of Battery power saver alert */
	public void toggleBatteryAlert(String deviceId, int toggleValue) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase database = trackDatabase.getWritableDatabase();

		// Values to be inserted
		ContentValues toggleAlertContentValues = new ContentValues();
		toggleAlertContentValues.put("Alert", Integer.valueOf(AppConstants.BATTERY_ALERT));
		toggleAlertContentValues.put("device_id", deviceId);
		toggleAlertContentValues.put("speedAlert", Integer.valueOf(toggleValue));
		// Writes the toggle into speedAlert of the row for this device and the battery alert type;
		// INSERT OR REPLACE replaces an existing row only where the table's constraints make the
		// new row conflict with it.
		String statement = "INSERT OR REPLACE INTO Alert( Alert , device_id , speedAlert) VALUES (?,?,?)";
		SQLiteStatement sqlStmt = database.compileStatement(statement);
		sqlStmt.bindLong(1, AppConstants.BATTERY_ALERT);
		sqlStmt.bindString(2, deviceId);
		sqlStmt.bindLong(3, toggleValue);

		try {
			// A failed insert is only printed, so the caller is not told the toggle was not saved.
			sqlStmt.executeInsert();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		database.close();
	}

	/* Method to delete all the alerts from db */
	public void deleteAlerts() {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase database = trackDatabase.getWritableDatabase();
		// Empties the alerts event table filled by saveAlerts; the per-device settings in the
		// Alert table are not touched.
		database.delete("alerts", null, null);
		database.close();
		if (trackDatabase != null)
			trackDatabase.close();
	}

	/* save data to alert table */
	public synchronized void saveAlerts(ArrayList<LocateHistoryData> alertList)
			throws IllegalStateException {
		try {
			trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
					"db", null, Databaseconstants.DATABASE_VERSION);
			// Nothing is written when the application context is null, and the exception handler
			// below also swallows failures, so callers get no signal either way.
			if (ViperApplication.sAppContext != null) {
				SQLiteDatabase database = trackDatabase.getWritableDatabase();
				String statement = "INSERT INTO alerts( shortName , eventcode , latitude , longitude , description , assetId , heading , speed , address , date) VALUES (?,?,?,?,?,?,?,?,?,?)";
				// One compiled statement is reused for every list item, with its bindings reset at
				// the start of each pass.
				SQLiteStatement sqlStmt = database.compileStatement(statement);

				for (LocateHistoryData realTimeAlertObject : alertList) {
					// optional columns must not keep the previous row's values
					sqlStmt.clearBindings();
					// shortName, eventCode, description and assetId are always bound; a null in
					// one of the string fields makes bindString throw, which the outer catch
					// handles, ending the loop for the remaining items.
					sqlStmt.bindString(1, realTimeAlertObject.shortName);
					sqlStmt.bindLong(2, realTimeAlertObject.eventCode);

					// Empty optional fields stay unbound and are therefore stored as NULL.
					if (!TextUtils.isEmpty(realTimeAlertObject.latitude))
						sqlStmt.bindString(3, realTimeAlertObject.latitude);
					if (!TextUtils.isEmpty(realTimeAlertObject.longitude))
						sqlStmt.bindString(4, realTimeAlertObject.longitude);
					sqlStmt.bindString(5, realTimeAlertObject.description);
					sqlStmt.bindString(6, realTimeAlertObject.assetId);
					if (!TextUtils.isEmpty(realTimeAlertObject.heading))
						sqlStmt.bindString(7, realTimeAlertObject.heading);
					if (!TextUtils.isEmpty(realTimeAlertObject.speed))
						sqlStmt.bindString(8, realTimeAlertObject.speed);
					if (!TextUtils.isEmpty(realTimeAlertObject.address))
						sqlStmt.bindString(9, realTimeAlertObject.address);
					if (!TextUtils.isEmpty(realTimeAlertObject.date))
						sqlStmt.bindString(10, realTimeAlertObject.date);

					try {
						// A single failed insert is printed and the loop goes on with the next
						// item.
						sqlStmt.executeInsert();

					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
				database.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Get the alerts from DB
	public synchronized ArrayList<LocateHistoryData> getAlerts() {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		ArrayList<LocateHistoryData> locateList = null;
		LocateHistoryData liveAlertData = null;

		// Returns null, not an empty list, when the context is null or no stored alert matches.
		if (ViperApplication.sAppContext != null) {

			SQLiteDatabase database = trackDatabase.getReadableDatabase();
			// The string from Helper's getAssetIds is placed inside the IN parentheses as is, so
			// only alerts for the asset ids it lists are returned.
			String query = "SELECT * FROM alerts WHERE assetId IN ("
					+ Helper.getInstance(ViperApplication.sAppContext)
							.getAssetIds() + ")";
			Cursor cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				locateList = new ArrayList<LocateHistoryData>();
				// Column indexes are looked up once before the loop and reused for every row.
				int name = cursor.getColumnIndex("shortName");
				int event = cursor.getColumnIndex("eventcode");
				int date = cursor.getColumnIndex("date");
				int latitude = cursor
						.getColumnIndex("latitude");
				int longitude = cursor
						.getColumnIndex("longitude");
				int assetid = cursor.getColumnIndex("assetId");
				int heading = cursor.getColumnIndex("heading");
				int speed = cursor.getColumnIndex("speed");
				int description = cursor
						.getColumnIndex("description");
				int address = cursor.getColumnIndex("address");
				do {
					liveAlertData = new LocateHistoryData();
					liveAlertData.shortName = cursor.getString(name);
					liveAlertData.eventCode = (int) cursor.getLong(event);

					liveAlertData.date = cursor.getString(date);

					try {
						// The stored date text is passed through setUserTimeZone; if it cannot be
						// parsed the item shows "N/A" instead of the raw value.
						liveAlertData.date = AppUtils.getAppUtilsObject()
								.setUserTimeZone(liveAlertData.date);
					} catch (ParseException e) {
						liveAlertData.date = "N/A";
						e.printStackTrace();

					}
					liveAlertData.latitude = cursor.getString(latitude);
					liveAlertData.longitude = cursor.getString(longitude);
					liveAlertData.assetId = cursor.getString(assetid);
					liveAlertData.heading = cursor.getString(heading);
					liveAlertData.speed = cursor.getString(speed);
					liveAlertData.description = cursor.getString(description);
					liveAlertData.address = cursor.getString(address);

					locateList.add(liveAlertData);
				} while (cursor.moveToNext());

			}
			cursor.close();
			database.close();
			if (locateList != null) {
				// Sorting uses LocateHistoryData's own natural ordering, so the order of the
				// result is decided there and not by the query.
				Collections.sort(locateList);
			}

		}

		return locateList;
	}

	// Save data to previousHistory table
	public void saveAddress(PreviousHistoryData previousData) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase database = trackDatabase.getWritableDatabase();

		// Values to be inserted
		String statement = "INSERT OR REPLACE INTO previousHistoryTable( geoPoint , address , startDate , Alert) VALUES (?,?,?,?)";
		SQLiteStatement sqlStmt = database.compileStatement(statement);
		// geoPoint and startDate must be non-null, since bindString throws on null; an empty
		// address is left unbound and stored as NULL.
		sqlStmt.bindString(1, previousData.geoPoint);
		if (!TextUtils.isEmpty(previousData.address)) {
			sqlStmt.bindString(2, previousData.address);
		}
		sqlStmt.bindString(3, previousData.startDate);
		// The alert type is saved in the Alert column, and getAddressHistory filters on that
		// column.
		sqlStmt.bindLong(4, previousData.alertType);

		try {
			sqlStmt.executeInsert();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		database.close();

		if (trackDatabase != null)
			trackDatabase.close();
	}

	/**
	 * Returns the address history saved by saveAddress for one alert type, or null when no row has
	 * that type.
	 */
	public ArrayList<PreviousHistoryData> getAddressHistory(int AlertIndex) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		ArrayList<PreviousHistoryData> addressHistory = null;
		PreviousHistoryData address;
		SQLiteDatabase database = trackDatabase.getReadableDatabase();
		// The int is appended directly to the SQL text; no bound parameter is needed for a number.
		String query = "SELECT * FROM previousHistoryTable WHERE Alert=" + AlertIndex;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			addressHistory = new ArrayList<PreviousHistoryData>();
			int address_ColumnIndex = cursor
					.getColumnIndex("address");
			int geopoint_ColumnIndex = cursor
					.getColumnIndex("geoPoint");
			int startDateIndex = cursor
					.getColumnIndex("startDate");
			do {
				// Only address, geoPoint and startDate are copied; the alert type is not read back
				// into each item.
				address = new PreviousHistoryData();
				address.address = cursor.getString(address_ColumnIndex);
				address.geoPoint = cursor.getString(geopoint_ColumnIndex);
				address.startDate = cursor.getString(startDateIndex);

				addressHistory.add(address);
			} while (cursor.moveToNext());

		}
		cursor.close();
		database.close();
		if (trackDatabase != null)
			trackDatabase.close();

		return addressHistory;
	}

	/*
	 * This method saves located position of the asset to DB
	 */

	public void saveLocatedPosition(String deviceId,
			LocateHistoryData locateHistoryObject) {
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase database = trackDatabase.getWritableDatabase();

		// Values to be inserted
		String statement = "INSERT OR REPLACE INTO locateTable(device_id,latitude,longitude,date,address,speed,heading) VALUES (?,?,?,?,?,?,?)";
		SQLiteStatement sqlStmt = database.compileStatement(statement);
		sqlStmt.bindString(1, deviceId);
		// latitude, longitude, address, speed and heading must be non-null, since bindString
		// throws on null values.
		sqlStmt.bindString(2, locateHistoryObject.latitude);
		sqlStmt.bindString(3, locateHistoryObject.longitude);
		if (!TextUtils.isEmpty(locateHistoryObject.date)) {
			sqlStmt.bindString(4, locateHistoryObject.date);
		}
		sqlStmt.bindString(5, locateHistoryObject.address);
		sqlStmt.bindString(6, locateHistoryObject.speed);
		sqlStmt.bindString(7, locateHistoryObject.heading);

		try {
			// Any failure here is printed and the method still closes the database and returns
			// normally.
			sqlStmt.executeInsert();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();

		if (trackDatabase != null)
			trackDatabase.close();
	}

	public LocateHistoryData getLastLocatedPosition(String deviceId) {

		// Stays null when no row matches the device id or when any exception occurs.
		LocateHistoryData locatedAddress = null;
		try {
			// A helper of its own: screens call this on the main thread while background reads
			// open and close the shared one.
			Databaseconstants trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
					"db", null, Databaseconstants.DATABASE_VERSION);
			SQLiteDatabase database = trackDatabase.getReadableDatabase();
			String query = "SELECT * FROM locateTable WHERE device_id=?";
			SQLiteStatement sqlStmt = database.compileStatement(query);
			sqlStmt.bindString(1, deviceId);
			// Only the first matching row is read; the asset id and other fields of the result are
			// left unset.
			Cursor cursor = database.rawQuery(query, new String[] { deviceId });
			if (cursor.moveToFirst()) {
				locatedAddress = new LocateHistoryData();
				int latitude = cursor.getColumnIndex("latitude");
				int longitude = cursor
						.getColumnIndex("longitude");
				int date = cursor.getColumnIndex("date");
				int speed = cursor.getColumnIndex("speed");
				int addressColumn = cursor
						.getColumnIndex("address");
				int heading = cursor.getColumnIndex("heading");
				locatedAddress.address = cursor.getString(addressColumn);
				locatedAddress.date = cursor.getString(date);
				locatedAddress.latitude = cursor.getString(latitude);
				locatedAddress.longitude = cursor.getString(longitude);
				locatedAddress.speed = cursor.getString(speed);
				locatedAddress.heading = cursor.getString(heading);

			}
			cursor.close();
			database.close();

			if (trackDatabase != null)
				trackDatabase.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return locatedAddress;
	}

	// Delete all data from locate table

	public static void deleteLocateHistory(Context currentContext) {

		// Static and independent of the shared instance, so it uses the caller's context to open
		// the database.
		Databaseconstants trackDatabase = new Databaseconstants(currentContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase database = trackDatabase.getWritableDatabase();
		String txnStmnt = "DELETE FROM locateTable";
		// The delete runs only if the database came back open; the helper is closed afterwards in
		// either case.
		if (database != null && database.isOpen()) {
			SQLiteStatement sqlStmt = database.compileStatement(txnStmnt);
			sqlStmt.execute();
			database.close();
		}
		if (trackDatabase != null)
			trackDatabase.close();
	}

	/**
	 * Clears the located positions and drops the singleton; the other tables keep their rows.
	 */
	public static void destroyTrackDatabase(Context currentContext) {
		deleteLocateHistory(currentContext);
		globalInstance = null;
	}

	// Data save into database
	public long saveAlertData(ScheduleDataSet dataSet) {

		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase database = trackDatabase.getWritableDatabase();
		String insert = "INSERT OR REPLACE INTO Alert"
				+ "(Alert,device_id,speedAlert,scheduleAlert,position,units,startDate,endDate,repeat,days,clockType,address,geoPoint,timestamp)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

		// Values to be inserted
		SQLiteStatement sqlStmt = database.compileStatement(insert);
		sqlStmt.bindLong(1, dataSet.alertType);
		sqlStmt.bindString(2, dataSet.deviceId);

		// The two toggles are stored as 1 or 0 through TRUE and FALSE.
		sqlStmt.bindLong(3, dataSet.speedAlertToggleValue ? TRUE : FALSE);
		sqlStmt.bindLong(4, dataSet.scheduleToggleValue ? TRUE : FALSE);
		sqlStmt.bindLong(5, dataSet.position);
		sqlStmt.bindString(6, dataSet.units);
		// Empty start and end dates, address and geoPoint are left unbound, so those columns are
		// stored as NULL for this row.
		if (!TextUtils.isEmpty(dataSet.startDate)) {
			sqlStmt.bindString(7, dataSet.startDate);
		}
		if (!TextUtils.isEmpty(dataSet.endDate)) {
			sqlStmt.bindString(8, dataSet.endDate);
		}
		sqlStmt.bindString(9, dataSet.repeat);
		sqlStmt.bindString(10, dataSet.days);
		sqlStmt.bindLong(11, dataSet.clockType);
		if (!TextUtils.isEmpty(dataSet.address)) {
			sqlStmt.bindString(12, dataSet.address);
		}

		if (!TextUtils.isEmpty(dataSet.geoPoint)) {
			sqlStmt.bindString(13, dataSet.geoPoint);
		}
		// The timestamp column gets AppUtils.getStartDate() at save time, not a value from the
		// data set.
		sqlStmt.bindString(14, AppUtils.getStartDate());
		long result = sqlStmt.executeInsert();
		database.close();
		if (trackDatabase != null) {
			trackDatabase.close();
		}
		return result;
	}

	// Update Alert table in database
	public long updateAlertData(ScheduleDataSet dataSet) {

		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase database = trackDatabase.getWritableDatabase();
		// Changes only the schedule fields of the row matching the device id and alert type;
		// toggles, position, units, address and geoPoint stay as they were.
		String update = "UPDATE Alert SET startDate=?,endDate=?,repeat=?,days=?,clockType=? WHERE device_id=? AND Alert=?";

		// Values to be updated
		SQLiteStatement sqlStmt = database.compileStatement(update);

		// A start or end date that is empty is left unbound, which writes NULL over the stored
		// date.
		if (!TextUtils.isEmpty(dataSet.startDate)) {
			sqlStmt.bindString(1, dataSet.startDate);
		}
		if (!TextUtils.isEmpty(dataSet.endDate)) {
			sqlStmt.bindString(2, dataSet.endDate);
		}
		sqlStmt.bindString(3, dataSet.repeat);
		sqlStmt.bindString(4, dataSet.days);
		sqlStmt.bindLong(5, dataSet.clockType);
		sqlStmt.bindString(6, dataSet.deviceId);
		sqlStmt.bindLong(7, dataSet.alertType);
		long result = sqlStmt.executeInsert();
		sqlStmt.close();
		database.close();
		if (trackDatabase != null) {
			trackDatabase.close();
		}
		return result;
	}

	/*
	 * This function is used to get the data for alerts from Db
	 */

	public ScheduleDataSet getAlertData(int Alerttype, String devID) {

		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		ScheduleDataSet dataPreferences = new ScheduleDataSet();

		SQLiteDatabase database = trackDatabase.getReadableDatabase();
		String query = "SELECT * FROM Alert WHERE device_id=? AND Alert=?";
		dataPreferences.deviceId = devID;
		// A null device id is replaced with an empty string because a null selection argument
		// cannot be bound.
		Cursor cursor = database.rawQuery(query, new String[] {
				dataPreferences.deviceId != null ? dataPreferences.deviceId
						: "", String.valueOf(Alerttype) });

		// Column indexes come from the result's column list, which exists even when there are no
		// rows, so they can be read before moveToFirst.
		int speedAlertColumnIndex = cursor.getColumnIndexOrThrow("speedAlert");
		int scheduleAlertColumnIndex = cursor
				.getColumnIndexOrThrow("scheduleAlert");
		int positionColumnIndex = cursor.getColumnIndexOrThrow("position");
		int unitsColumnIndex = cursor.getColumnIndexOrThrow("units");
		int startDateColumnIndex = cursor.getColumnIndexOrThrow("startDate");
		int endDateColumnIndex = cursor.getColumnIndexOrThrow("endDate");
		int repeatColumnIndex = cursor.getColumnIndexOrThrow("repeat");
		int daysColumnIndex = cursor.getColumnIndexOrThrow("days");
		int clockTypeColumnIndex = cursor.getColumnIndexOrThrow("clockType");
		int addressColumnIndex = cursor
				.getColumnIndexOrThrow("address");
		int geoPointColumnIndex = cursor
				.getColumnIndexOrThrow("geoPoint");

		if (cursor.moveToFirst()) {

			// Every matching row overwrites the same object, so with several rows the values of
			// the last one are returned.
			do {
				dataPreferences.speedAlertToggleValue = cursor
						.getLong(speedAlertColumnIndex) == 1;
				dataPreferences.scheduleToggleValue = cursor
						.getLong(scheduleAlertColumnIndex) == 1;
				dataPreferences.position = cursor.getInt(positionColumnIndex);
				dataPreferences.units = cursor.getString(unitsColumnIndex);
				// NULL dates are skipped so the object's existing startDate and endDate are kept
				// instead of being set to null.
				if (!cursor.isNull(startDateColumnIndex)) {
					dataPreferences.startDate = cursor
							.getString(startDateColumnIndex);
				}
				if (!cursor.isNull(endDateColumnIndex)) {
					dataPreferences.endDate = cursor
							.getString(endDateColumnIndex);
				}
				dataPreferences.repeat = cursor.getString(repeatColumnIndex);
				dataPreferences.days = cursor.getString(daysColumnIndex);
				dataPreferences.clockType = cursor.getInt(clockTypeColumnIndex);
				dataPreferences.address = cursor.getString(addressColumnIndex);
				dataPreferences.geoPoint = cursor
						.getString(geoPointColumnIndex);
			} while (cursor.moveToNext());
		}

		cursor.close();
		database.close();
		if (trackDatabase != null) {
			trackDatabase.close();
		}
		return dataPreferences;

	}

	/*
	 * This function is used to get the device id of the asset
	 */
	public synchronized String getDeviceId(String assetId)
			throws IllegalStateException {

		// Returns an empty string when assetId is empty, the context is null, or cars has no row
		// for it.
		String deviceId = "";
		if (!TextUtils.isEmpty(assetId)) {
			trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
					"db", null, Databaseconstants.DATABASE_VERSION);
			if (ViperApplication.sAppContext != null) {
				SQLiteDatabase sqlDatabase = trackDatabase
						.getReadableDatabase();
				String query = "SELECT device_id FROM cars WHERE asset_id = ?";
				Cursor deviceIdCursor = sqlDatabase.rawQuery(query,
						new String[] { assetId });
				int deviceIdColumnIndex = deviceIdCursor
						.getColumnIndexOrThrow("device_id");

				if (deviceIdCursor.moveToFirst()) {
					// If several cars rows share the asset id, the device id of the last row is
					// returned.
					do {
						deviceId = deviceIdCursor.getString(deviceIdColumnIndex);
					} while (deviceIdCursor.moveToNext());
				}
				deviceIdCursor.close();
				sqlDatabase.close();
			}
		}

		return deviceId;
	}

	/*
	 * This method is used to get the AssetId of the corresponding device
	 */
	public String getAssetId(String deviceId) {

		// Returns an empty string for an empty device id or when no cars row matches; with several
		// matches the last row's asset id wins.
		String assetId = "";
		if (!TextUtils.isEmpty(deviceId)) {
			trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
					"db", null, Databaseconstants.DATABASE_VERSION);
			SQLiteDatabase sqlDatabase = trackDatabase.getReadableDatabase();
			String query = "SELECT asset_id FROM cars WHERE device_id = ?";
			Cursor assetIdCursor = sqlDatabase.rawQuery(query,
					new String[] { deviceId });
			int assetIdColumnIndex = assetIdCursor
					.getColumnIndexOrThrow("asset_id");

			if (assetIdCursor.moveToFirst()) {
				do {
					assetId = assetIdCursor.getString(assetIdColumnIndex);
				} while (assetIdCursor.moveToNext());
			}
			assetIdCursor.close();
			sqlDatabase.close();

		}

		return assetId;
	}

	/*
	 * This method is used to get the Device Id of the corresponding assetId
	 * This function accepts App Database Reference
	 */
	public String getDeviceId(String assetId, SQLiteDatabase database) {

		String deviceId = "";
		if (!TextUtils.isEmpty(assetId)) {
			String query = "SELECT device_id FROM cars WHERE asset_id = ?";
			Cursor deviceIdCursor = database.rawQuery(query,
					new String[] { assetId });
			int deviceIdColumnIndex = deviceIdCursor
					.getColumnIndexOrThrow("device_id");

			if (deviceIdCursor.moveToFirst()) {
				do {
					deviceId = deviceIdCursor.getString(deviceIdColumnIndex);
				} while (deviceIdCursor.moveToNext());
			}
			deviceIdCursor.close();

		}

		return deviceId;
	}

	/*
	 * This method is used to get the Speed and units of the corresponding
	 * assetid
	 */
	public synchronized String getSpeedAndUnits(String assetId)
			throws IllegalArgumentException, IllegalStateException {

		// Returns an empty string when the context is null or the asset id has no device id in
		// cars.
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		String speedAndUnits = "";
		String unitsOut = "";
		int speedIndex = 0;
		if (ViperApplication.sAppContext != null) {
			SQLiteDatabase database = trackDatabase.getReadableDatabase();
			String deviceId = getDeviceId(assetId, database);
			if (!TextUtils.isEmpty(deviceId)) {

				String query = "SELECT position,units FROM Alert WHERE device_id=? AND Alert=?";
				// Reads position and units from the device's Alert row whose Alert value is 0.
				Cursor cursor = database.rawQuery(query, new String[] {
						deviceId, "0" });
				int positionColumnIndex = cursor
						.getColumnIndexOrThrow("position");
				int unitsColumnIndex = cursor
						.getColumnIndexOrThrow("units");

				// With no such row, position stays 0 and units stay empty, so the result is the
				// first entry of the table chosen from the units preference, with no suffix.
				if (cursor.moveToFirst()) {
					do {
						speedIndex = cursor.getInt(positionColumnIndex);
						unitsOut = cursor.getString(unitsColumnIndex);
					} while (cursor.moveToNext());

				}

				// The table and the suffix both come from the stored units (the user's units
				// preference when no alert is stored). For example, position 2 with units "mph"
				// gives speedArray[2] followed by "mph".
				String speedArray[] = (TextUtils.isEmpty(unitsOut) ? AppUtils.getAppUtilsObject().getUnitsPref(1) : unitsOut).equals("mph") ? AppConstants.speedMilesArray
						: AppConstants.speedKiloMetersArray;

				// The stored position is used directly as an array index, so it must be within the
				// chosen speed table's length.
				speedAndUnits = new StringBuilder(String.valueOf(speedArray[speedIndex]))
						.append(unitsOut).toString();
				cursor.close();
			}

			database.close();
			if (trackDatabase != null) {
				trackDatabase.close();
			}
		}

		return speedAndUnits;

	}

	/*
	 * This method is used to get the time of Fix
	 */
	public synchronized String getTimeOfFix(String assetId, String alertColumn,
			int alertId) throws IllegalStateException {

		// Returns null when the context is null, the asset has no device id, or no Alert row
		// matches.
		String timeStampString = null;
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);
		if (ViperApplication.sAppContext != null) {
			SQLiteDatabase database = trackDatabase.getReadableDatabase();
			String deviceId = getDeviceId(assetId, database);

			if (!TextUtils.isEmpty(deviceId)) {
				// alertColumn is used as a column name of the Alert table, and the value of the
				// first matching row is returned as text.
				Cursor cursor = database.query("Alert", new String[] { alertColumn },
						"device_id = ? AND Alert = ? ", new String[] { deviceId,
								String.valueOf(alertId) }, null, null, null);

				int timeStampIndex = cursor
						.getColumnIndexOrThrow(alertColumn);

				if (cursor.moveToFirst()) {
					timeStampString = cursor.getString(timeStampIndex);
				}
				cursor.close();
			}
			database.close();
			if (trackDatabase != null) {
				trackDatabase.close();
			}
		}

		return timeStampString;
	}

	/* This method is used to de-activate the alert */
	public synchronized long updateAlertAfterDeactivation(int toggleState,
			String assetId, int alert) throws NullPointerException,
			IllegalStateException {

		// result is not reassigned below, so callers always receive -1.
		long result = -1;
		trackDatabase = new Databaseconstants(ViperApplication.sAppContext,
				"db", null, Databaseconstants.DATABASE_VERSION);

		if (ViperApplication.sAppContext != null) {
			SQLiteDatabase database = trackDatabase.getWritableDatabase();
			// The device id is looked up on this same writable connection before the update runs.
			String deviceId = getDeviceId(assetId, database);

			if (!TextUtils.isEmpty(deviceId)) {
				// Writes toggleState into speedAlert for the matching device and alert type;
				// nothing is changed when the asset has no device id.
				String update = "UPDATE Alert SET speedAlert=? WHERE device_id=? AND Alert=?";

				// Values to be updated
				SQLiteStatement sqlStmt = database.compileStatement(update);
				sqlStmt.bindLong(1, toggleState);
				sqlStmt.bindString(2, deviceId);
				sqlStmt.bindLong(3, alert);
				sqlStmt.execute();
				sqlStmt.close();

			}
			database.close();
			if (trackDatabase != null) {
				trackDatabase.close();
			}
		}
		return result;
	}

}
