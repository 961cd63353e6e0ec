/*
 * Robolectric tests that drive the More tab's screens (Settings, account login, distance units,
 * web pages and the phone hand-offs). They check shared preferences, database rows,
 * StandInServer's requests and state, and the intents the app starts. Robolectric only queues
 * started intents, so open and chosen take the next queued intent and build or unwrap the screen
 * from it. drainStarted empties that queue first, so the next intent read belongs to the click
 * under test. Results of finished screens go back through deliverResult under the asking child's
 * embedded id.
 */
package com.norlera.android.lafontaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.stub.StandInServer;
import com.norlera.android.lafontaine.track.TrackAlerts;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;
import com.norlera.android.lafontaine.utils.ServerCommunication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The More tab's jobs: settings, account login, distance units, web pages and the phone hand-offs. */
public class MoreTabTest extends AppHarness {

	@Test
	public void passcodeBoxSetsACodeEnteredTwiceRefusesAMismatchAndClearsWhenUnticked() {
		// The passcode box starts unticked, and no passcode is saved until a code is entered twice
		// the same.
		Activity settings = openSettings();
		CheckBox box = (CheckBox) settings.findViewById(R.id.passcode_checkbox);
		assertFalse(box.isChecked());
		// The queue is emptied first so open finds the SecurityLock intent that the tap produces.
		drainStarted();
		tap(box);
		SecurityLock lock = (SecurityLock) open(SecurityLock.class);
		assertEquals("Enter a passcode", text(lock, R.id.pwdtitle));
		keys(lock, "1234");
		assertEquals("Re-enter your passcode", text(lock, R.id.pwdtitle));
		// A mismatched second entry shows Password Error. Ok returns to the first prompt, and
		// nothing is saved yet.
		keys(lock, "1243");
		AlertDialog refused = dialog();
		assertEquals("Password Error", shadowOf(refused).getTitle().toString());
		button(refused, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Enter a passcode", text(lock, R.id.pwdtitle));
		assertEquals("nopass", passcode());
		keys(lock, "1234");
		keys(lock, "1234");
		// Matching entries save 1234 under "password" in the default preferences, finish the lock
		// with RESULT_OK and tick the box.
		button(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("1234", passcode());
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		assertTrue(box.isChecked());

		// Unticking clears the code, so passcode falls back to "nopass".
		tap(box);
		assertFalse(box.isChecked());
		assertEquals("nopass", passcode());
	}

	@Test
	public void smartParkConfirmationAndMotionBoxesKeepTheirSettings() {
		Activity settings = openSettings();
		// All three boxes start ticked. Each tap unticks one and writes its preference at once.
		int[] boxes = { R.id.smartpark_checkbox, R.id.confirmation_message_checkbox, R.id.homer_car_motion };
		for (int id : boxes) {
			assertTrue(((CheckBox) settings.findViewById(id)).isChecked());
			tap(settings.findViewById(id));
		}
		assertFalse(app.getSharedPreferences("carFinder", 0).getBoolean("isCarFinder", true));
		assertFalse(app.getSharedPreferences("credentials", 0).getBoolean("userconfirmation", true));
		assertFalse(app.getSharedPreferences("credentials", 0).getBoolean("homeCarMotion", true));
		// tapping the More tab again goes back to the menu; Settings opens afresh from the saved values
		tap(RootTab.tabHost.getTabWidget().getChildTabViewAt(4));
		assertTrue(screen() instanceof MoreTab);
		click(screen(), R.id.settings);
		for (int id : boxes) {
			assertFalse(((CheckBox) screen().findViewById(id)).isChecked());
		}
	}

	@Test
	public void loginLoadsTheCarsAndTheTabsShowTheAccount() throws Exception {
		Activity login = openLogin();
		type(login, R.id.username, "demo");
		type(login, R.id.password, "demo123");
		click(login, R.id.carControlsLogin);
		// Waits for the terms dialog, matched by its title.
		waitFor("the terms", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Terms and Conditions".equals(String.valueOf(shadowOf(dialog()).getTitle())));
		AlertDialog terms = dialog();
		whileTheServerWaits(() -> button(terms, AlertDialog.BUTTON_POSITIVE));
		// Accepting the terms loads both of the demo account's cars into the cars table and
		// returns to the Home tab.
		waitFor("the home tab", () -> screen() instanceof HomeTab && count("select * from cars where login='demo'") == 2);
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /api/login/demo/demo123")));
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /api/registerdevice/")));
		assertEquals("demo", app.getSharedPreferences("credentials", 0).getString("username", null));
		// A single login row is marked both logged in and most recent.
		assertEquals(1, count("select * from login where login='demo' and loginflag='true' and recentlogin='TRUE'"));
		assertTrue(ServerCommunication.isActive());
		tab(2);
		ListView cars = (ListView) screen().findViewById(R.id.ListView01);
		assertEquals(View.VISIBLE, cars.getVisibility());
		// With cars loaded, the cars list shows both cars and Button02 is not shown.
		assertFalse(screen().findViewById(R.id.Button02).isShown());
		assertEquals(2, cars.getAdapter().getCount());
		tab(4);
		// Tapping the More tab again resets it to the menu. After login, Settings hides the How to
		// Buy button (Button02).
		tap(RootTab.tabHost.getTabWidget().getChildTabViewAt(4));
		click(screen(), R.id.settings);
		assertEquals(View.GONE, screen().findViewById(R.id.Button02).getVisibility());
	}

	@Test
	public void emptyFieldsSendNothingAWrongPasswordShowsTheServersErrorAndForgotPasswordReachesTheServer() throws Exception {
		// A saved login row is inserted before the login screen opens.
		loginRow();
		Activity login = openLogin();
		// With both fields empty, no login request goes out within 500 ms.
		click(login, R.id.carControlsLogin);
		idleFor(500);
		assertFalse(StandInServer.requests.stream().anyMatch(r -> r.contains("/api/login/")));

		type(login, R.id.username, "demo");
		type(login, R.id.password, "wrong");
		click(login, R.id.carControlsLogin);
		waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && dialog().isShowing());
		// A wrong password shows the server's error 1, leaves the app unregistered and saves no
		// password.
		assertEquals("The request could not be completed. Please try again. (Error 1)", shadowOf(dialog()).getMessage().toString());
		assertFalse(HomeTab.isregistered);
		assertEquals(null, app.getSharedPreferences("credentials", 0).getString("pwd", null));
		button(dialog(), AlertDialog.BUTTON_POSITIVE);

		assertTrue(login.findViewById(R.id.forgot_password).isEnabled());
		type(login, R.id.username, "someone");
		// Forgot password opens its own dialog. The name typed there is what goes to the server,
		// not the login screen's username.
		click(login, R.id.forgot_password);
		AlertDialog forgot = dialog();
		EditText name = (EditText) forgot.findViewById(R.id.username_edit);
		name.setText("demo");
		whileTheServerWaits(() -> button(forgot, AlertDialog.BUTTON_POSITIVE));
		waitFor("the answer", () -> dialog().isShowing());
		assertTrue(StandInServer.requests.contains("GET /api/forgotpassword/demo"));
		assertEquals("Forgot Password Succeeded", shadowOf(dialog()).getTitle().toString());
		// After the answer, the dialog's field is cleared and the login screen's username is left
		// as it was.
		assertEquals("", name.getText().toString());
		assertEquals("someone", text(login, R.id.username));
		// A full back-key press (down then up) returns to Settings.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen() instanceof SettingsNew);
	}

	@Test
	public void changePasswordReachesTheServerAndShowsItsAnswer() throws Exception {
		// startLoggedIn makes the app log in at start, which enables change password.
		startLoggedIn();
		Activity login = openLogin();
		assertTrue(login.findViewById(R.id.change_password).isEnabled());
		click(login, R.id.change_password);
		AlertDialog change = dialog();
		((EditText) change.findViewById(R.id.username_edit)).setText("newpass1");
		((EditText) change.findViewById(R.id.password_edit)).setText("newpass1");
		button(change, AlertDialog.BUTTON_POSITIVE);
		// The request path carries the old password and then the new one, plus the session id. The
		// server's account then holds the new password.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /api/updatepassword/demo123/newpass1?sessid=")));
		assertEquals("newpass1", StandInServer.state().getJSONObject("account").getString("Password"));
		assertEquals("Change Password Succeeded", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void distanceUnitsRunsTheFourCallsAndTheChoiceShowsInSettingsAndTheSpeedAlert() throws Exception {
		startLoggedIn();
		tab(4);
		click(screen(), R.id.settings);
		Activity settings = screen();
		assertEquals("Miles", text(settings, R.id.units));
		drainStarted();
		click(settings, R.id.distanceUnit);
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals(DistanceUnits.class.getName(), request.getComponent().getClassName());
		DistanceUnits units = Robolectric.buildActivity(DistanceUnits.class, request).setup().get();
		ListView list = units.getListView();
		// Miles is the first list item and starts checked.
		assertTrue(list.isItemChecked(0));
		// an alert setting the server refuses to change fails the choice; one with no assets or types goes back as it is
		JSONArray alerts = StandInServer.state().getJSONArray("alertSettings");
		// Two copies of the first alert setting are added. N2 is locked, so the server refuses to
		// change it. N3 has no assets or types.
		alerts.put(new JSONObject(alerts.getJSONObject(0).toString()).put("Id", "N2").put("Locked", true));
		alerts.put(new JSONObject(alerts.getJSONObject(0).toString()).put("Id", "N3").put("Assets", new JSONArray()).put("Types", new JSONArray()));
		// The refused choice ends the task but leaves the screen open and saves no units.
		shadowOf(list).performItemClick(1);
		waitFor("the refusal", () -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(units, "updateMeasurement")).getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(units.isFinishing());
		assertEquals(null, app.getSharedPreferences("credentials", 0).getString("units", null));
		// After entry 1 is removed, the same choice goes through and the screen finishes. The
		// entry then at index 1 must read Metric.
		alerts.remove(1);
		shadowOf(list).performItemClick(1);
		waitFor("the units saved", units::isFinishing);
		assertEquals("Metric", alerts.getJSONObject(1).getString("Measurement"));
		assertEquals("Metric", app.getSharedPreferences("credentials", 0).getString("units", null));
		// The choice reads the user, posts Measurement=Metric for user U7001 and fetches the cars'
		// alerts. The account and the first alert setting both end up Metric.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /api/user?sessid=")));
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("POST /api/user/U7001?sessid=") && r.endsWith("Measurement=Metric")));
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /api/alerts/100,200/100?sessid=")));
		JSONObject alert = StandInServer.state().getJSONArray("alertSettings").getJSONObject(0);
		assertEquals("Metric", alert.getString("Measurement"));
		assertEquals("Metric", StandInServer.state().getJSONObject("account").getString("Measurement"));

		assertEquals(Activity.RESULT_OK, shadowOf(units).getResultCode());
		// The result goes back under the More group's mEmbeddedID with request code 1, and
		// Settings then shows Kilometers.
		deliverResult(root.get(), (String) ReflectionHelpers.getField(MoreActivityGroup.moreActivityGroup, "mEmbeddedID"), 1, units);
		assertEquals("Kilometers", text(settings, R.id.units));

		tab(2);
		ListView cars = (ListView) screen().findViewById(R.id.ListView01);
		// Opening the first car and its speed alert shows km/h, so TrackAlerts follows the saved
		// unit.
		cars.getChildAt(0).findViewById(R.id.thumbnail).performClick();
		idle();
		click(screen(), R.id.set_alert);
		click(screen(), R.id.speedbutton);
		assertTrue(screen() instanceof TrackAlerts);
		assertEquals("km/h", text(screen(), R.id.distanceUnit));

		// an account without cars changes its unit with no alert to rewrite
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getWritableDatabase();
		db.execSQL("delete from cars");
		db.close();
		DistanceUnits again = Robolectric.buildActivity(DistanceUnits.class, request).setup().get();
		shadowOf(again.getListView()).performItemClick(0);
		waitFor("the units saved without cars", again::isFinishing);
		assertEquals("Imperial", StandInServer.state().getJSONObject("account").getString("Measurement"));
	}

	@Test
	public void howToBuyLooksUpThePhonesZipCodeAndOpensThePage() {
		Activity settings = openSettings();
		drainStarted();
		// How to Buy first makes an XML geocode request for the phone's location. The page then
		// opens with a five-digit zip code in its URL.
		click(settings, R.id.Button02);
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /maps/geo?output=xml")));
		Activity page = open(DealerBuy.class);
		assertEquals("How to Buy", text(page, R.id.ImageView05));
		assertTrue(url(page).matches("http://www\\.shop-finder\\.example/page/locations\\?zipcode=\\d{5}"));
	}

	@Test
	public void theMoreMenusWebPagesOpenWithTheirTitles() {
		startApp();
		tab(4);
		Activity more = screen();
		String[] findACar = { "type/new/", "type/used/", "kbb.com/usedcar" };
		// Each of the three Find a Car menu items opens FindACar, and its URL contains that item's
		// path piece.
		for (int item = 0; item < 3; item++) {
			click(more, R.id.find_a_car);
			shadowOf(dialog()).clickOnItem(item);
			Activity page = open(FindACar.class);
			assertEquals("Find a Car", text(page, R.id.ImageView05));
			assertTrue(url(page).contains(findACar[item]));
		}
		click(more, R.id.TextView07);
		Activity dealer = open(DealerBuy.class);
		assertEquals("Find a Dealer", text(dealer, R.id.ImageView05));
		assertEquals(Databaseconstants.FIND_A_DEALER, url(dealer));

		click(more, R.id.coupons);
		assertEquals(Databaseconstants.COUPONS, url(open(DealerBuy.class)));

		click(more, R.id.schedule_service);
		Activity service = open(ScheduleService.class);
		assertEquals("Schedule Service", text(service, R.id.ImageView05));
		// The service page URL starts with a vehicleid query, whose value is not checked.
		assertTrue(url(service).startsWith("https://services.vendor.example/dealer/?vehicleid="));

		click(more, R.id.more_info);
		Activity help = open(DealerBuy.class);
		assertEquals("Help", text(help, R.id.ImageView05));
		assertEquals(app.getString(R.string.help), url(help));
	}

	@Test
	public void conciergeContactUsAndTellAFriendHandThePhoneTheCallMailOrMessage() {
		startApp();
		tab(4);
		Activity more = screen();
		drainStarted();
		click(more, R.id.concierge);
		// Concierge asks first. Yes starts a phone call.
		button(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertCall(shadowOf(app).getNextStartedActivity());

		// Contact-us items 0 to 2 each call the same number. Item 3 opens a mail chooser.
		for (int item = 0; item < 3; item++) {
			click(more, R.id.contact_us);
			shadowOf(dialog()).clickOnItem(item);
			assertCall(shadowOf(app).getNextStartedActivity());
		}
		click(more, R.id.contact_us);
		shadowOf(dialog()).clickOnItem(3);
		Intent mail = chosen(shadowOf(app).getNextStartedActivity());
		assertEquals("feedback@maplewood.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Contact Maplewood", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Share item 0 mails the market link through a chooser. Item 1 opens the SMS app with the
		// link in sms_body.
		click(more, R.id.share);
		shadowOf(dialog()).clickOnItem(0);
		mail = chosen(shadowOf(app).getNextStartedActivity());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://market.android.com/search?q=pname:"));
		click(more, R.id.share);
		shadowOf(dialog()).clickOnItem(1);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("http://market.android.com/search?q=pname:"));
	}

	// ---- helpers

	private Activity openSettings() {
		// Starts the app fresh and opens More → Settings.
		startApp();
		tab(4);
		click(screen(), R.id.settings);
		assertTrue(screen() instanceof SettingsNew);
		return screen();
	}

	private Activity openLogin() {
		// The app is started only if no test step started it yet, so a session from startLoggedIn
		// survives.
		if (root == null) {
			startApp();
		}
		tab(4);
		click(screen(), R.id.settings);
		click(screen(), R.id.smartstart_login);
		assertTrue(screen() instanceof SmartStartLogin);
		return screen();
	}

	/** The phone as a user left it who logged in before: saved login, accepted terms, the cars; the app logs in at start. */
	private void startLoggedIn() {
		// Seeds the saved state, starts the app and waits until the login at start has made
		// ServerCommunication active.
		loggedInBefore();
		startApp();
		waitFor("the login at start", ServerCommunication::isActive);
	}

	private void loginRow() {
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getWritableDatabase();
		// The password column is stored exactly as inserted, already encoded.
		db.execSQL("insert into login(login,password,loginflag,recentlogin) values ('demo','ZGVtbzEyMw==','true','TRUE')");
		db.close();
	}


	private String passcode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Falls back to "nopass" when no passcode has been saved.
		return prefs.getString("password", "nopass");
	}

	/** A finger's tap: down and up on the view, so it is pressed when its click runs. */
	private static void tap(View view) {
		// Both events are at (1,1), 50 ms apart. Idling afterwards lets the click's work run.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		idle();
	}

	private void keys(SecurityLock lock, String digits) {
		int[] buttons = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
				R.id.btn8, R.id.btn9 };
		for (char digit : digits.toCharArray()) {
			// Maps each character to its button by digit - '0'; for example '3' - '0' = 3 → btn3.
			// Only digits 0–9 are valid.
			click(lock, buttons[digit - '0']);
		}
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void button(DialogInterface dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		// Idles so that whatever the button starts runs before the next check.
		idle();
	}

	private void drainStarted() {
		// Pops queued started intents until none remain.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** Opens, as the phone would, the screen the app just asked for. */
	private Activity open(Class<? extends Activity> screen) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Builds and sets up the requested screen from the app's own intent, after checking that
		// the intent names that class.
		Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return opened;
	}

	/** Hands a finished screen's result to the activity that asked, as the platform does (for a child, under its id). */
	private static void deliverResult(Activity to, String who, int requestCode, Activity finished) {
		// Calls Activity's non-public dispatchActivityResult with the finished screen's result
		// code and intent, under the child id who, then idles so the result is handled.
		ReflectionHelpers.callInstanceMethod(Activity.class, to, "dispatchActivityResult", ClassParameter.from(String.class, who),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		idle();
	}

	private static String url(Activity page) {
		// Reads the last URL that the page's webview was asked to load.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static void assertCall(Intent call) {
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Every phone hand-off must be a direct call to the same number.
		assertEquals(Uri.parse("tel:5555550100"), call.getData());
	}

	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Unwraps the intent inside the chooser and checks that it is a send.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}
}
