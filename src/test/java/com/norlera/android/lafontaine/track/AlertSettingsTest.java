package com.norlera.android.lafontaine.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.norlera.android.lafontaine.AppHarness;
import com.norlera.android.lafontaine.HomeTab;
import com.norlera.android.lafontaine.MyVehicle;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.stub.StandInServer;
import com.norlera.android.lafontaine.utils.DateTimePicker;
import com.norlera.android.lafontaine.utils.RepeatSelect;
import com.norlera.android.lafontaine.utils.ViperActivityGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The alert settings of a car, reached from the Cars tab: SetAlert, TrackAlerts, SmartFenceMap, RepeatSelect. */
public class AlertSettingsTest extends AppHarness {

	/** The account as the app keeps it after a first login with the terms accepted: prefs, login row and car rows. */
	private void startLoggedIn() throws JSONException {
		loggedInBefore();
		startAndLogIn();
	}

	/** Starts the app and waits for its login, the car list with the plans and its first alert fetch. */
	private void startAndLogIn() throws JSONException {
		// These three are reset before the start; otherwise a list, locate or fetch left from an
		// earlier start would satisfy the wait below at once. The restart in the fired speed alert
		// test depends on this.
		ViperApplication.cars = null;
		Track.locateData = null;
		StandInServer.requests.clear();
		// The path is built before the app starts so the match below needs the alert fetch for My
		// Sedan's id.
		String fetch = "/history/alerts/" + assetId();
		startApp();
		// The wait needs exactly two cars and a plan name on the second. That means the plans have
		// been read as well as the list, which the Family Van rows in the first test rely on.
		waitFor("the login, the cars and the first alert fetch", () -> HomeTab.isregistered && ViperApplication.cars != null
				&& ViperApplication.cars.size() == 2 && ViperApplication.cars.get(1).planName != null
				&& StandInServer.requests.stream().anyMatch(r -> r.contains(fetch)));
	}

	/** My Sedan's asset id at the stand-in. */
	private static String assetId() throws JSONException {
		return StandInServer.state().getJSONArray("devices").getJSONObject(0).getString("Id");
	}

	/** Cars tab, the car's arrow, then MyVehicle's set alert row. */
	private Activity openSetAlert(int car) {
		// Index 2 is the Cars tab. getChildAt counts the list's visible rows, so car is a row
		// index on screen, not an adapter position.
		tab(2);
		ListView list = (ListView) screen().findViewById(R.id.ListView01);
		list.getChildAt(car).findViewById(R.id.thumbnail).performClick();
		// idle lets the click's started screen become current before the type check.
		idle();
		assertTrue(screen() instanceof MyVehicle);
		click(screen(), R.id.set_alert);
		assertTrue(screen() instanceof SetAlert);
		return screen();
	}

	private void pressBack() {
		// The tab's current activity is its ViperActivityGroup. Back goes to the group's
		// onKeyDown, not to the child screen, so the group decides whether to pop a screen or show
		// a leaving dialog.
		ViperActivityGroup group = (ViperActivityGroup) root.get().getLocalActivityManager().getCurrentActivity();
		group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static AlertDialog dialogShowing(String message) {
		// Polls until the newest dialog is a showing AlertDialog with exactly this message.
		// ProgressDialog extends AlertDialog, so a progress spinner is excluded. String.valueOf
		// turns a missing message into "null" instead of throwing.
		waitFor("the dialog \"" + message + "\"", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
		});
		// Read again after the wait; it is the dialog the condition matched unless another opened
		// in between.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void answer(AlertDialog dialog, int button) {
		// button is an AlertDialog.BUTTON_* constant. idle runs the work the click posts, such as
		// a dismiss or a screen change.
		dialog.getButton(button).performClick();
		idle();
	}

	/** The date and time dialog of a schedule row: the day from now, and the time when the time page can be used. */
	private static void pickDate(Activity screen, int row, int daysAhead, int hour, int minute) {
		screen.findViewById(row).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.add carries over month and year, e.g. two days ahead of Jan 30 gives Feb 1.
		// Calendar's 0-based month goes straight into updateDate.
		day.add(Calendar.DATE, daysAhead);
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		// The time page is used only when its switch is enabled; otherwise hour and minute are
		// ignored. setHour takes 24-hour values, so 12 and 45 read as 12:45 PM in a 12-hour
		// display.
		if (dialog.findViewById(R.id.SwitchToTime).isEnabled()) {
			dialog.findViewById(R.id.SwitchToTime).performClick();
			((TimePicker) dialog.findViewById(R.id.TimePicker)).setHour(hour);
			((TimePicker) dialog.findViewById(R.id.TimePicker)).setMinute(minute);
		}
		dialog.findViewById(R.id.SetDateTime).performClick();
		idle();
		// SetDateTime must close the dialog; a still showing dialog means the pick was refused.
		assertFalse(dialog.isShowing());
	}

	/** Answers the RepeatSelect screen the alert screen started: taps the rows, then Done when picking days. */
	private void repeatSelect(String... rows) {
		Activity group = root.get().getLocalActivityManager().getCurrentActivity();
		// RepeatSelect is started for result by the group, not by the child screen, so the group's
		// shadow records it. Each call takes the next recorded start, so one call per repeat or
		// weekly tap.
		ShadowActivity.IntentForResult started = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(RepeatSelect.class.getName(), started.intent.getComponent().getClassName());
		// setup runs create, start and resume on the same intent the group sent, so RepeatSelect
		// reads the same extras.
		RepeatSelect select = Robolectric.buildActivity(RepeatSelect.class, started.intent).setup().get();
		ListView list = select.getListView();
		for (String row : rows) {
			for (int i = 0; i < list.getCount(); i++) {
				if (row.equals(list.getItemAtPosition(i))) {
					// Each matching row is tapped with a freshly built row view; position and id
					// are both i. A label equal to two rows taps both.
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				}
			}
		}
		// Done is visible only when picking days. A single choice such as "Weekly" finishes the
		// screen on the row tap alone.
		if (select.findViewById(R.id.Button01).getVisibility() == View.VISIBLE) {
			select.findViewById(R.id.Button01).performClick();
		}
		assertTrue(select.isFinishing());
		// The platform hands the result to the group that asked (ActivityGroup.dispatchActivityResult)
		shadowOf(group).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		idle();
	}

	private static boolean checked(Activity screen, int id) {
		return ((ToggleButton) screen.findViewById(id)).isChecked();
	}

	/** The stored alert of My Sedan: speedAlert, position, units, repeat, days, address, geoPoint, startDate. */
	private String[] storedAlert(int type) {
		// Opens the app's own "db" file at version 4 through a separate helper, so the rows read
		// are those the app wrote.
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getReadableDatabase();
		// Column 8, timestamp, is beyond the eight named in the comment above; the fired alert
		// test reads it. The tests use type 0 for speed, 1 for lockdown, 2 for SmartFence and 4
		// for low battery. The result is null when D100 has no row of that type.
		Cursor cursor = db.rawQuery("select speedAlert,position,units,repeat,days,address,geoPoint,startDate,timestamp"
				+ " from Alert where device_id='D100' and Alert=?", new String[] { String.valueOf(type) });
		String[] row = null;
		if (cursor.moveToFirst()) {
			row = new String[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = cursor.getString(i);
			}
		}
		cursor.close();
		db.close();
		return row;
	}

	private static String serverTime(long millis) {
		// A fixed pattern and a fixed GMT-8 zone make two such strings compare by time with
		// compareTo, e.g. "2026-01-02 10:20:30" sorts before "2026-01-02 10:20:31".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		return format.format(new Date(millis));
	}

	private static JSONObject settings(int device) throws JSONException {
		// device 0 is My Sedan, 1 Family Van.
		return StandInServer.state().getJSONArray("devices").getJSONObject(device).getJSONObject("Settings");
	}

	private static List<JSONObject> schedules() throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = StandInServer.state().getJSONArray("schedules");
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		return list;
	}

	@Test
	public void lowBatteryToggleIsKeptAndEachRowOpensItsAlertOrThePlanMessage() throws Exception {
		synchronized (StandInServer.class) {
			StandInServer.state().getJSONArray("devices").getJSONObject(1).put("PlanName", "GPS Tracking");
		}
		startLoggedIn();
		Activity setAlert = openSetAlert(0);
		assertEquals("My Sedan", text(setAlert, R.id.title));
		assertTrue(setAlert.findViewById(R.id.BatterAlertFeature).isShown());
		assertFalse(checked(setAlert, R.id.batteryAlert));
		click(setAlert, R.id.batteryAlert);
		// Turning the toggle on shows a confirmation. Only after it is answered do the command,
		// the device setting and local row type 4 get checked.
		answer(dialogShowing("Low Battery Alert is now on."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(StandInServer.commands.contains("D100/enable_battery_alert"));
		assertTrue(settings(0).getBoolean("battery_alert"));
		assertEquals("1", storedAlert(4)[0]);

		// Back leaves for MyVehicle. Reopening SetAlert shows the toggle from what was stored, not
		// from the old screen.
		pressBack();
		click(screen(), R.id.set_alert);
		setAlert = screen();
		assertTrue(checked(setAlert, R.id.batteryAlert));
		int[] rows = { R.id.speedbutton, R.id.lockdownbutton, R.id.smartfencebutton, R.id.hotspotbutton };
		String[] names = { "Speed Alert", "Lockdown Alert", "SmartFence Alert", "HotSpot Alert" };
		for (int i = 0; i < rows.length; i++) {
			click(setAlert, rows[i]);
			assertTrue(screen() instanceof TrackAlerts);
			assertEquals(names[i], text(screen(), R.id.alertName));
			assertEquals("My Sedan", text(screen(), R.id.title));
			pressBack();
			assertTrue(screen() instanceof SetAlert);
		}

		// Two backs return to the car list, where openSetAlert(1) begins.
		pressBack();
		pressBack();
		setAlert = openSetAlert(1);
		assertEquals("Family Van", text(setAlert, R.id.title));
		// Family Van's plan answers these two rows with the privilege message, and the screen
		// stays on SetAlert.
		for (int row : new int[] { R.id.smartfencebutton, R.id.hotspotbutton }) {
			click(setAlert, row);
			answer(dialogShowing(app.getString(R.string.tracking_privilege)), AlertDialog.BUTTON_POSITIVE);
			assertTrue(screen() instanceof SetAlert);
		}
	}

	@Test
	public void speedAlertWithAWeeklyScheduleReachesTheServerShowsAgainAndAsksBeforeLeavingChanges() throws Exception {
		// Metric is stored before the start, so the speed screen opens at 60 km/h.
		app.getSharedPreferences("credentials", 0).edit().putString("units", "Metric").commit();
		startLoggedIn();
		click(openSetAlert(0), R.id.speedbutton);
		Activity speed = screen();
		assertEquals("60", text(speed, R.id.mph));
		assertEquals("km/h", text(speed, R.id.distanceUnit));
		click(speed, R.id.plus);
		// Two taps take the shown value from 60 to the 80 read back below.
		click(speed, R.id.plus);
		click(speed, R.id.speedAlertToggle);
		click(speed, R.id.scheduleToggle);
		assertTrue(speed.findViewById(R.id.scheduleControl).isShown());
		click(speed, R.id.repeat);
		repeatSelect("Weekly");
		assertEquals("Weekly", text(speed, R.id.repeatOptions));
		pickDate(speed, R.id.startDate, 2, 0, 0);

		// Weekly with no day chosen is refused. Nothing is posted, and the alert toggle is turned
		// back off, so it is switched on again below.
		click(speed, R.id.set);
		answer(dialogShowing(app.getString(R.string.no_week_selected)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(schedules().isEmpty());
		assertFalse(checked(speed, R.id.speedAlertToggle));

		click(speed, R.id.speedAlertToggle);
		click(speed, R.id.weekly);
		repeatSelect("Monday", "Wednesday");
		click(speed, R.id.set);
		answer(dialogShowing("Speed Alert is now on."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen() instanceof SetAlert);
		// The device setting and the second schedule both hold 200mph, the first schedule the
		// chosen 80kmph. Both are everyday schedules for My Sedan's asset.
		assertEquals("200mph", settings(0).getString("speed_alert"));
		List<JSONObject> schedules = schedules();
		assertEquals(2, schedules.size());
		assertEquals("80kmph", schedules.get(0).getString("ActionParam"));
		assertEquals("200mph", schedules.get(1).getString("ActionParam"));
		for (JSONObject schedule : schedules) {
			assertEquals("set_speed_alert", schedule.getString("Action"));
			assertEquals("everyday", schedule.getString("Type"));
			assertEquals(assetId(), schedule.getString("Assets"));
		}
		String[] stored = storedAlert(0);
		assertEquals("1", stored[0]);
		assertEquals("Weekly", stored[3]);
		// Seven flags, Monday first: Monday and Wednesday give 1-0-1-0-0-0-0.
		assertEquals("1-0-1-0-0-0-0", stored[4]);

		click(screen(), R.id.speedbutton);
		speed = screen();
		assertEquals("80", text(speed, R.id.mph));
		assertEquals("km/h", text(speed, R.id.distanceUnit));
		assertTrue(checked(speed, R.id.speedAlertToggle));
		assertTrue(speed.findViewById(R.id.scheduleControl).isShown());
		assertEquals("Weekly", text(speed, R.id.repeatOptions));
		// The first coloured day is Monday, the first of the two chosen.
		assertEquals(Calendar.MONDAY, dayShownBlue(speed));

		// One tap leaves an unsaved change, so back asks first. The negative answer stays, the
		// positive leaves, and neither posts new schedules.
		click(speed, R.id.plus);
		pressBack();
		AlertDialog leave = dialogShowing(app.getString(R.string.setAlertLeavingConfirmationMessage));
		answer(leave, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen() instanceof TrackAlerts);
		pressBack();
		answer(dialogShowing(app.getString(R.string.setAlertLeavingConfirmationMessage)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen() instanceof SetAlert);
		assertEquals(2, schedules().size());
	}

	/** The first day of the week row shown in the chosen colour, as a Calendar day. */
	private static int dayShownBlue(Activity screen) {
		// Parallel arrays, Monday first, matching the stored days order. A day counts as chosen
		// when its text is not opaque black; -1 when none is.
		int[] days = { R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday };
		int[] calendarDays = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
				Calendar.SATURDAY, Calendar.SUNDAY };
		for (int i = 0; i < days.length; i++) {
			if (((TextView) screen.findViewById(days[i])).getCurrentTextColor() != 0xFF000000) {
				return calendarDays[i];
			}
		}
		return -1;
	}

	@Test
	public void lockdownAlertWithAOneTimeScheduleReachesTheServerAndShowsAgain() throws Exception {
		startLoggedIn();
		click(openSetAlert(0), R.id.lockdownbutton);
		Activity lockdown = screen();
		// The lockdown screen hides the speed controls.
		assertFalse(lockdown.findViewById(R.id.speedWatchLayout).isShown());
		click(lockdown, R.id.speedAlertToggle);
		click(lockdown, R.id.scheduleToggle);
		pickDate(lockdown, R.id.startDate, 2, 9, 15);
		pickDate(lockdown, R.id.endDate, 2, 12, 45);
		String start = text(lockdown, R.id.startDate);
		// Either a 12-hour or a 24-hour display passes, whichever the phone's format gives.
		assertTrue(start, start.endsWith("09:15 AM") || start.endsWith("09:15"));
		String end = text(lockdown, R.id.endDate);
		assertTrue(end, end.endsWith("12:45 PM") || end.endsWith("12:45"));
		click(lockdown, R.id.set);
		answer(dialogShowing("Lockdown Alert is now on."), AlertDialog.BUTTON_POSITIVE);
		// Set sends the disable command now and posts two one-time schedules: enable at the start
		// time and disable at the end, matched by their minutes.
		assertTrue(StandInServer.commands.contains("D100/disable_movement_alert"));
		List<JSONObject> schedules = schedules();
		assertEquals(2, schedules.size());
		assertEquals("enable_movement_alert", schedules.get(0).getString("Action"));
		assertEquals("disable_movement_alert", schedules.get(1).getString("Action"));
		assertEquals("once", schedules.get(0).getString("Type"));
		assertFalse(schedules.get(0).has("ActionParam"));
		assertTrue(schedules.get(0).getString("Start").endsWith(":15:00"));
		assertTrue(schedules.get(1).getString("Start").endsWith(":45:00"));
		assertEquals("1", storedAlert(1)[0]);

		click(screen(), R.id.lockdownbutton);
		lockdown = screen();
		assertTrue(checked(lockdown, R.id.speedAlertToggle));
		assertTrue(checked(lockdown, R.id.scheduleToggle));
		assertEquals(start, text(lockdown, R.id.startDate));
		assertEquals(end, text(lockdown, R.id.endDate));
	}

	@Test
	public void weeklyLockdownChosenAt2345OutsideTheServerZonePicksTheStartAtThatTime() throws Exception {
		// the phone's clock reads 23:45 in a zone east of the server's GMT-8
		int offset = Math.floorMod(23 * 60 + 45 - (int) (System.currentTimeMillis() / 60000 % 1440), 1440);
		// The minutes east of UTC at which the local clock reads 23:45, kept in -420 to 1019 so
		// the zone stays east of GMT-8. At UTC 10:00 (600 minutes), 1425 - 600 = 825 gives
		// GMT+13:45. At UTC 05:00 (300), 1125 is at least 1020, so 1125 - 1440 = -315 gives
		// GMT-05:15.
		offset -= offset >= 17 * 60 ? 1440 : 0;
		TimeZone phone = TimeZone.getDefault();
		// Builds an id such as "GMT+13:45"; only the default zone changes, not the clock.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
		try {
			startLoggedIn();
			click(openSetAlert(0), R.id.lockdownbutton);
			Activity lockdown = screen();
			click(lockdown, R.id.scheduleToggle);
			click(lockdown, R.id.repeat);
			repeatSelect("Weekly");
			lockdown.findViewById(R.id.startDate).performClick();
			idle();
			// The picker is read as it opens, before any pick, so its hour is the one the screen
			// chose for a weekly start.
			DateTimePicker picker = (DateTimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.DateTimePicker);
			assertEquals(23, picker.get(Calendar.HOUR_OF_DAY));
		} finally {
			// Restored even on failure, so later tests keep the original zone.
			TimeZone.setDefault(phone);
		}
	}

	@Test
	public void anUpgradeFromVersionThreeKeepsEachCarsTwelveHourSchedule() throws Exception {
		loggedInBefore();
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getWritableDatabase();
		// Rebuilds Alert in its version-3 layout, without the later timestamp column, and stores
		// two 12-hour schedules.
		db.execSQL("drop table Alert");
		db.execSQL("create table Alert (Alert NUMBER, device_id TEXT, speedAlert NUMBER, position NUMBER, units TEXT, scheduleAlert NUMBER,"
				+ " startDate TEXT, endDate TEXT, clockType TEXT, repeat TEXT, days TEXT, address TEXT, geoPoint TEXT, PRIMARY KEY (Alert,device_id))");
		String row = "insert into Alert(Alert,device_id,speedAlert,scheduleAlert,startDate,endDate,clockType,repeat,days)"
				+ " values (1,?,1,1,?,?,'12','Never','0-0-0-0-0-0-0')";
		db.execSQL(row, new Object[] { "D100", "Mon, Jan 05, 2037 01:30 PM", null });
		db.execSQL(row, new Object[] { "D200", "Mon, Jan 05, 2037 03:00 PM", "Mon, Jan 05, 2037 04:00 PM" });
		// With the version set back to 3, the app's next open at version 4 runs the helper's
		// upgrade.
		db.setVersion(3);
		db.close();
		startAndLogIn();
		// The upgrade rewrites 01:30 PM as 13:30 and keeps a null end date null. The second row
		// shows both dates converted.
		assertEquals(1, count("select * from Alert where device_id='D100' and startDate='Mon, Jan 05, 2037 13:30' and endDate is null"));
		assertEquals(1, count("select * from Alert where device_id='D200' and startDate='Mon, Jan 05, 2037 15:00' and endDate='Mon, Jan 05, 2037 16:00'"));
	}

	@Test
	public void smartFenceCentrePickedOnTheMapReachesTheServerAndItsAddressShowsBack() throws Exception {
		app.getSharedPreferences("credentials", 0).edit().putString("units", "Metric").commit();
		startLoggedIn();
		// the car's last locate is stored, and the Track tab has not been opened
		SQLiteDatabase located = new Databaseconstants(app, "db", null, 4).getWritableDatabase();
		// A stored last locate for D100, with no locate data in memory, so the fence screen must
		// take its address from this row.
		located.execSQL("insert or replace into locateTable(device_id,latitude,longitude,date,address,speed,heading) values (?,?,?,?,?,?,?)",
				new Object[] { "D100", "37.780000", "-122.410000", "2026-01-02 10:20:30", "1 Old Rd, Springfield", "25 mph", "90" });
		located.close();
		click(openSetAlert(0), R.id.smartfencebutton);
		Activity fence = screen();
		assertEquals("1 Old Rd, Springfield", text(fence, R.id.address));
		click(fence, R.id.plus);
		// One tap under Metric gives 2 kms, which reaches the device setting as "2km".
		assertEquals("2", text(fence, R.id.mph));
		assertEquals("kms", text(fence, R.id.distanceUnit));
		click(fence, R.id.pickCenter);
		Activity map = screen();
		assertTrue(map instanceof SmartFenceMap);
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		assertEquals("1 Old Rd, Springfield", text(map, R.id.searchText));
		// The map opens centred on the stored locate; the pixel centre maps back to it within
		// 0.001 degrees.
		GeoPoint centre = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
		assertEquals(37.78, centre.getLatitudeE6() / 1E6, 0.001);
		assertEquals(-122.41, centre.getLongitudeE6() / 1E6, 0.001);
		long now = SystemClock.uptimeMillis();
		float x = mapView.getWidth() / 2f + 40, y = mapView.getHeight() / 2f - 40;
		// A tap 40 pixels right of and above the centre: down and up at the same point 50 ms
		// apart. The address of the new centre arrives later, hence the wait.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor("the address of the picked centre", () -> text(map, R.id.searchText).contains("Main St"));
		String address = text(map, R.id.searchText);
		click(map, R.id.ToggleButton01);
		click(map, R.id.set);
		answer(dialogShowing("SmartFence Alert is now on."), AlertDialog.BUTTON_POSITIVE);

		assertTrue(screen() instanceof TrackAlerts);
		assertEquals(address, text(fence, R.id.address));
		assertTrue(checked(fence, R.id.speedAlertToggle));
		String[] stored = storedAlert(2);
		assertEquals("1", stored[0]);
		assertEquals(address, stored[5]);
		JSONObject settings = settings(0);
		// The zone setting is the radius followed by the stored geoPoint text. The same geoPoint
		// is kept in previousHistoryTable for type 2.
		assertEquals("2km," + stored[6], settings.getString("zone2"));
		assertTrue(settings.getBoolean("zone2_exit_alert"));
		assertFalse(settings.getBoolean("zone2_entry_alert"));
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getReadableDatabase();
		Cursor previous = db.rawQuery("select geoPoint from previousHistoryTable where Alert=2", null);
		assertTrue(previous.moveToFirst());
		assertEquals(stored[6], previous.getString(0));
		previous.close();
		db.close();

		pressBack();
		click(screen(), R.id.smartfencebutton);
		assertEquals(address, text(screen(), R.id.address));
		assertEquals("2", text(screen(), R.id.mph));
		assertTrue(checked(screen(), R.id.speedAlertToggle));
	}

	@Test
	public void speedAlertThatFiredIsSwitchedOffAfterTheNextAlertFetch() throws Exception {
		startLoggedIn();
		Activity setAlert = openSetAlert(0);
		click(setAlert, R.id.speedbutton);
		// Eight taps reach the 80mph checked in the setting below.
		for (int i = 0; i < 8; i++) {
			click(screen(), R.id.plus);
		}
		click(screen(), R.id.speedAlertToggle);
		click(screen(), R.id.set);
		answer(dialogShowing("Speed Alert is now on."), AlertDialog.BUTTON_POSITIVE);
		assertEquals("80mph", settings(0).getString("speed_alert"));
		// Column 8, the save time, in the same form as serverTime.
		String savedAt = storedAlert(0)[8];

		waitFor("a server time after the save", () -> serverTime(System.currentTimeMillis()).compareTo(savedAt) > 0);
		synchronized (StandInServer.class) {
			long time = System.currentTimeMillis();
			// An event with code 51 for My Sedan, dated now in server time, appended under the
			// class lock.
			StandInServer.state().getJSONArray("alerts").put(new JSONObject().put("Id", "H9").put("AssetId", assetId())
					.put("ShortName", "My Sedan").put("EventCode", "51").put("Description", "Speed alert")
					.put("Latitude", "37.43").put("Longitude", "-122.09").put("Speed", "84 mph").put("Heading", "0")
					.put("Address", "1 Main St, Springfield, ST 10001, USA").put("Date", serverTime(time))
					.put("TimeOfFix", time / 1000));
		}
		// The next alert fetch: the one the app makes after its login when it is started again
		root.pause().stop().destroy();
		// Clearing the session makes startAndLogIn log in afresh, and its wait requires a new
		// alert fetch.
		HomeTab.sessionid = null;
		HomeTab.isregistered = false;
		startAndLogIn();
		// That fetch switches the local speed alert to 0, and the device setting returns to
		// 200mph.
		waitFor("the speed alert switched off", () -> "0".equals(storedAlert(0)[0]));
		assertEquals("200mph", settings(0).getString("speed_alert"));

		click(openSetAlert(0), R.id.speedbutton);
		assertFalse(checked(screen(), R.id.speedAlertToggle));
	}
}
