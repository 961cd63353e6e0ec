/*
 * Tests the home-alarm login from Settings, the arming panel, HomeTab's face-down side and the
 * Powered-by page. StandInServer keeps mutable JSON state under "home" (Password, Tokens,
 * ArmingStatesList, EmptyReplies) and records each request URL in requests. The tests change that
 * state while holding StandInServer's class lock, then read requests to check what was sent.
 * Replies come back asynchronously, so waitFor polls either dialogMessage, which returns null
 * while no dialog shows, or system_status becoming enabled again once a panel request ends.
 */
package com.norlera.android.lafontaine.homealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norlera.android.lafontaine.AppHarness;
import com.norlera.android.lafontaine.HomeTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.SettingsNew;
import com.norlera.android.lafontaine.stub.StandInServer;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

/** The home-alarm panel, its login from Settings and its Powered-by page, against the stand-in. */
public class HomeAlarmTest extends AppHarness {

	@Before
	public void forgetHomeAlarm() {
		HomeControls.sSessionToken = null;
		HomeControls.armingStateList = null;
		HomeControls.sGlobalInstance = null;
		HomeTab.mHomeAlarmControls = null;
	}

	@Test
	public void goodLoginKeepsTheTokenAndRememberedCredentialsAndOpensThePanel() throws JSONException {
		synchronized (StandInServer.class) {
			// The password holds &, + and %, which have meaning in a URL query; a successful login
			// shows they reached StandInServer intact.
			StandInServer.state().getJSONObject("home").put("Password", "h&me+12%");
		}
		Activity login = openLogin();
		fillIn(login, "home", "h&me+12%");
		((CheckBox) login.findViewById(R.id.remember_me)).setChecked(true);
		click(login, R.id.home_control_login);
		waitFor("the login reply", () -> "Login Success.".equals(dialogMessage()));

		String token = HomeControls.sSessionToken;
		// The token must be one StandInServer issued under home.Tokens; it doubles as the failure
		// message.
		assertTrue(token, StandInServer.state().getJSONObject("home").getJSONObject("Tokens").has(token));
		SharedPreferences saved = app.getSharedPreferences("HomeControlCredentials", 0);
		assertTrue(saved.getBoolean("keepMeLoggedIn", false));
		assertEquals("home", saved.getString("username", null));
		assertEquals("h&me+12%", saved.getString("pwd", null));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Activity alarm = screen();
		assertTrue(alarm instanceof HomeAlarm);
		// Opening the panel pushes it onto MoreActivityGroup's history, which then holds two
		// entries.
		assertEquals(2, MoreActivityGroup.moreActivityGroup.historyArray.size());
		// system_status is re-enabled when the states request ends, so it serves as the signal
		// that the panel has loaded.
		waitFor("the panel's states", () -> alarm.findViewById(R.id.system_status).isEnabled());
		assertEquals(R.drawable.status_system_is_disarmed, icon(alarm));
		assertTrue(alarm.findViewById(R.id.arm_away).isShown());
		// The panel reuses the login's token instead of logging in again.
		assertEquals(token, HomeControls.sSessionToken);
	}

	@Test
	public void anEmptyFieldIsCaughtAndAWrongLoginSaysSo() throws InterruptedException {
		Activity login = openLogin();
		fillIn(login, "home", "");
		click(login, R.id.home_control_login);
		waitFor("the empty-field message", () -> "Please provide all information.".equals(dialogMessage()));
		// An empty password is caught on the phone: nothing is sent and no username is saved.
		assertTrue(StandInServer.requests.isEmpty());
		assertNull(app.getSharedPreferences("HomeControlCredentials", 0).getString("username", null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		fillIn(login, "home", "wrong");
		// ENTER in the form submits it just as the login button does.
		key(login, KeyEvent.KEYCODE_ENTER);
		waitFor("the login reply", () -> "Login UnSuccess.".equals(dialogMessage()));
		assertNull(HomeControls.sSessionToken);
		// The login request carries the action, user and password as query fields in this order.
		assertTrue(StandInServer.requests.get(0), StandInServer.requests.get(0).contains(
				"Action=ThirdPartyLogin&Username=home&Password=wrong&"));
		SharedPreferences saved = app.getSharedPreferences("HomeControlCredentials", 0);
		assertNull(saved.getString("pwd", null)); // "remember me" is off
		assertFalse(saved.getBoolean("booleanExtra", false));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The sleep and idle give any background work time to send a second request; exactly one
		// may exist.
		Thread.sleep(500);
		idle();
		assertEquals(StandInServer.requests.toString(), 1, StandInServer.requests.size());
		assertTrue(screen() instanceof HomeControlLogin);
		// Back from the login screen returns to SettingsNew.
		key(login, KeyEvent.KEYCODE_BACK);
		assertTrue(screen() instanceof SettingsNew);
	}

	@Test
	public void armAwayArmStayAndDisarmSendVerifyAndShowTheNewState() throws JSONException {
		Activity alarm = openPanelRemembered();
		assertEquals(R.drawable.status_system_is_disarmed, icon(alarm));

		// The desired states are 3 for away, 2 for stay and 1 for disarm, and the icon must follow
		// each one.
		press(alarm, R.id.arm_away, "Arm Away Action", 3);
		assertEquals(R.drawable.status_system_is_armed_away, icon(alarm));
		press(alarm, R.id.arm_stay, "Arm Stay Action", 2);
		assertEquals(R.drawable.status_system_is_armed_stay, icon(alarm));
		press(alarm, R.id.disarm, "Disarm Action", 1);
		assertEquals(R.drawable.status_system_is_disarmed, icon(alarm));

		synchronized (StandInServer.class) {
			// With EmptyReplies set, the command fails and the panel shows "Error Sending
			// command".
			StandInServer.state().getJSONObject("home").put("EmptyReplies", true);
		}
		click(alarm, R.id.arm_away);
		waitFor("the command's end", () -> alarm.findViewById(R.id.system_status).isEnabled());
		assertEquals("Error Sending command", dialogMessage());
	}

	@Test
	public void statusRefreshShowsTheStateAndOnlyTheValidButtonsAreOn() throws JSONException {
		Activity alarm = openPanelRemembered();
		assertTrue(alarm.findViewById(R.id.arm_away).isEnabled());
		synchronized (StandInServer.class) {
			// armed away at the house's own keypad: now only disarming is valid
			unit().put("ArmingState", 3).put("ValidArmingStates", new JSONArray().put(1));
		}
		// Clearing the log means the refresh's own requests are the only ones counted below.
		StandInServer.requests.clear();
		click(alarm, R.id.system_status);
		waitFor("the refreshed states", () -> alarm.findViewById(R.id.system_status).isEnabled());

		assertEquals(R.drawable.status_system_is_armed_away, icon(alarm));
		assertFalse(alarm.findViewById(R.id.arm_away).isEnabled());
		assertFalse(alarm.findViewById(R.id.arm_stay).isEnabled());
		assertTrue(alarm.findViewById(R.id.disarm).isEnabled());
		// A refresh is a single GetArmingStates request carrying the current session token.
		assertEquals(1, StandInServer.requests.size());
		assertTrue(StandInServer.requests.get(0), StandInServer.requests.get(0).contains(
				"Action=ThirdPartyGetArmingStates&SessionToken=" + HomeControls.sSessionToken + "&"));

		// the house's server forgets the session: the refresh fails, and refresh stays on for another try
		JSONObject home = StandInServer.state().getJSONObject("home");
		// The old tokens are kept so the session can be restored after the failure case.
		JSONObject tokens = home.getJSONObject("Tokens");
		synchronized (StandInServer.class) {
			// An empty Tokens object makes StandInServer no longer know the session.
			home.put("Tokens", new JSONObject());
		}
		click(alarm, R.id.system_status);
		// Even a failed refresh re-enables system_status, so another try stays possible.
		waitFor("the failed refresh", () -> alarm.findViewById(R.id.system_status).isEnabled());
		synchronized (StandInServer.class) {
			home.put("Tokens", tokens).put("ArmingStatesList", new JSONArray()); // and no panel is left
		}
		click(alarm, R.id.system_status);
		waitFor("the empty refresh", () -> alarm.findViewById(R.id.system_status).isEnabled());
		// With no panel in the list, no arming state is valid and disarm is turned off too.
		assertFalse(alarm.findViewById(R.id.disarm).isEnabled());
	}

	@Test
	public void withoutATokenTheHomeTabsFlipSideOffersTheHomeSecurityInformation() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor is registered so HomeTab has one to listen to when the event is
		// sent.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		startApp();
		Activity home = screen();
		assertTrue(home.findViewById(R.id.car_root_control).isShown());

		// the phone is turned face down
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { 0, -160, 0 }).setTimestamp(1).build());
		// Advances the clock two seconds in 100 ms steps so whatever the flip schedules has run.
		for (int i = 0; i < 20; i++) {
			idleFor(100);
		}
		assertFalse(home.findViewById(R.id.car_root_control).isShown());
		assertTrue(home.findViewById(R.id.arm_away).isShown());

		// Empties the intent queue so the mail intent below is the first one read.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // "Tell me more" before the phone's location is looked up
		click(home, R.id.arm_away);
		// The first entry of demo_string is the "tell me more" prompt shown without a token.
		assertEquals(app.getResources().getStringArray(R.array.demo_string)[0], dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Restores the normal executor so later tests run their tasks.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The started intent wraps the mail in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("my ZIP Code:"));
		// Without a token nothing may reach the alarm endpoints.
		assertFalse(StandInServer.requests.toString(), StandInServer.requests.toString().contains("/alarm/"));
	}

	@Test
	public void poweredByOpensItsWebPage() {
		startApp();
		tab(4);
		click(screen(), R.id.home_alarm);
		click(screen(), R.id.powered_by);
		// The page is started through the root activity, so its queue of started intents is read.
		Intent next = shadowOf(root.get()).getNextStartedActivity();
		assertEquals(PoweredBy.class.getName(), next.getComponent().getClassName());

		ActivityController<PoweredBy> page = Robolectric.buildActivity(PoweredBy.class, next).setup();
		WebView web = (WebView) page.get().findViewById(R.id.webview);
		// The WebView loads the contact_us string as its URL.
		assertEquals(app.getString(R.string.contact_us), shadowOf(web).getLastLoadedUrl());
		// Tearing the activity down releases the WebView before the next test.
		page.pause().stop().destroy();
	}

	/** More, Settings, Home Control Login. */
	private Activity openLogin() {
		startApp();
		tab(4);
		click(screen(), R.id.settings);
		click(screen(), R.id.home_control_login);
		assertTrue(screen() instanceof HomeControlLogin);
		return screen();
	}

	private static void key(Activity screen, int code) {
		// A down and up pair makes a full key press; idle lets the handler's work run.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	private static void fillIn(Activity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.home_control_username)).setText(user);
		((EditText) login.findViewById(R.id.home_control_pwd)).setText(pwd);
	}

	/** A user who logged in earlier with "remember me" opens More, Home Alarm. */
	private Activity openPanelRemembered() {
		// Saved remember-me credentials make HomeAlarm log in by itself when opened.
		app.getSharedPreferences("HomeControlCredentials", 0).edit().putBoolean("keepMeLoggedIn", true)
				.putString("username", "home").putString("pwd", "home123").commit();
		startApp();
		tab(4);
		click(screen(), R.id.home_alarm);
		Activity alarm = screen();
		assertTrue(alarm instanceof HomeAlarm);
		waitFor("the panel's states", () -> alarm.findViewById(R.id.system_status).isEnabled());
		return alarm;
	}

	/** Presses an arming button and checks what the house's server got and what the panel says. */
	private void press(Activity alarm, int button, String title, int state) throws JSONException {
		// Clearing first keeps only the requests from this button press.
		StandInServer.requests.clear();
		click(alarm, button);
		waitFor("the command's end", () -> alarm.findViewById(R.id.system_status).isEnabled());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals("Arming command received", dialogMessage());
		List<String> actions = new ArrayList<String>();
		for (String request : StandInServer.requests) {
			// Pulls the Action name out of each request URL, for example
			// ThirdPartySendArmingCommand.
			actions.add(request.replaceAll(".*Action=(\\w+)&.*", "$1"));
			if (!request.contains("GetArmingStates")) {
				// The send and verify requests both end with customer 4401, the desired state and
				// partition 1.
				assertTrue(request, request.endsWith("&CustomerId=4401&DesiredArmingState=" + state + "&Partition=1"));
			}
		}
		// A press sends the command, verifies it and then refreshes the states, in that order.
		assertEquals("[ThirdPartySendArmingCommand, ThirdPartyVerifyArmingCommand, ThirdPartyGetArmingStates]",
				actions.toString());
		// StandInServer's first panel must now hold the requested state.
		assertEquals(state, unit().getInt("ArmingState"));
	}

	private static JSONObject unit() throws JSONException {
		// The first panel in StandInServer's ArmingStatesList, which the tests read and change.
		return StandInServer.state().getJSONObject("home").getJSONArray("ArmingStatesList").getJSONObject(0);
	}

	private static int icon(Activity screen) {
		// Returns the drawable resource id system_status's background was created from, which
		// identifies the state icon.
		return shadowOf(screen.findViewById(R.id.system_status).getBackground()).getCreatedFromResId();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		// Reads the standard android.R.id.message view, which holds the text set as the dialog's
		// message.
		return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
	}
}
