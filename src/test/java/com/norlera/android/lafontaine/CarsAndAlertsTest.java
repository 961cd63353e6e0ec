/*
 * Checks the Alerts and Cars tabs, a car's `MyVehicle` screen and the screens it opens. Each test
 * starts from a stored login through `startLoggedIn`, which waits until the cars and seven alerts
 * are loaded. Results are checked in the views, in the `alerts`, `cars` and `thumbnail` tables
 * counted through `count`, and in the requests and commands `StandInServer` records. `list()`
 * measures and lays out a list before rows are read, because without layout a `ListView` has no
 * row views for `getChildAt`.
 */
package com.norlera.android.lafontaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.stub.StandInServer;
import com.norlera.android.lafontaine.track.SetAlert;
import com.norlera.android.lafontaine.utils.AppUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The Alerts and Cars tabs, the car's screen (MyVehicle) and its locate history, against the stand-in. */
public class CarsAndAlertsTest extends AppHarness {

	@Test
	public void theAlertsTabListsTheStandInAlertsNewestFirstWithTheirTexts() throws Exception {
		startLoggedIn();
		tab(1);
		Activity alerts = screen();
		ListView list = list(alerts, R.id.ListView01);
		assertEquals(7, list.getCount()); // event code 2 is not an alert the app shows
		assertEquals(Arrays.asList("My Sedan: Vehicle event", "My Sedan: Vehicle event",
				"My Sedan: SmartFence Alert: the vehicle left the SmartFence area.",
				"My Sedan: Lockdown Alert: the vehicle moved.",
				"My Sedan: HotSpot Alert: the vehicle entered the HotSpot area.", "My Sedan: Vehicle alert",
				"My Sedan: Speed Alert: the vehicle went over 40."), alertTexts(list));
		// The history request carries both cars' ids, 100 and 200.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /api/history/alerts/100,200/")));

		// a new alert fetched on return to the tab changes the list only once the UI thread has it
		JSONArray history = StandInServer.state().getJSONArray("alerts");
		// Copies an existing alert and drops its "Delivered" field so it reads as undelivered. It
		// gets the new id H9 so it is a distinct row, and is appended to the server's state for
		// the next fetch.
		JSONObject fresh = new JSONObject(history.getJSONObject(1).toString());
		fresh.remove("Delivered");
		history.put(fresh.put("Id", "H9"));
		// Leaving the tab and coming back triggers a new fetch.
		tab(2);
		tab(1);
		int shown = list(alerts, R.id.ListView01).getCount();
		// Polls the table on the wall clock for up to 15 s until the new alert is stored. The
		// extra 300 ms give a background change time to reach the adapter, so the next check could
		// catch it if it did.
		for (long end = System.currentTimeMillis() + 15000; count("select * from alerts") < 8 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		assertEquals(shown, list.getAdapter().getCount());
		waitFor("the new alert listed", () -> list(alerts, R.id.ListView01).getCount() == 8);
	}

	@Test
	public void clearEmptiesTheAlertsAfterConfirmation() {
		startLoggedIn();
		tab(1);
		// The options menu belongs to the tab's activity group, the current activity of the root's
		// local activity manager, not to the list screen inside it.
		Activity group = root.get().getLocalActivityManager().getCurrentActivity();
		Menu menu = new RoboMenu(group);
		group.onCreateOptionsMenu(menu);
		assertEquals("Clear", menu.getItem(0).getTitle());
		group.onOptionsItemSelected(menu.getItem(0));
		idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you really want to clear contents?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The table is emptied off the click, so the test waits for the row count rather than
		// checking right away.
		waitFor("the alerts table emptied", () -> count("select * from alerts") == 0);
		assertEquals(0, list(screen(), R.id.ListView01).getCount());
		assertTrue(screen().findViewById(R.id.empty).isShown());
	}

	@Test
	public void anAlertRowOpensItsPointOnTheMapWithBalloonAndBanner() {
		startLoggedIn();
		tab(1);
		clickRow(list(screen(), R.id.ListView01), 2); // SmartFence exit, 30 mph heading 315
		Activity map = screen();
		assertTrue(map instanceof LocateHistoryMap);
		assertEquals("Alert Location", text(map, R.id.HeaderText));
		assertEquals("My Sedan", text(map, R.id.vehicle_name));
		assertEquals("1600 Main St, Springfield, ST 48418, USA", text(map, R.id.vehicle_location));
		assertFalse(map.findViewById(R.id.directionMotionTimeStamp).isShown());
		// The speed, heading and time lines stay hidden until the info button is tapped; a heading
		// of 315 shows as NW.
		click(map, R.id.info);
		assertTrue(map.findViewById(R.id.directionMotionTimeStamp).isShown());
		assertEquals("Speed:   30 mph, Heading: NW", text(map, R.id.first_line));
		assertTrue(text(map, R.id.second_line).startsWith("Timestamp:"));
	}

	@Test
	public void theCarsTabListsTheCarsAndChoosingOneMakesItTheSelectedCar() {
		startLoggedIn();
		tab(2);
		ListView cars = list(screen(), R.id.ListView01);
		assertEquals("My Sedan", rowText(cars, 0, R.id.message));
		assertEquals("Family Van", rowText(cars, 1, R.id.message));
		// Only the selected car's radio button is visible; the first car starts out selected.
		assertEquals(View.VISIBLE, cars.getChildAt(0).findViewById(R.id.RadioButton01).getVisibility());
		assertEquals(View.INVISIBLE, cars.getChildAt(1).findViewById(R.id.RadioButton01).getVisibility());
		clickRow(cars, 1);
		assertEquals(0, RootTab.tabHost.getCurrentTab());
		assertTrue(screen() instanceof HomeTab);
		// Choosing the second car moves its "true" flag in the cars table from D100 to D200.
		assertEquals(1, count("select * from cars where device_id='D200' and Flag='true'"));
		assertEquals(0, count("select * from cars where device_id='D100' and Flag='true'"));
		click(screen(), R.id.lock_car);
		waitFor("the lock command", () -> !StandInServer.commands.isEmpty());
		// The lock command goes to the newly selected car, D200.
		assertEquals(Arrays.asList("D200/arm"), StandInServer.commands);
	}

	@Test
	public void withCarMotionOffATiltLeavesTheCarsTabOpen() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		// With "homeCarMotion" off, a tilt of -160 pitch must not switch tabs.
		app.getSharedPreferences("credentials", 0).edit().putBoolean("homeCarMotion", false).commit();
		startLoggedIn();
		tab(2);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 0, -160, 0 }).build());
		idle();
		assertEquals(2, RootTab.tabHost.getCurrentTab());
	}

	@Test
	public void renamingTheCarReachesTheStandInAndTheListAndAnEmptyNameIsCaught() {
		startLoggedIn();
		Activity car = openCar(0);
		assertEquals("My Sedan", text(car, R.id.carname));
		click(car, R.id.editcarname);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText("Red Sedan");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Red Sedan", text(car, R.id.carname));
		// The new name is form-encoded in the POST body, with the space sent as '+'. The cars
		// table is updated for the car's air id.
		assertTrue(StandInServer.requests.contains("POST /api/asset/name/100/?sessid=S1 Name=Red+Sedan"));
		assertEquals(1, count("select * from cars where air_id='AIR100' and name='Red Sedan'"));

		click(car, R.id.editcarname);
		((EditText) dialog.findViewById(R.id.username_edit)).setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Please Enter Car Name", ShadowToast.getTextOfLatestToast());
		// An empty name is rejected before any request, so the count of rename POSTs stays at 1.
		assertEquals(1, StandInServer.requests.stream().filter(r -> r.startsWith("POST /api/asset/name/")).count());

		// a name the server refuses shows its error and keeps the old name
		click(car, R.id.editcarname);
		((EditText) dialog.findViewById(R.id.username_edit)).setText("   ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		assertEquals("The request could not be completed. Please try again. (Error 1)", shadowOf(refused).getMessage().toString());
		assertEquals("Red Sedan", text(car, R.id.carname));

		// Back from `MyVehicle` returns to the Cars list, which must show the name as changed.
		back();
		assertEquals("Red Sedan", rowText(list(screen(), R.id.ListView01), 0, R.id.message));
	}

	@Test
	public void aPictureChosenForTheCarShowsOnItsScreenInTheListAndInTheHeader() throws Exception {
		startLoggedIn();
		Activity car = openCar(0);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		// Registers a 300×200 PNG under the content URI so the app can open and decode the picked
		// image.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		click(car, R.id.editimage);
		// The picker is started from the root activity, so that shadow records it.
		IntentForResult picker = shadowOf(root.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		// the platform hands the result to the tab's group, the screen that asked
		shadowOf(car.getParent()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		// The picture must reach three places: the car screen's thumbnail, a thumbnail row for
		// AIR100, and the shared header's image.
		assertTrue(((ImageView) car.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
		assertEquals(1, count("select * from thumbnail where air_id='AIR100' and thumbnail is not null"));
		assertNotNull(((BitmapDrawable) ((ImageView) HomeTab.appHeader.findViewById(R.id.thumbimage)).getDrawable()).getBitmap());
		back();
		View row = list(screen(), R.id.ListView01).getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgview).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.imgview)).getDrawable());
	}

	@Test
	public void aStoredPictureThatDoesNotDecodeLeavesTheListAndTheCarsScreenWithoutIt() {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a phone's decoder: no bitmap for bytes that aren't one
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getWritableDatabase();
		// Stores four bytes that are no image for AIR100. The list and the car screen must still
		// show the car's name when decoding fails.
		db.execSQL("insert into thumbnail(thumbnail,air_id,brand) values (X'00010203','AIR100','nobrand')");
		db.close();
		startLoggedIn();
		tab(2);
		assertEquals("My Sedan", rowText(list(screen(), R.id.ListView01), 0, R.id.message));
		assertEquals("My Sedan", text(openCar(0), R.id.carname));
	}

	@Test
	public void choosingTheBrandStoresItAndTheHeaderLogoFollows() {
		startLoggedIn();
		Activity car = openCar(0);
		click(car, R.id.systemBrand);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.Spinner02)).setSelection(4); // Clifford
		idle();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, count("select * from thumbnail where air_id='AIR100' and brand='Clifford'"));
		ImageView logo = (ImageView) HomeTab.appHeader.findViewById(R.id.header);
		// The header logo must be created from the Clifford drawable resource.
		assertEquals(R.drawable.clifford, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void carInfoShowsTheMakeModelYearVinAndMotorClubStatusFromTheStandIn() {
		startLoggedIn();
		click(openCar(0), R.id.car_info);
		Activity info = screen();
		assertTrue(info instanceof CarInfo);
		// The details arrive after a request, so the test waits for the value in row 1 before
		// reading.
		waitFor("the car info", () -> rowText(list(info, R.id.car_info_list), 1, R.id.TextView02).length() > 0);
		ListView rows = list(info, R.id.car_info_list);
		// Row 0 shows the air id; rows 1 to 5 each pair a label with its value.
		assertEquals("AIR100", rowText(rows, 0, R.id.airIdText));
		List<String> values = new ArrayList<String>();
		for (int i = 1; i < 6; i++) {
			values.add(rowText(rows, i, R.id.TextView01) + " " + rowText(rows, i, R.id.TextView02));
		}
		assertEquals(Arrays.asList("Make: Honda", "Model: Accord", "Year: 2010", "VIN: 1HGCM82633A004352",
				"Motor Club Membership Status: Active"), values);
		assertTrue(StandInServer.requests.contains("GET /api/asset/100/?sessid=S1"));
	}

	@Test
	public void theLocateHistoryListsTheLocatedPointsAndARowOpensTheMap() {
		startLoggedIn();
		click(openCar(0), R.id.car_history);
		Activity history = screen();
		assertTrue(history instanceof LocateHistory);
		waitFor("the locate history", () -> list(history, R.id.locate_history).getCount() > 0);
		ListView rows = list(history, R.id.locate_history);
		// "Locate Fail" and "Arm" are left out; newest first
		assertEquals(2, rows.getCount());
		assertEquals("1450 Main St, Springfield, ST 48410, USA", rowText(rows, 0, R.id.TextView01));
		assertEquals("1170 Main St, Springfield, ST 48402, USA", rowText(rows, 1, R.id.TextView01));
		// Row 0 is the newest located point, and tapping it opens the map on that point's address.
		clickRow(rows, 0);
		Activity map = screen();
		assertTrue(map instanceof LocateHistoryMap);
		assertEquals("History", text(map, R.id.HeaderText));
		assertEquals("1450 Main St, Springfield, ST 48410, USA", text(map, R.id.vehicle_location));
	}

	@Test
	public void setAlertOpensTheAlertSettingsForAGpsPlanAndAPlanWithoutGpsGetsThePrivilegeMessage() {
		startLoggedIn();
		click(openCar(0), R.id.set_alert);
		assertTrue(screen() instanceof SetAlert);
		assertEquals("My Sedan", text(screen(), R.id.title));
		assertTrue(screen().findViewById(R.id.BatterAlertFeature).isShown());
		// Two backs: one leaves `SetAlert`, one leaves `MyVehicle` for the Cars list.
		back();
		back();
		Activity van = openCar(1);
		// The second car's plan hides Set Alert. Its history button shows the privilege message
		// instead of opening the history, so the screen stays `MyVehicle`.
		assertEquals(View.GONE, van.findViewById(R.id.set_alert).getVisibility());
		click(van, R.id.car_history);
		assertEquals(app.getString(R.string.locate_history_privilege),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(screen() instanceof MyVehicle);
	}

	@Test
	public void alertsAndLocatesSortNewestFirstAcrossNoonInTheTwelveHourForm() {
		// Precondition: the app is in 12-hour form, which these dates use.
		assertFalse(AppUtils.getAppUtilsObject().is24hour());
		List<LocateHistoryData> entries = new ArrayList<LocateHistoryData>();
		for (String date : new String[] { "2026-12-12 11:00:00 AM", "2026-12-12 01:00:00 PM", "2026-12-11 11:30:00 PM" }) {
			LocateHistoryData entry = new LocateHistoryData();
			entry.date = date + " Coordinated Universal Time";
			entries.add(entry);
		}
		Collections.sort(entries);
		// As text, "01:00" would sort before "11:00". The expected order puts 1 PM after 11 AM on
		// the same day, then the earlier day, so the comparison must read AM/PM. `substring(0,
		// 22)` strips the appended time zone name: 10 date + 1 + 8 time + 1 + 2 = 22.
		assertEquals(Arrays.asList("2026-12-12 01:00:00 PM", "2026-12-12 11:00:00 AM", "2026-12-11 11:30:00 PM"),
				Arrays.asList(entries.get(0).date.substring(0, 22), entries.get(1).date.substring(0, 22),
						entries.get(2).date.substring(0, 22)));
	}

	// ---- helpers

	/** Starts the app for an account that logged in before (the login and the cars as the app stores them then). */
	private void startLoggedIn() {
		// `waitFor` holds until login is flagged, both cars are loaded with the second car's plan,
		// and all seven alerts are stored; tests that skip this wait would see partial screens.
		loggedInBefore();
		startApp();
		waitFor("the login, the cars and the alerts", () -> HomeTab.isregistered && ViperApplication.cars != null
				&& ViperApplication.cars.size() == 2 && ViperApplication.cars.get(1).planName != null
				&& count("select * from alerts") == 7);
	}

	/** Opens the Cars tab and taps the arrow of the car's row. */
	private Activity openCar(int position) {
		// Taps the row's thumbnail view, then fails unless `MyVehicle` opened.
		tab(2);
		list(screen(), R.id.ListView01).getChildAt(position).findViewById(R.id.thumbnail).performClick();
		idle();
		assertTrue(screen() instanceof MyVehicle);
		return screen();
	}

	private void back() {
		// The back key goes to the tab's activity group, the current activity of the local
		// activity manager, rather than to the screen inside it.
		root.get().getLocalActivityManager().getCurrentActivity()
				.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The list laid out on a phone-sized screen, so that its rows exist as views. */
	private static ListView list(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// The list is laid out 480×1600 px, exactly. Only rows that fit in that height exist as
		// children, and `getChildAt(i)` matches position i while the list is scrolled to the top.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list;
	}

	private static void clickRow(ListView list, int position) {
		// Passes the row's view, position and adapter id as a real tap would, so the list's item
		// click listener runs.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	private static String rowText(ListView list, int position, int id) {
		// Fails with a class cast or null pointer if the row lacks a text view with that id.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static List<String> alertTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each alert reads as its car's name, a space, and the alert message.
			texts.add(rowText(list, i, R.id.vehicleName) + " " + rowText(list, i, R.id.alertMessage));
		}
		return texts;
	}

}
