/*
 * Robolectric tests that press the Home tab's car buttons and check three things: the dialog text,
 * what StandInServer recorded (commands, requests, state), and the rows in the app's car_finder
 * table. Most tests begin with logIn, which walks the real More → Settings → Login screens and
 * then clears the recorded commands, so each test sees only the commands it caused. Camera and
 * note results are fed back through answer, which routes them to the Home tab the way the tab
 * group would. The card-flip tests register an orientation sensor before startApp and then feed it
 * pitch readings.
 */
package com.norlera.android.lafontaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norlera.android.lafontaine.carfinder.MakeANote;
import com.norlera.android.lafontaine.stub.StandInServer;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Home tab's car remote: commands, confirmations, errors, smart park, alert badge, demo mode, card flip. */
public class HomeCarControlsTest extends AppHarness {

	@Before
	public void phoneCanPlaySounds() {
		// Every MediaPlayer data source reports a 24764 ms duration and no preparation delay, so
		// the app's sound players can load and play under the Robolectric shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24764, 0));
	}

	@Test
	public void lockSendsArmAndShowsTheLockedText() {
		// Smart park is turned off during login, so locking must send only the arm command and
		// save no parking spot.
		HomeTab home = logIn(false);
		// The command is sent at once: lock never asks for confirmation.
		click(home, R.id.lock_car);
		expectDialog(home.getString(R.string.lock_success_smartpark_off));
		assertEquals(Collections.singletonList("D100/arm"), StandInServer.commands);
		assertEquals(0, parkingSpots());
	}

	@Test
	public void lockWithSmartParkButLocationOffSaysTheSpotWasNotSaved() {
		HomeTab home = logIn(true);
		// Both location providers are disabled, so no fix can be found. The lock still goes
		// through, but the dialog must say the spot was not saved.
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		click(home, R.id.lock_car);
		expectDialog(home.getString(R.string.lock_success_smartpark_on_error));
		assertEquals(Collections.singletonList("D100/arm"), StandInServer.commands);
		assertEquals(0, parkingSpots());
	}

	@Test
	public void lockWithSmartParkSavesTheSpotWithAddressPictureAndNote() {
		HomeTab home = logIn(true);
		click(home, R.id.lock_car);
		// Waits until the server has received the arm command and the arm_status view is hidden.
		// Only then is the location fix delivered.
		waitFor("the lock reply", () -> !StandInServer.commands.isEmpty() && !home.findViewById(R.id.arm_status).isShown());
		deliverFix();
		// The smart-park dialog differs from a plain message dialog by its LinearLayout03 row,
		// which holds the picture and note buttons.
		waitFor("the lock dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout03) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog lock = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.lock_success_smartpark_on_success), ((TextView) lock.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("My Sedan:", ((TextView) lock.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.LinearLayout03).getVisibility());
		// After the fix, exactly one car_finder row must exist. It holds the fix's coordinates,
		// the reverse-geocoded address and the car's air id.
		try (SQLiteDatabase db = database(); Cursor spot = db.rawQuery("select * from car_finder", null)) {
			assertEquals(1, spot.getCount());
			spot.moveToFirst();
			assertEquals(PHONE_LAT, spot.getDouble(spot.getColumnIndexOrThrow("latitude")), 1e-6);
			assertEquals(PHONE_LNG, spot.getDouble(spot.getColumnIndexOrThrow("longitude")), 1e-6);
			// The street number can differ from run to run, so only the address shape is matched,
			// including the double space before the city.
			assertTrue(spot.getString(spot.getColumnIndexOrThrow("address_line1")).matches("\\d+ Main St,  Springfield"));
			assertEquals(" USA", spot.getString(spot.getColumnIndexOrThrow("address_line3")));
			assertEquals("AIR100", spot.getString(spot.getColumnIndexOrThrow("air_id")));
		}
		// The reverse-geocode lookup must be the most recent request, and it must carry the fix's
		// coordinates.
		assertTrue(StandInServer.requests.get(StandInServer.requests.size() - 1).contains("/maps/geo?output=json&oe=utf-8&ll=37.775,-122.419"));

		// Button02 asks for a camera picture under request code 1. That is the code answer must
		// hand back.
		lock.findViewById(R.id.Button02).performClick();
		IntentForResult camera = shadowOf(root.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1, camera.requestCode);
		// An 8×6 bitmap is used so that its size can be checked after the stored blob is decoded.
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		answer(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		lock.findViewById(R.id.Button03).performClick();
		IntentForResult note = shadowOf(root.get()).getNextStartedActivityForResult();
		assertEquals(MakeANote.class.getName(), note.intent.getComponent().getClassName());
		// Robolectric does not launch started activities, so the note screen is built by hand from
		// the intent the app sent.
		ActivityController<MakeANote> noteScreen = Robolectric.buildActivity(MakeANote.class, note.intent).setup();
		((EditText) ((ViewGroup) noteScreen.get().findViewById(R.id.LinearLayout02)).getChildAt(0)).setText("Level 3, row B"); // the notepad
		// Button01 saves the note: the screen finishes, and its result code and intent are passed
		// back to the Home tab.
		noteScreen.get().findViewById(R.id.Button01).performClick();
		assertTrue(noteScreen.get().isFinishing());
		answer(note, shadowOf(noteScreen.get()).getResultCode(), shadowOf(noteScreen.get()).getResultIntent());

		// The picture and the note must both land in the same single row that the lock created.
		try (SQLiteDatabase db = database(); Cursor spot = db.rawQuery("select image, notes from car_finder", null)) {
			spot.moveToFirst();
			Bitmap stored = BitmapFactory.decodeByteArray(spot.getBlob(0), 0, spot.getBlob(0).length);
			assertEquals(8, stored.getWidth());
			assertEquals(6, stored.getHeight());
			assertEquals("Level 3, row B", spot.getString(1));
		}
	}

	/**
	 * Unlock and remote start send their commands without any confirmation, in the order they were
	 * pressed.
	 */
	@Test
	public void unlockAndRemoteStartAreSentAtOnce() throws Exception {
		HomeTab home = logIn(true);
		click(home, R.id.unlock_car);
		expectDialog(home.getString(R.string.unlock_success));
		click(home, R.id.start_car);
		expectDialog(home.getString(R.string.smartstart_success));
		assertEquals(Arrays.asList("D100/disarm", "D100/remote"), StandInServer.commands);
		assertEquals("My Sedan:", ((TextView) home.findViewById(R.id.vehicle_name)).getText().toString());

		// After StandInServer.stop no request can be answered, so the lock command fails.
		StandInServer.stop(); // the phone can no longer reach the server: the lock fails, no spot is saved
		home.findViewById(R.id.lock_car).performClick();
		((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(home, "sendCommand")).get(); // the command's thread ends
		// Runs the main-looper work that the finished command left behind.
		idle();
		deliverFix();
		// Polls up to 30 times, 100 ms apart (at most about 3 s), for a late spot save. The loop
		// stops early only if a row appears, which the assertion below then rejects.
		for (int wait = 0; wait < 30 && parkingSpots() == 0; wait++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(home.getString(R.string.offline_message), dialogMessage());
		assertEquals(0, parkingSpots());
	}

	/**
	 * Trunk and panic show a confirmation first. No command is sent until the positive button is
	 * pressed.
	 */
	@Test
	public void trunkAndPanicAskFirstYesSendsNoSendsNothing() {
		HomeTab home = logIn(true);
		click(home, R.id.trunck_car);
		expectDialog(home.getString(R.string.trunk_confirmation));
		assertTrue(StandInServer.commands.isEmpty());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		expectDialog(home.getString(R.string.trunk_success));
		assertEquals(Collections.singletonList("D100/trunk"), StandInServer.commands);

		click(home, R.id.panic_car);
		expectDialog(home.getString(R.string.panic_confirmation));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idleFor(500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Collections.singletonList("D100/trunk"), StandInServer.commands);
	}

	@Test
	public void aRefusedCommandShowsItsErrorAndWithNoSessionTheOfflineMessage() throws Exception {
		HomeTab home = logIn(true);
		// The sessions are replaced while holding the StandInServer class monitor, so the server
		// no longer knows the app's session id.
		synchronized (StandInServer.class) {
			StandInServer.state().put("sessions", new JSONObject()); // the server forgets the session
		}
		click(home, R.id.unlock_car);
		// The refused unlock shows template_e filled in with error code 20, and the app drops its
		// session id.
		expectDialog(String.format(home.getString(R.string.template_e), 20));
		AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNull(HomeTab.sessionid);
		// With no session, remote start must not send any request at all. It shows the offline
		// message instead.
		int sent = StandInServer.requests.size();
		click(home, R.id.start_car);
		expectDialog(home.getString(R.string.offline_message));
		assertEquals(sent, StandInServer.requests.size());
		assertTrue(StandInServer.commands.isEmpty());
		// Ok on the session-expired message logs in again with the saved login
		whileTheServerWaits(() -> {
			expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		});
		waitFor("the new session", () -> HomeTab.sessionid != null);
	}

	@Test
	public void theAlertCountAfterLoginShowsOnTheAlertsTabBadge() {
		logIn(true);
		// Restarting makes the app log in at start. The alert count fetched after that login fills
		// the badge.
		closeApp();
		startApp();
		// Tab 1 is the Alerts tab. Its tab view carries the alertview badge.
		TextView badge = RootTab.tabHost.getTabWidget().getChildAt(1).findViewById(R.id.alertview);
		waitFor("the alert badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("7", badge.getText().toString()); // the seed's alerts of kept event codes
		// The alert history request names both cars' ids, 100 and 200.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /api/history/alerts/100,200/")));
	}

	/**
	 * Without login the lock sends nothing, but the spot is still saved with a null air_id once a
	 * fix arrives.
	 */
	@Test
	public void withoutLoginTheLockKeepsTheSpotAndItsPictureAndALockWithoutAFixSaysSo() {
		startApp();
		HomeTab home = (HomeTab) screen();
		click(home, R.id.lock_car);
		deliverFix();
		waitFor("the lock dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayout03) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog lock = ShadowDialog.getLatestDialog();
		lock.findViewById(R.id.Button02).performClick();
		IntentForResult camera = shadowOf(root.get()).getNextStartedActivityForResult();
		// A camera result with no thumbnail is sent first and stores nothing. The next result with
		// a real bitmap fills the row's image.
		answer(camera, Activity.RESULT_OK, new Intent().putExtra("data", (Bitmap) null)); // no thumbnail
		answer(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
		assertEquals(1, count("select * from car_finder where air_id is null and image is not null"));
		// Button01 closes the lock dialog before the second lock attempt.
		lock.findViewById(R.id.Button01).performClick();

		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With no last known GPS location and no fix delivered, the second lock can only time out.
		shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		click(home, R.id.lock_car);
		// 21 s of scheduler time passes with no fix, so the app gives up and asks for the wireless
		// location setting.
		idleFor(21000); // no fix comes
		expectDialog("Please Turn on Location's Wireless network.");
		// Only the spot from the first lock remains; the failed lock added no row.
		assertEquals(1, parkingSpots());
	}

	/**
	 * Demo mode: each button shows a canned dialog and plays a sound, and no request may reach the
	 * server.
	 */
	@Test
	public void withoutLoginTheButtonsShowDemoDialogsAndPlaySounds() {
		startApp();
		HomeTab home = (HomeTab) screen();
		click(home, R.id.unlock_car);
		// The first unlock shows entry 0 of unlockDemoDialoge. The later unlock shows entry 1.
		expectDialog(home.unlockDemoDialoge[0]);
		click(home, R.id.trunck_car);
		expectDialog(home.trunkDemoDialoge[0]);
		click(home, R.id.panic_car);
		expectDialog(home.panicDemoDialoge);
		// The panic sound loops until the next unlock stops it.
		MediaPlayer panic = ReflectionHelpers.getField(home, "panicMediaPlayer");
		assertTrue(panic.isPlaying());
		assertTrue(panic.isLooping());
		click(home, R.id.unlock_car);
		expectDialog(home.unlockDemoDialoge[1]);
		assertFalse(panic.isPlaying());
		click(home, R.id.start_car);
		expectDialog(home.smartstartDemoDialoge[0]);
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(home, "smartStartMediaPlayer")).isPlaying());
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(home, "clickSoundMediaPlayer")).isPlaying());
		assertTrue(StandInServer.requests.isEmpty());
	}

	@Test
	public void turningThePhoneFaceDownFlipsBetweenCarControlsAndHomeAlarmPanel() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor must be registered before startApp so the Home tab can find it.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		startApp();
		View car = screen().findViewById(R.id.car_root_control);
		assertTrue(car.isShown());
		assertFalse(HomeTab.mHomeAlarmControls.isShown());
		// A pitch of -160° counts as face down and turns the card to the home alarm panel, with
		// its arm_away button shown.
		pitch(sensors, orientation, -160);
		assertFalse(car.isShown());
		assertTrue(HomeTab.mHomeAlarmControls.isShown());
		assertTrue(HomeTab.mHomeAlarmControls.findViewById(R.id.arm_away).isShown());
		// A second face-down reading without first coming back up must not flip the card again.
		pitch(sensors, orientation, -165); // still face down: no second flip
		assertTrue(HomeTab.mHomeAlarmControls.isShown());
		// Coming back up (-10°) re-arms the flip, so the next face-down reading turns the card
		// back to the car controls.
		pitch(sensors, orientation, -10);
		pitch(sensors, orientation, -160);
		assertTrue(car.isShown());
		assertFalse(HomeTab.mHomeAlarmControls.isShown());
	}

	@Test
	public void comingBackFromTheCarsTabTurnsTheCardAfterMotionWasTurnedOn() {
		// Motion starts off. It is switched on after startApp, while the user is on another tab.
		app.getSharedPreferences("credentials", 0).edit().putBoolean("homeCarMotion", false).commit();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		startApp();
		app.getSharedPreferences("credentials", 0).edit().putBoolean("homeCarMotion", true).commit();
		// The face-down reading on tab 2 brings the app back to tab 0 and shows RelativeLayout02.
		tab(2);
		pitch(sensors, orientation, -160);
		assertEquals(0, RootTab.tabHost.getCurrentTab());
		assertTrue(screen().findViewById(R.id.RelativeLayout02).isShown());
	}

	/** Logs in as a new user does: More, Settings (smart park on or off), Login, accept the terms; the app returns to Home. */
	private HomeTab logIn(boolean smartPark) {
		startApp();
		tab(4);
		click(screen(), R.id.settings);
		if (!smartPark) {
			click(screen(), R.id.smartpark_checkbox);
		}
		click(screen(), R.id.smartstart_login);
		((EditText) screen().findViewById(R.id.username)).setText("demo");
		((EditText) screen().findViewById(R.id.password)).setText("demo123");
		click(screen(), R.id.carControlsLogin);
		// Login finishes only after the terms AlertDialog is accepted.
		waitFor("the terms", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The login is counted as complete once loginid is saved and the app is back on tab 0.
		waitFor("the Home tab after login", () -> app.getSharedPreferences("credentials", 0).getString("loginid", null) != null
				&& RootTab.tabHost.getCurrentTab() == 0);
		idle();
		// Commands left from login are cleared, so each test's command list holds only its own
		// commands.
		StandInServer.commands.clear();
		return (HomeTab) screen();
	}

	/** Hands a result to the tabs, addressed to the Home tab's screen as the platform does (Robolectric would address none). */
	private void answer(IntentForResult request, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(ActivityGroup.class, root.get(), "dispatchActivityResult", ClassParameter.from(String.class, "HomeTab"),
				ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		idle();
	}

	/** Waits for the shown dialog to say text. */
	private static void expectDialog(String text) {
		try {
			waitFor("a dialog saying " + text, () -> text.equals(dialogMessage()));
		} catch (AssertionError notShown) {
			assertEquals(text, dialogMessage());
		}
	}

	/**
	 * Returns null when there is no dialog, when it is not showing, or when it has no standard
	 * message view (such as the smart-park dialog). Comparisons then fail instead of throwing.
	 */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(android.R.id.message) == null) {
			return null;
		}
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Sends the values [azimuth, pitch, roll] with the given pitch to every registered listener.
	 */
	private void pitch(SensorManager sensors, Sensor orientation, float degrees) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 0, degrees, 0 }).build());
		idleFor(1200); // both halves of the turn
	}

	/**
	 * Opens the app's "db" file read-only, so checks cannot change it. The caller must close it.
	 */
	private SQLiteDatabase database() {
		return SQLiteDatabase.openDatabase(app.getDatabasePath("db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Counts every saved parking spot, that is, every row in car_finder.
	 */
	private int parkingSpots() {
		try (SQLiteDatabase db = database(); Cursor cursor = db.rawQuery("select * from car_finder", null)) {
			return cursor.getCount();
		}
	}
}
