/*
 * Robolectric tests that drive the app's Track tab from start to finish. Before each test, Track's
 * static state is cleared. Most tests then seed a logged-in session and, in some cases, a saved
 * car fix in the local database, start the app, open tab 3 and hand it a phone location fix. Each
 * action is a real click, a pick from the options menu of the tab's activity group, a popup or a
 * dialog button, and the app talks over HTTP to StandInServer. Some tests change that server's
 * JSON state while holding a lock on its class. Results are checked on the MapView overlays, the
 * locateTable row, toasts, started intents, Facebook.posts and the server's recorded commands and
 * requests.
 */
package com.norlera.android.lafontaine.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.norlera.android.lafontaine.AppHarness;
import com.norlera.android.lafontaine.HomeTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.carfinder.DirectionsList;
import com.norlera.android.lafontaine.carfinder.RouteOverlay;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.share.Facebook;
import com.norlera.android.lafontaine.stub.StandInServer;
import com.norlera.android.lafontaine.utils.LocationMarker;
import com.norlera.android.lafontaine.utils.TrackActivityGroup;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class TrackTest extends AppHarness {

	private static final String CAR_LAT = "37.422000", CAR_LNG = "-122.084100";

	/** The app's statics start as in a new process. */
	@Before
	public void freshTrackState() {
		// Robolectric runs every test in one JVM, so these static fields would otherwise carry the
		// last test's phone fix, car fix, route flags and car list into the next test. Clearing
		// Facebook.posts lets the share test expect exactly one post.
		TrackActivityGroup.trackActivityGroup = null;
		Track.mCurrentLoction = null;
		Track.locateData = null;
		Track.mSavedGeoPoints = null;
		Track.isRouteOn = true;
		Track.drewRoute = false;
		ViperApplication.cars = null;
		Facebook.posts.clear();
	}

	@After
	public void backOnline() {
		// A test may take the app offline. Setting this static back to true keeps the next test
		// from starting without a network.
		ViperApplication.sHasNetwork = true;
	}

	/** The car's position as an earlier locate kept it. */
	private void locatedBefore() {
		SQLiteDatabase db = database();
		// The values are stored as text, the same way the app stores them. Latitude "37.780000"
		// later reads as GeoPoint latitude 37780000 micro-degrees, and heading "90" shows as
		// "Heading: E" in the balloon banner.
		db.execSQL("insert or replace into locateTable(device_id,latitude,longitude,date,address,speed,heading) values (?,?,?,?,?,?,?)",
				new Object[] { "D100", "37.780000", "-122.410000", "2026-01-02 10:20:30", "1 Old Rd, Springfield, ST 10000, USA", "25 mph", "90" });
		db.close();
	}

	private SQLiteDatabase database() {
		// The name "db" must match the file the app opens; with any other name the test would read
		// and write a separate database.
		return new Databaseconstants(app, "db", null, 4).getWritableDatabase();
	}

	/** Starts the app, lets it log in by itself, opens the Track tab and answers its location request. */
	private Track openTrack() {
		startApp();
		// The && conditions are checked left to right, so cars.get(1) is read only once cars is
		// non-null. The list must then hold at least two entries, or the wait throws.
		waitFor("the login", () -> HomeTab.isregistered && ViperApplication.cars != null && ViperApplication.cars.get(1).planName != null);
		tab(3);
		// Track asks for the phone's location when it opens. It only stores a fix in the static
		// mCurrentLoction once one is delivered.
		deliverFix();
		waitFor("the phone's fix", () -> Track.mCurrentLoction != null);
		// The cast fails at once if tab 3 is not showing a Track screen.
		return (Track) screen();
	}

	private static MapView map(Activity track) {
		return (MapView) track.findViewById(R.id.mapview);
	}

	private static LocationMarker marker(Activity track, int index) {
		// Track adds the car marker first and the phone marker second, so the tests read index 0
		// as the car and index 1 as the phone.
		return (LocationMarker) map(track).getOverlays().get(index);
	}

	/** Opens the menu as the Track group shows it and picks an item. */
	private String menu(int itemId) {
		// The options menu is built and handled by the current activity of the tab's activity
		// group, not by Track, so the menu is created and picked on that activity.
		Activity group = root.get().getLocalActivityManager().getCurrentActivity();
		Menu menu = new RoboMenu(group);
		group.onCreateOptionsMenu(menu);
		group.onPrepareOptionsMenu(menu);
		// The title is read before the pick, because picking the route item changes its title, for
		// example from "Route On" to "Route Off".
		String title = menu.findItem(itemId).getTitle().toString();
		group.onOptionsItemSelected(menu.findItem(itemId));
		idle();
		return title;
	}

	/** The dialog on screen, progress dialogs left aside. */
	private static AlertDialog dialog() {
		// ShadowDialog keeps every dialog shown during the test, including dismissed ones. The
		// loop therefore walks from the newest and takes the first AlertDialog still showing.
		// ProgressDialog is skipped because it extends AlertDialog.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
				return (AlertDialog) shown.get(i);
			}
		}
		// fail() throws, so the return below is never reached.
		fail("no dialog on screen");
		return null;
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private Intent started(String action) {
		Intent intent;
		// Each call removes intents from the queue. Intents with another action are dropped, and
		// later calls will not see them.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		fail("nothing started with " + action);
		return null;
	}

	private String[] savedFix(String deviceId) {
		try (SQLiteDatabase db = database(); Cursor c = db.rawQuery("select latitude,longitude,address from locateTable where device_id=?", new String[] { deviceId })) {
			// Returns null while no row exists for the device, which is what the waitFor loops
			// poll for.
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1), c.getString(2) } : null;
		}
	}

	@Test
	public void openingTheTabShowsTheCarWithItsBalloonAndThePhone() {
		loggedInBefore();
		locatedBefore();
		Track track = openTrack();
		MapView map = map(track);
		// Only the car and phone markers are on the map; no route has been drawn yet.
		assertEquals(2, map.getOverlays().size());
		LocationMarker car = marker(track, 0);
		assertEquals(new GeoPoint(37780000, -122410000), car.getItem(0).getPoint());
		assertTrue(car.balloonView.isShown());
		assertEquals("Here's My Sedan", car.balloonView.title.getText().toString());
		assertEquals("1 Old Rd, Springfield, ST 10000, USA", car.balloonView.snippet.getText().toString());
		// The phone's position comes from deliverFix, 37.775 and -122.419. This is the same point
		// the route request in routeOnAndOffAndTheMapViews sends as saddr.
		assertEquals(new GeoPoint(37775000, -122419000), marker(track, 1).getItem(0).getPoint());
		// Only the car marker gets a balloon.
		assertNull(marker(track, 1).balloonView);
		assertTrue(track.findViewById(R.id.car).isEnabled());
		assertTrue(track.findViewById(R.id.phone).isEnabled());
	}

	@Test
	public void theCarButtonLocatesTheCarAndKeepsTheFix() {
		loggedInBefore();
		Track track = openTrack();
		click(track, R.id.car);
		// The locate finishes off the UI thread, so the test polls for the stored row and then
		// idles to run the map updates posted after it.
		waitFor("the located car", () -> savedFix("D100") != null);
		idle();
		assertTrue(StandInServer.commands.contains("D100/locate"));
		assertArrayEquals(new String[] { CAR_LAT, CAR_LNG, "1261 Main St, Springfield, ST 48402, USA" }, savedFix("D100"));
		LocationMarker car = marker(track, 0);
		assertEquals(new GeoPoint(37422000, -122084100), car.getItem(0).getPoint());
		assertEquals("1261 Main St, Springfield, ST 48402, USA", car.balloonView.snippet.getText().toString());
		// Passes only when every dialog shown was a progress dialog that has since closed, meaning
		// no warning or error dialog appeared.
		assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
	}

	@Test
	public void aCarWithoutGpsPlanOrWithOnlyALastKnownFixGetsADialog() throws Exception {
		loggedInBefore();
		Track track = openTrack();
		click(track, R.id.thumbimage);
		click(track, R.id.car);
		assertEquals(track.getString(R.string.locate_history_privilege), message(dialog()));
		assertFalse(StandInServer.commands.contains("D200/locate"));

		// Closes the dialog and switches back to D100.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(track, R.id.thumbimage);
		synchronized (StandInServer.class) {
			JSONObject fix = StandInServer.state().getJSONArray("devices").getJSONObject(0).getJSONObject("Fix");
			// The fix is marked last-known and its time is set 3600 seconds in the past. The
			// server handles requests under the same class lock, so the change cannot land halfway
			// through a reply.
			fix.put("LastKnown", true).put("TimeOfFix", System.currentTimeMillis() / 1000 - 3600);
		}
		click(track, R.id.car);
		waitFor("the last known fix", () -> savedFix("D100") != null);
		idle();
		// The old fix is still stored even though the app warns about it.
		assertEquals(CAR_LAT, savedFix("D100")[0]);
		assertTrue(message(dialog()).startsWith("The current location of My Sedan is not available"));
	}

	@Test
	public void aRecentLastKnownFixOfAStandingCarCountsAsCurrent() throws Exception {
		loggedInBefore();
		Track track = openTrack();
		synchronized (StandInServer.class) {
			JSONObject fix = StandInServer.state().getJSONArray("devices").getJSONObject(0).getJSONObject("Fix");
			// The fix is last-known but keeps the seed's time of fix. The address carries a "Last
			// Known:" prefix, which the app strips before storing and showing it.
			fix.put("LastKnown", true).put("Address", "Last Known:5 Elm St, Springfield, ST 48402, USA");
		}
		click(track, R.id.car);
		waitFor("the last known fix", () -> savedFix("D100") != null);
		idle();
		assertEquals("5 Elm St, Springfield, ST 48402, USA", savedFix("D100")[2]);
		assertEquals("5 Elm St, Springfield, ST 48402, USA", marker(track, 0).balloonView.snippet.getText().toString());
		assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
	}

	@Test
	public void thePhoneButtonShowsThePhoneWithBothPointsInView() {
		loggedInBefore();
		Track track = openTrack();
		click(track, R.id.car);
		waitFor("the located car", () -> savedFix("D100") != null);
		idle();
		click(track, R.id.phone);
		// Pressing the phone button asks for a new fix, which deliverFix answers.
		deliverFix();
		waitFor("the phone's fix", () -> map(track).getOverlays().size() == 2);
		idle();
		MapView map = map(track);
		assertEquals(new GeoPoint(37775000, -122419000), marker(track, 1).getItem(0).getPoint());
		for (int i = 0; i < 2; i++) {
			// Passing null lets the projection allocate the Point. Both markers must fall inside
			// the map's pixel bounds, which shows Track centred and zoomed the map to hold both.
			android.graphics.Point p = map.getProjection().toPixels(marker(track, i).getItem(0).getPoint(), null);
			assertTrue("point " + i + " " + p, p.x >= 0 && p.x <= map.getWidth() && p.y >= 0 && p.y <= map.getHeight());
		}
	}

	@Test
	public void directionsShowBothAddressesAndGoDrawsTheRouteAndListsItsSteps() {
		loggedInBefore();
		locatedBefore();
		Track track = openTrack();
		menu(R.id.list);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("8140 Main St,  Springfield", ((TextView) content.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("8100 Main St,  Springfield", ((TextView) content.findViewById(R.id.TextView02)).getText().toString());
		// Choosing walking adds dirflg=w to the directions request.
		content.findViewById(R.id.walk).performClick();
		content.findViewById(R.id.go).performClick();
		waitFor("the step list", () -> screen() instanceof DirectionsList);
		assertFalse(popup.isShowing());
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /maps?f=d") && r.contains("dirflg=w")));
		long lines = map(track).getOverlays().stream().filter(o -> o instanceof RouteOverlay).count();
		assertEquals(4, lines);
		ListView steps = (ListView) screen().findViewById(R.id.list);
		assertEquals(Track.locateData.address, ((TextView) steps.getChildAt(0).findViewById(R.id.TextView01)).getText().toString());
		// Rows 3 and 4 are the first two steps. The car at 37.78 lies north of the phone at
		// 37.775, so the route heads north; its longitude -122.41 is greater than -122.419, so it
		// turns right. The 0.005-degree latitude leg is about 0.35 mi, shown as "0.3".
		assertEquals("[Head north on Main St][go 0.3 mi]", texts(steps.getChildAt(3)));
		assertEquals("[Turn right onto Oak Ave][go 0.5 mi]", texts(steps.getChildAt(4)));
	}

	@Test
	public void aLocateWithoutCoordinatesOpensTheDirectionsWithoutTheCarAddress() throws Exception {
		loggedInBefore();
		Track track = openTrack();
		synchronized (StandInServer.class) {
			// With no latitude, the locate stores no usable car point, so the popup leaves the car
			// address empty and Go finds no route.
			StandInServer.state().getJSONArray("devices").getJSONObject(0).getJSONObject("Fix").put("Latitude", JSONObject.NULL);
		}
		click(track, R.id.car);
		waitFor("the locate", () -> Track.locateData != null);
		idle();
		menu(R.id.list);
		View content = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("8140 Main St,  Springfield", ((TextView) content.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("", ((TextView) content.findViewById(R.id.TextView02)).getText().toString());
		content.findViewById(R.id.go).performClick();
		// Waits until every dialog, including the progress dialog of the route request, has closed
		// before reading the toast.
		waitFor("the route request", () -> ShadowDialog.getShownDialogs().stream().allMatch(d -> !d.isShowing()));
		assertEquals("No Route Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRouteThatCameBackEmptyIsDrawnWhenAskedAgain() {
		loggedInBefore();
		locatedBefore();
		Track track = openTrack();
		// With the server down, the route request fails. The finally block restarts the server so
		// the rest of this test and later tests have it.
		StandInServer.stop();
		try {
			assertEquals("Route On", menu(R.id.route));
			waitFor("the failed route", () -> "No Route Available".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StandInServer.start();
		}
		// Turning the route off and on again asks for it again, this time from a running server.
		assertEquals("Route Off", menu(R.id.route));
		assertEquals("Route On", menu(R.id.route));
		waitFor("the step list", () -> screen() instanceof DirectionsList);
		assertEquals(4, map(track).getOverlays().stream().filter(o -> o instanceof RouteOverlay).count());
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		String all = "";
		// The loop condition checks instanceof before the cast. Any view that is neither a
		// TextView nor a ViewGroup adds nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}

	@Test
	public void routeOnAndOffAndTheMapViews() {
		loggedInBefore();
		locatedBefore();
		// the car stands due east of the phone, on its latitude
		SQLiteDatabase db = database();
		// The car is given the phone's latitude, so both route legs run east-west along one line.
		db.execSQL("update locateTable set latitude=? where device_id='D100'", new Object[] { String.valueOf(PHONE_LAT) });
		db.close();
		Track track = openTrack();
		assertEquals("Route On", menu(R.id.route));
		waitFor("the step list", () -> screen() instanceof DirectionsList);
		// The request carries the phone as saddr and the car as daddr.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /maps?f=d&hl=en&saddr=37.775,-122.419&daddr=37.775,-122.41&")));
		ListView steps = (ListView) screen().findViewById(R.id.list);
		// Clicking a step row goes back to the map screen.
		steps.getChildAt(1).performClick();
		idle();
		Track shown = (Track) screen();
		assertEquals(4, map(shown).getOverlays().stream().filter(o -> o instanceof RouteOverlay).count());
		assertEquals("Route Off", menu(R.id.route));
		// With the route off, all RouteOverlay lines are gone and a single LocationMarker is left.
		assertEquals(1, map(shown).getOverlays().size());
		assertTrue(map(shown).getOverlays().get(0) instanceof LocationMarker);
		menu(R.id.hybrid);
		// The "hybrid" item switches the map to satellite, and the "map" item switches it back.
		assertTrue(map(shown).isSatellite());
		menu(R.id.map);
		assertFalse(map(shown).isSatellite());
	}

	@Test
	public void theBalloonShowsInfoSharesTheMapLinkAndOpensAlerts() {
		loggedInBefore();
		locatedBefore();
		Track track = openTrack();
		LocationMarker car = marker(track, 0);
		car.balloonView.infoIcon.performClick();
		idle();
		View banner = track.findViewById(R.id.directionMotionTimeStamp);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The speed is shown as stored, and heading "90" is shown as "E".
		assertEquals("Speed:   25 mph, Heading: E", text(track, R.id.first_line));
		assertEquals("Timestamp:2026-01-02 10:20:30", text(track, R.id.second_line));
		// The banner hides itself within ten seconds of showing.
		idleFor(10000);
		assertEquals(View.GONE, banner.getVisibility());

		String link = "http://maps.google.com/maps?q=37.780000,-122.410000";
		car.balloonView.shareIcon.performClick();
		idle();
		// The share dialog lists three items: item 0 opens a chooser, item 1 an SMS view intent
		// with sms_body, and item 2 a post recorded in Facebook.posts. Each carries a map link
		// built from the saved coordinate strings.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		Intent chooser = started(Intent.ACTION_CHOOSER);
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(link));
		car.balloonView.shareIcon.performClick();
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(started(Intent.ACTION_VIEW).getStringExtra("sms_body").contains(link));
		car.balloonView.shareIcon.performClick();
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals(1, Facebook.posts.size());
		assertTrue(Facebook.posts.get(0).getString("attachment").contains("\"href\":\"" + link + "\""));
		assertEquals("Message Posted Successfully", ShadowToast.getTextOfLatestToast());

		car.balloonView.alertIcon.performClick();
		idle();
		assertTrue(screen() instanceof SetAlert);
		// The alert icon opens SetAlert with the int extra "stringExtra" set to 1.
		assertEquals(1, screen().getIntent().getIntExtra("stringExtra", 0));
	}

	@Test
	public void loggedOutTheTabSaysSoAndItsButtonsAreOff() {
		startApp();
		tab(3);
		Track track = (Track) screen();
		// Without a login, the tab shows the privilege dialog and disables both buttons.
		assertEquals(track.getString(R.string.track_tab_privilege), message(dialog()));
		assertFalse(track.findViewById(R.id.car).isEnabled());
		assertFalse(track.findViewById(R.id.phone).isEnabled());
		// An alpha of 150 out of 255 dims the disabled button's background.
		assertEquals(150, track.findViewById(R.id.phone).getBackground().getAlpha());
	}

	@Test
	public void goingOfflineTheTabSaysSoAndDimsItsButtons() {
		loggedInBefore();
		String privilege = openTrack().getString(R.string.track_tab_privilege);
		tab(0);
		// The arguments are the detailed state, the type, subtype 0, not available and not
		// connected. The extra EXTRA_NO_CONNECTIVITY tells receivers that no network is left.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		idle();
		tab(3);
		// Once offline, the tab shows the same privilege message as when logged out, and it dims
		// the car button.
		assertEquals(privilege, message(dialog()));
		assertEquals(150, screen().findViewById(R.id.car).getBackground().getAlpha());
	}
}
