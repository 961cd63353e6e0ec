/*
 * Checks what the app does at start: the five tabs and the first screen of each, and
 * ViperApplication.sHasNetwork following connectivity broadcasts. It also checks that a passcode
 * saved in the default preferences sends the splash screen to SecurityLock until the right digits
 * are pressed. The last test shows that a SmartStart login made once, with its terms accepted,
 * logs in by itself after the app is closed and started again, reloading two cars.
 */
package com.norlera.android.lafontaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.norlera.android.lafontaine.modelclass.Cars;
import com.norlera.android.lafontaine.stub.StandInServer;
import com.norlera.android.lafontaine.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppHarness {

	@Test
	public void startsOnTheHomeTabAndEachTabShowsItsFirstScreen() {
		startApp();
		// Tabs are indexed 0 to 4, and tab(n) below walks them in order before returning to Home.
		assertEquals(5, RootTab.tabHost.getTabWidget().getTabCount());
		assertTrue(screen() instanceof HomeTab);
		assertTrue(screen().findViewById(R.id.lock_car).isShown());
		tab(1);
		assertTrue(screen() instanceof AlertsTab);
		tab(2);
		assertTrue(screen() instanceof CarTab);
		tab(3);
		assertTrue(screen() instanceof com.norlera.android.lafontaine.track.Track);
		tab(4);
		assertTrue(screen() instanceof MoreTab);
		tab(0);
		assertTrue(screen() instanceof HomeTab);
		// newer platforms send the connectivity broadcast without the network info
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// idle delivers the broadcast; one carrying EXTRA_NO_CONNECTIVITY true must clear
		// sHasNetwork.
		idle();
		assertFalse(ViperApplication.sHasNetwork);
		// A broadcast with no extras at all counts as a network being present.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(ViperApplication.sHasNetwork);
	}

	@Test
	public void aSavedPasscodeLocksTheAppUntilItIsEntered() {
		// With "password" saved, splash() must route to SecurityLock instead of the tabs.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", "1234").commit();
		Intent intent = splash();
		assertEquals(SecurityLock.class.getName(), intent.getComponent().getClassName());
		SecurityLock lock = Robolectric.buildActivity(SecurityLock.class, intent).setup().get();
		// 5678 differs from the saved 1234, so nothing is started and a refusal dialog shows.
		int[] keys = { R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8 };
		for (int key : keys) {
			click(lock, key);
		}
		assertNull(shadowOf(lock).getNextStartedActivity());
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refused.isShowing());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		keys = new int[] { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };
		for (int key : keys) {
			click(lock, key);
		}
		// The matching digits 1234 open RootTab.
		assertEquals(RootTab.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoginKeptFromTheFirstLoginLogsInByItselfAtTheNextStart() {
		startApp();
		tab(4);
		click(screen(), R.id.settings);
		click(screen(), R.id.smartstart_login);
		SmartStartLogin login = (SmartStartLogin) screen();
		((EditText) login.findViewById(R.id.username)).setText("demo");
		((EditText) login.findViewById(R.id.password)).setText("demo123");
		click(login, R.id.carControlsLogin);
		// The login goes through the network on another thread, so the test polls until the terms
		// dialog shows and then accepts it.
		waitFor("the terms", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// selectflag("demo") becomes true once the cars for user demo are stored.
		waitFor("the cars and the Home tab", () -> Helper.getInstance(app).selectflag("demo")
				&& RootTab.tabHost.getCurrentTab() == 0);
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.contains("/registerdevice/")));

		closeApp();
		// Clearing the in-memory cars forces the second start to fetch them, which is what proves
		// the automatic login.
		ViperApplication.cars = null;
		startApp();
		waitFor("the automatic login", () -> HomeTab.isregistered && ViperApplication.cars != null
				&& ViperApplication.cars.size() == 2);
		// The selected car is the one whose flag string is "true"; its deviceId must be what
		// Helper stored as the selected device.
		Cars selected = ViperApplication.cars.stream().filter(car -> "true".equals(car.flag)).findFirst().get();
		assertEquals(selected.deviceId, Helper.getInstance(app).getSelectedDevice(2));
		assertTrue(screen().findViewById(R.id.lock_car).isClickable());
	}
}
