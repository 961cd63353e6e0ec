/*
 * Drives the car finder and parking meter screens opened from the More tab, the way a user would.
 * The test stands in for the device: it sends orientation events, camera and note results, and
 * location fixes, and it fires scheduled alarms. It checks results in the views, in the requests
 * `StandInServer` records, and in the `car_finder` table, which it reads and seeds directly
 * through the app's own `Databaseconstants` helper. Results of activities started for a result go
 * through `MoreActivityGroup.moreActivityGroup`, so `group()` and `nextForResult()` work only
 * after a More screen is open. Each test resets the static fields of `CarFinderHome` and
 * `FindMyCar` first, because those statics outlive a single test in the same JVM.
 */
package com.norlera.android.lafontaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.norlera.android.lafontaine.carfinder.AugmentedFeature;
import com.norlera.android.lafontaine.carfinder.CarFinderHome;
import com.norlera.android.lafontaine.carfinder.DirectionsList;
import com.norlera.android.lafontaine.carfinder.FindMyCar;
import com.norlera.android.lafontaine.carfinder.MakeANote;
import com.norlera.android.lafontaine.carfinder.MapOverlay;
import com.norlera.android.lafontaine.carfinder.ParkingMeter;
import com.norlera.android.lafontaine.carfinder.RouteOverlay;
import com.norlera.android.lafontaine.carfinder.SetMeter;
import com.norlera.android.lafontaine.carfinder.ShowHistory;
import com.norlera.android.lafontaine.carfinder.TimeStampService;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.stub.StandInServer;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The car finder (park, picture, note, find my car, directions, history) and the parking meter, from the More tab. */
public class CarFinderTest extends AppHarness {

	/**
	 * The spot the seeded rows place the car at. The map markers read it as
	 * `getLatitudeE6`/`getLongitudeE6`: 37.4220 × 1e6 = 37422000 and -122.0841 × 1e6 = -122084100.
	 * The arrow's expected bearing is computed from it.
	 */
	private static final double CAR_LAT = 37.4220, CAR_LNG = -122.0841;

	private Sensor orientation;

	@Before
	public void giveThePhoneACompass() {
		// Clears the parked spot, note, thumbnail and current location held in statics, so a spot
		// or fix left by an earlier test cannot fill the screens.
		CarFinderHome.sLatitude = null;
		CarFinderHome.sLongitude = null;
		CarFinderHome.sNotes = null;
		CarFinderHome.sThumbnail = null;
		FindMyCar.mCurrentLoction = null;
		// -1 is the value the routing mode starts from here, before any directions request picks
		// one.
		FindMyCar.sRouteBy = -1;
		// Without a registered orientation sensor the compass listeners would have nothing to
		// attach to, and `turnPhone` events would reach no one.
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors()).addSensor(orientation);
	}

	@Test
	public void parksTheCarAtThePhonesPlaceWithAPictureAndANote() throws Exception {
		CarFinderHome home = (CarFinderHome) openMore(R.id.car_finder);
		click(home, R.id.Button01);
		// Parking only completes once a location fix arrives; the address then comes from the
		// geocode request asserted below, built from the fix's coordinates.
		deliverFix();
		waitFor("the parked spot", () -> !text(home, R.id.TextView02).isEmpty());
		assertEquals("8140 Main St,  Springfield", text(home, R.id.TextView02));
		assertTrue(StandInServer.requests.contains("GET /maps/geo?output=json&oe=utf-8&ll=37.775,-122.419&key=YOUR_API_KEY"));
		// `spots()` is newest first, so index 0 is the row this park just saved. Its fields are
		// date, latitude, longitude and first address line, read back as strings.
		String[] spot = spots().get(0);
		assertEquals(1, spots().size());
		assertEquals("37.775 -122.419 8140 Main St,  Springfield", spot[1] + " " + spot[2] + " " + spot[3]);
		// The home screen shows the saved date as an hour and minute; `time()` turns the stored
		// date into the same `hh:mm a` form to compare.
		assertEquals(time(spot[0]), text(home, R.id.TextView01));

		click(home, R.id.Button03);
		Intent camera = nextForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera app returns a small bitmap under the "data" extra; delivering it through the
		// group is how the home screen receives the result, and a non-null image column proves it
		// was stored.
		group().receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		assertNotNull(spotValue("image"));
		click(home, R.id.Button04);
		assertNotNull(((ImageView) dialog().findViewById(R.id.ImageView01)).getDrawable());

		click(home, R.id.Button05);
		Intent note = nextForResult();
		ActivityController<MakeANote> editor = Robolectric.buildActivity(MakeANote.class, note).setup();
		// `MakeANote` is built from the exact intent the home screen started, so it sees the same
		// extras. Its text field is the last child of this layout, and saving sets the result that
		// is handed back to the group by hand.
		LinearLayout page = editor.get().findViewById(R.id.LinearLayout02);
		((EditText) page.getChildAt(page.getChildCount() - 1)).setText("Level 3, row B");
		editor.get().findViewById(R.id.Button01).performClick();
		group().receiveResult(note, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
		assertEquals("Level 3, row B", spotValue("notes"));
		click(home, R.id.Button06);
		assertEquals("Level 3, row B", ((TextView) dialog().findViewById(R.id.TextView01)).getText().toString());

		// parked again a second later on a street with non-ASCII letters; then a lookup that finds no fix saves nothing
		Thread.sleep(1000);
		// Advances the main looper's clock 3.1 s before the next park.
		idleFor(3100);
		StandInServer.state().put("street", "K\u00f6nigstra\u00dfe");
		click(home, R.id.Button01);
		deliverFix();
		// Both conditions are needed: the row count shows the second park was saved, and the text
		// shows the home screen took the non-ASCII street as the server sent it.
		waitFor("the second spot", () -> spots().size() == 2 && text(home, R.id.TextView02).equals("8140 K\u00f6nigstra\u00dfe,  Springfield"));
		assertEquals("8140 K\u00f6nigstra\u00dfe,  Springfield", spots().get(0)[3]);
		idleFor(3100);
		// With no last known GPS location the lookup has no fix to use, which leads to the failure
		// dialog awaited below.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		click(home, R.id.Button01);
		// Advances the looper clock 21 s so the lookup's delayed work can run before the test
		// looks for its answer.
		idleFor(21000);
		// the "Retrieving Location" progress dialog already shows: wait for the lookup's own answer after it
		waitFor("the failure", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Please Turn on Location's Wireless network.", shadowOf(dialog()).getMessage().toString());
		// The failed lookup leaves the row count at 2, so no spot is saved without a fix.
		assertEquals(2, spots().size());
	}

	@Test
	public void findsTheCarOnTheMapWithArrowDirectionsAndCameraView() {
		// An older seeded spot without note or picture; the screens must pick the newest row, not
		// this one.
		addSpot("01/Jan/20 - 08:00:00 AM", 37.41, -122.06, "1 Old Rd,  Springfield", null, null);
		addSpot("28/Feb/24 - 05:00:00 PM", CAR_LAT, CAR_LNG, "2 Car Park Ave,  Springfield", "Level 3", picture());
		CarFinderHome home = (CarFinderHome) openMore(R.id.car_finder);
		waitFor("the parked spot", () -> !text(home, R.id.TextView02).isEmpty());
		click(home, R.id.Button02);
		FindMyCar map = (FindMyCar) screen();
		// The map asks for directions only once the phone's own fix arrives; `dirflg=w` in the
		// request is the walking mode.
		deliverFix();
		waitFor("the directions", () -> screen() instanceof DirectionsList);
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith(
				"GET /maps?f=d&hl=en&saddr=37.775,-122.419&daddr=37.422,-122.0841&dirflg=w&ie=UTF8&output=kml")));
		List<String> rows = rows((ListView) screen().findViewById(R.id.list));
		// Row 0 sums up the destination with a distance and time that depend on the route, so only
		// their shape is matched. Rows 3 and 4 are route steps with fixed texts.
		assertTrue(rows.get(0), rows.get(0).matches("2 Car Park Ave,  Springfield,\n ST 94043 \\| Distance: \\d+\\.\\d mi \\(about \\d+ mins\\)"));
		assertEquals("Head south on Main St | go 24.4 mi", rows.get(3));
		assertEquals("Turn right onto Oak Ave | go 18.4 mi", rows.get(4));

		((ListView) screen().findViewById(R.id.list)).getChildAt(1).performClick();
		idle();
		// Tapping a list row returns to the same `FindMyCar` instance rather than a new one.
		assertTrue(screen() == map);
		MapView mapView = map.findViewById(R.id.mapview);
		int segments = 0;
		List<String> markers = new ArrayList<String>();
		// Each `RouteOverlay` is one drawn route segment. The last item of each non-empty
		// `MapOverlay` is a marker, recorded as E6 integers, so both the phone's point and the
		// car's point must appear.
		for (Overlay overlay : mapView.getOverlays()) {
			segments += overlay instanceof RouteOverlay ? 1 : 0;
			if (overlay instanceof MapOverlay && ((MapOverlay) overlay).size() > 0) {
				MapOverlay marker = (MapOverlay) overlay;
				markers.add(marker.getItem(marker.size() - 1).getPoint().getLatitudeE6() + "," + marker.getItem(marker.size() - 1).getPoint().getLongitudeE6());
			}
		}
		assertEquals(4, segments);
		assertTrue(markers.toString(), markers.contains("37775000,-122419000") && markers.contains("37422000,-122084100"));
		LinearLayout arrow = map.findViewById(R.id.Arrow);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		// `atan2(dLat, dLng)` is counter-clockwise from east; negating it gives clockwise from
		// east, the sense `turn()` measures. For example, a car 0.353° south and 0.335° east gives
		// `atan2(-0.353, 0.335)` ≈ -46.5°, so the bearing is ≈ 46.5°.
		double bearing = -Math.toDegrees(Math.atan2(CAR_LAT - PHONE_LAT, CAR_LNG - PHONE_LNG));
		turnPhone(0, 0);
		assertEquals(normal(bearing), turn(arrow.getChildAt(arrow.getChildCount() - 1)), 0.5);
		// Turning the phone to azimuth 90 must turn the arrow back by 90°. With a bearing of 46.5,
		// `normal(-43.5)` = 316.5.
		turnPhone(90, 0);
		assertEquals(normal(bearing - 90), turn(arrow.getChildAt(arrow.getChildCount() - 1)), 0.5);

		shadowOf(map).clickMenuItem(R.id.directions);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("8140 Main St,  Springfield", ((TextView) popup.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("1261 Main St,  Springfield", ((TextView) popup.findViewById(R.id.TextView02)).getText().toString());
		// The transport toggle switches the mode, and the request ending in `dirflg=r` proves the
		// directions were fetched for transit.
		popup.findViewById(R.id.transport).performClick();
		popup.findViewById(R.id.go).performClick();
		waitFor("the transit directions", () -> screen() instanceof DirectionsList && !shadowOf(app).getLatestPopupWindow().isShowing());
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.endsWith(
				"daddr=37.422,-122.0841&dirflg=r&ie=UTF8&0&om=0&output=kml")));
		List<String> steps = rows((ListView) screen().findViewById(R.id.list));
		assertEquals("Head south on Main St | go 24.4 mi", steps.get(3));
		// a later fetch on the same route list opens the list again, with the same rows
		AppUtils.appUtilsObject.replaceActivity("directionList", 0, new Intent(app, DirectionsList.class).putExtra("parent", 0));
		assertEquals(steps, rows((ListView) screen().findViewById(R.id.list)));

		shadowOf(map).clickMenuItem(R.id.snakeeyes);
		Intent cameraView = shadowOf(app).getNextStartedActivity();
		// The started intent is only recorded, not run, so the camera view is built by hand from
		// it.
		ActivityController<AugmentedFeature> eyes = Robolectric.buildActivity(AugmentedFeature.class, cameraView).setup();
		// The third orientation value is roll. At roll 60 the overlay in `RelativeLayout01` shows
		// and the arrow is hidden; at roll 10 the arrow shows.
		turnPhone(0, 60);
		assertEquals(View.VISIBLE, eyes.get().findViewById(R.id.RelativeLayout01).getVisibility());
		assertEquals(View.GONE, eyes.get().findViewById(R.id.Arrow).getVisibility());
		turnPhone(0, 10);
		LinearLayout eyesArrow = eyes.get().findViewById(R.id.Arrow);
		assertEquals(View.VISIBLE, eyesArrow.getVisibility());
		// At azimuth 0 this arrow reads the bearing minus 90, so it is offset a quarter turn from
		// the map's arrow at the same azimuth.
		assertEquals(normal(bearing - 90), turn(eyesArrow.getChildAt(0)), 0.5);
		// Runs the rest of the lifecycle so this activity is torn down before the test ends.
		eyes.pause().stop().destroy();
	}

	@Test
	public void historyListsSpotsOpensOneDeletesOneAndClearsAll() {
		// The older spot carries the note and the picture, so the dialogs opened from row 1 below
		// must show this row's data.
		addSpot("01/Jan/20 - 08:00:00 AM", 37.41, -122.06, "1 Old Rd,  Springfield", "By the oak tree", picture());
		addSpot("28/Feb/24 - 05:00:00 PM", CAR_LAT, CAR_LNG, "2 Car Park Ave,  Springfield", null, null);
		CarFinderHome home = (CarFinderHome) openMore(R.id.car_finder);
		waitFor("the parked spot", () -> !text(home, R.id.TextView02).isEmpty());
		// Opening Find My Car and leaving at once leaves that screen waiting for a fix, which the
		// end of this test delivers.
		click(home, R.id.Button02);
		MoreActivityGroup.moreActivityGroup.back();
		click(home, R.id.Button07);
		ShowHistory history = (ShowHistory) screen();
		ListView list = history.getListView();
		// Rows are newest first. The date drops its seconds, and each row shows the first and
		// second address lines; the second is the fixed one `addSpot` stores.
		assertEquals("[28/Feb/24 - 05:00 PM | 2 Car Park Ave,  Springfield |  ST 94043, 01/Jan/20 - 08:00 AM | 1 Old Rd,  Springfield |  ST 94043]",
				rows(list).toString());

		list.getChildAt(1).findViewById(R.id.Button01).performClick();
		idle();
		assertNotNull(((ImageView) dialog().findViewById(R.id.ImageView01)).getDrawable());
		list.getChildAt(1).findViewById(R.id.Button02).performClick();
		idle();
		assertEquals("By the oak tree", ((TextView) dialog().findViewById(R.id.TextView01)).getText().toString());

		// Row 0 is the newest spot; after it is deleted the home screen must fall back to the
		// older one.
		list.getChildAt(0).findViewById(R.id.ImageButton01).performClick();
		idle();
		answer("Delete this item?");
		assertEquals(1, spots().size());
		assertEquals("[01/Jan/20 - 08:00 AM | 1 Old Rd,  Springfield |  ST 94043]", rows(list).toString());
		waitFor("the home screen on the older spot", () -> text(home, R.id.TextView02).equals("1 Old Rd,  Springfield"));

		// Menu item 0 is "Delete All"; after it both the table and the list are empty.
		shadowOf(history).clickMenuItem(0);
		answer("Delete All items?");
		assertEquals(0, spots().size());
		assertEquals(0, rows(list).size());
		waitFor("the home screen without a spot", () -> text(home, R.id.TextView02).isEmpty());
		// the fix for the Find My Car screen left before it came: no route, no spot to show
		int toasts = ShadowToast.shownToastCount();
		deliverFix();
		// The late fix produces two toasts, and the last one must be "No Route Available".
		waitFor("the map's answer", () -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("No Route Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meterRemindsBeforeItRunsOutAndStopCancelsTheReminder() {
		ParkingMeter meter = (ParkingMeter) openMore(R.id.parking_meter);
		// A 1 h 0 min meter: the app stores its end time in ms under "timeRemaining". The first
		// alarm is due at end − 15 min, and "triggerAtTime" already holds the next reminder at end
		// − 5 min, both within 50 ms of slack.
		setMeter(meter, 1, 0);
		assertTrue(screen() == meter);
		long end = app.getSharedPreferences("timeRemaining", 0).getLong("value", 0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		assertEquals(end - 15 * 60000, alarm.triggerAtTime, 50);
		assertEquals(end - 5 * 60000, app.getSharedPreferences("triggerAtTime", 0).getLong("value", 0), 50);
		assertNotNull(app.getSharedPreferences("parkingUtil", 0).getString("setmeter", null));
		idleFor(1000);
		// One second after setting a full hour, the countdown must read 00:59:xx.
		assertTrue(text(meter, R.id.TextView04), text(meter, R.id.TextView04).startsWith("00:59:"));

		assertEquals("Your meter expires in 15 minutes", fire(alarm));
		// Firing the 15-minute reminder must schedule the 5-minute one.
		assertEquals(end - 5 * 60000, shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime, 50);

		// Stop cancels the pending alarm, zeroes the display and resets the stored end time to 0.
		click(meter, R.id.Button02);
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		assertEquals("00:00:00", text(meter, R.id.TextView04));
		assertEquals(0, app.getSharedPreferences("timeRemaining", 0).getLong("value", -1));

		// a 15-minute meter set over a 1-hour one reminds once, 5 minutes before its end
		setMeter(meter, 1, 0);
		setMeter(meter, 0, 15);
		end = app.getSharedPreferences("timeRemaining", 0).getLong("value", 0);
		alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		// For a 15-minute meter, end − 15 min is the moment it was set, so only the end − 5 min
		// reminder is scheduled. Once it fires, no alarm remains, and the earlier 1-hour meter's
		// alarms are gone too.
		assertEquals(end - 5 * 60000, alarm.triggerAtTime, 50);
		assertEquals("Your meter expires in 5 minutes", fire(alarm));
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
	}

	@Test
	public void meterScreensTakeTheParkedTimeFromTheNewestSpot() {
		addSpot("31/Dec/99 - 11:30:00 PM", 37.41, -122.06, "1 Old Rd,  Springfield", null, null);
		// Inserted second, so this row has the higher `parking_id` and counts as newest, whatever
		// the date texts would sort to. Both meter screens must show its 08:15 AM.
		addSpot("01/Jan/00 - 08:15:00 AM", CAR_LAT, CAR_LNG, "2 Car Park Ave,  Springfield", null, null);
		ParkingMeter meter = (ParkingMeter) openMore(R.id.parking_meter);
		assertEquals("08:15 AM", text(meter, R.id.TextView05));
		click(meter, R.id.Button01);
		assertTrue(text(screen(), R.id.TextView05), text(screen(), R.id.TextView05).endsWith("08:15 AM"));
	}

	// ---- the user's and the device's part

	private Activity openMore(int row) {
		// Tab 4 is the More tab, and `row` is the view id of the entry to tap there; the screen it
		// opens is returned.
		startApp();
		tab(4);
		click(screen(), row);
		return screen();
	}

	/**
	 * Activities on the More tab start others through this static group, so its shadow is where
	 * started intents and results are recorded.
	 */
	private static org.robolectric.shadows.ShadowActivity group() {
		return shadowOf(MoreActivityGroup.moreActivityGroup);
	}

	private static Intent nextForResult() {
		// Fails with a null pointer when nothing was started for a result since the last call.
		return group().getNextStartedActivityForResult().intent;
	}

	/**
	 * `Button01` opens `SetMeter`, where the time picker's hour and minute give the meter's length
	 * rather than a clock time; that screen's own `Button01` saves it.
	 */
	private void setMeter(ParkingMeter meter, int hours, int minutes) {
		click(meter, R.id.Button01);
		SetMeter setMeter = (SetMeter) screen();
		TimePicker picker = setMeter.findViewById(R.id.TimePicker01);
		picker.setCurrentHour(hours);
		picker.setCurrentMinute(minutes);
		click(setMeter, R.id.Button01);
	}

	/** Lets the alarm go off: its service posts the reminder, whose title is returned. */
	private String fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		shadowOf(alarms()).fireAlarm(alarm);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TimeStampService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(TimeStampService.class, started).create();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1);
		CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
		manager.cancelAll();
		return String.valueOf(title);
	}

	private void turnPhone(float azimuth, float roll) {
		// Values are azimuth, pitch and roll, with pitch kept at 0. `idle` then runs the UI work
		// the listeners posted.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { azimuth, 0, roll }).setTimestamp(1).build());
		idle();
	}

	/** The angle the arrow is drawn at, clockwise from east. */
	private static double turn(View arrow) {
		float[] degrees = { 0 };
		arrow.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)) {
			@Override
			public void rotate(float by) {
				degrees[0] += by;
				super.rotate(by);
			}
		});
		return normal(degrees[0]);
	}

	/**
	 * Java's `%` keeps the sign of the dividend, so the +360 and the second `%` bring any angle
	 * into [0, 360): `normal(-43.5)` = 316.5 and `normal(720)` = 0.
	 */
	private static double normal(double degrees) {
		return ((degrees % 360) + 360) % 360;
	}

	private SensorManager sensors() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Uses the latest alert dialog and fails unless it is still showing, so a dismissed dialog is
	 * never checked by mistake.
	 */
	private static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void answer(String question) {
		AlertDialog dialog = dialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		// Confirms by clicking the positive button, then runs what the click posted.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The texts each row of the list shows. */
	private static List<String> rows(ListView list) {
		idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getChildAt(i), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	private static void collect(View view, List<String> texts) {
		// Only the text view's own visibility is checked, so a visible text inside a hidden parent
		// is still collected. Empty texts are skipped.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * An 8×8 blank bitmap: any non-null picture is enough for the image checks.
	 */
	private static Bitmap picture() {
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	private static String time(String date) {
		try {
			// Parses the stored date form and reformats it as hour and minute, e.g. "… - 05:00:00
			// PM" becomes "05:00 PM". Both formats use the default locale for month names and
			// AM/PM.
			java.text.SimpleDateFormat saved = new java.text.SimpleDateFormat("dd/MMM/yy - hh:mm:ss a");
			return new java.text.SimpleDateFormat("hh:mm a").format(saved.parse(date));
		} catch (java.text.ParseException e) {
			// A date that does not parse fails the test, with the date as the message.
			throw new AssertionError(date);
		}
	}

	// ---- the car_finder table

	private SQLiteDatabase database() {
		return new Databaseconstants(app, "db", null, 4).getWritableDatabase();
	}

	private void addSpot(String date, double lat, double lng, String line1, String notes, Bitmap image) {
		byte[] png = null;
		// A null image stays a SQL NULL; a picture is stored as PNG bytes.
		if (image != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			png = out.toByteArray();
		}
		SQLiteDatabase db = database();
		db.execSQL("INSERT INTO car_finder(latitude,longitude,date,address_line1,address_line2,address_line3,notes,image) VALUES (?,?,?,?,?,?,?,?)",
				new Object[] { lat, lng, date, line1, " ST 94043", " USA", notes, png });
		db.close();
	}

	/** Each spot, newest first: date, latitude, longitude, address_line1. */
	private List<String[]> spots() {
		SQLiteDatabase db = database();
		// Ordering by `parking_id` descending puts the last inserted row first. Numbers come back
		// as their text, e.g. 37.775 reads "37.775".
		Cursor cursor = db.rawQuery("SELECT date, latitude, longitude, address_line1 FROM car_finder ORDER BY parking_id DESC", null);
		List<String[]> spots = new ArrayList<String[]>();
		while (cursor.moveToNext()) {
			spots.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3) });
		}
		cursor.close();
		db.close();
		return spots;
	}

	/**
	 * Reads one column of the newest row: a byte array for a blob, otherwise a string. Returns
	 * null when the table is empty. The column name is pasted into the SQL, so only fixed names
	 * are passed.
	 */
	private Object spotValue(String column) {
		SQLiteDatabase db = database();
		Cursor cursor = db.rawQuery("SELECT " + column + " FROM car_finder ORDER BY parking_id DESC", null);
		Object value = null;
		if (cursor.moveToFirst()) {
			value = cursor.getType(0) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(0) : cursor.getString(0);
		}
		cursor.close();
		db.close();
		return value;
	}
}
