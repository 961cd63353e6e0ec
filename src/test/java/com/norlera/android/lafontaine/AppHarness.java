package com.norlera.android.lafontaine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.stub.StandInServer;
import com.norlera.android.lafontaine.utils.ViperActivityGroup;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device and the user for the tests: grants what the phone grants at install, gives the phone
 * a GPS fix, starts the app from its launcher screen against the stand-in servers, taps and waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	public static final double PHONE_LAT = 37.7750, PHONE_LNG = -122.4190;

	protected Application app;

	protected ActivityController<RootTab> root;

	@Before
	public void setUpDevice() {
		StandInServer.start();
		StandInServer.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// MyLocation's timeout path reads the last known fix, so a fix exists even when no update
		// is simulated.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, phoneFix());
	}

	@After
	public void closeApp() {
		if (root != null) {
			// The full lifecycle runs down to destroy, so the next test starts without this
			// RootTab.
			root.pause().stop().destroy();
			root = null;
		}
		// These statics outlive the activity. Resetting them keeps one test's login out of the
		// next.
		HomeTab.sessionid = null;
		HomeTab.isregistered = false;
	}

	protected static Location phoneFix() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(PHONE_LAT);
		location.setLongitude(PHONE_LNG);
		location.setAccuracy(5);
		// Stamped with the current time, so the fix reads as the newest one.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Hands the phone's fix to every location listener the app has asked for. */
	protected void deliverFix() {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(phoneFix());
	}

	/** Saves the account login as the app keeps it after a login in Settings. */
	protected void saveLogin(String user, String pwd) {
		app.getSharedPreferences("credentials", 0).edit().putString("username", user).putString("pwd", pwd).commit();
	}

	/** Starts the launcher screen, lets the splash run out, and returns the screen it opens. */
	protected Intent splash() {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// idleFor advances the paused main-looper clock by 1100 ms, letting the splash's delayed
		// step run.
		idleFor(1100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null) {
			fail("the splash opened nothing");
		}
		return next;
	}

	/** Starts the app with nothing to unlock and returns its tab screen. */
	protected RootTab startApp() {
		return openRoot(splash());
	}

	protected RootTab openRoot(Intent intent) {
		root = Robolectric.buildActivity(RootTab.class, intent).setup();
		idle();
		return root.get();
	}

	protected void tab(int index) {
		RootTab.tabHost.getTabWidget().getChildTabViewAt(index).performClick();
		idle();
	}

	/** The screen on top of the current tab (the tab's own screen for the Home tab). */
	protected Activity screen() {
		// RootTab hosts each tab as an activity. A group tab's top screen is found through the
		// group's own manager.
		Activity current = root.get().getLocalActivityManager().getCurrentActivity();
		if (current instanceof ViperActivityGroup) {
			ViperActivityGroup group = (ViperActivityGroup) current;
			return group.localActivityManager.getActivity(group.getActivityId());
		}
		return current;
	}

	protected void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		if (view == null) {
			fail("no view " + id + " on " + screen.getClass().getSimpleName());
		}
		view.performClick();
		idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The phone as the account's first login leaves it: the saved login, its row with the terms accepted, the two cars, the first selected. */
	protected void loggedInBefore() {
		saveLogin("demo", "demo123");
		app.getSharedPreferences("credentials", 0).edit().putString("loginid", "demo").commit();
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getWritableDatabase();
		db.execSQL("insert or replace into login(login,password,loginflag,recentlogin) values ('demo','ZGVtbzEyMw==','true','TRUE')");
		String car = "insert or replace into cars(name,air_id,asset_id,Flag,login,device_id,lastupdated) values (?,?,?,?,'demo',?,?)";
		// The first car's Flag is 'true', the one the Javadoc above calls selected.
		db.execSQL(car, new Object[] { "My Sedan", "AIR100", "100", "true", "D100", "1" });
		db.execSQL(car, new Object[] { "Family Van", "AIR200", "200", "false", "D200", "2" });
		db.close();
	}

	/** The number of rows the query finds in the app's database. */
	protected int count(String query) {
		SQLiteDatabase db = new Databaseconstants(app, "db", null, 4).getReadableDatabase();
		// The cursor closes before the database closes in finally.
		try (Cursor cursor = db.rawQuery(query, null)) {
			return cursor.getCount();
		} finally {
			db.close();
		}
	}

	/** Runs the taps while the stand-in holds its answers back (5 s at most); the screen must not wait for them. */
	protected static void whileTheServerWaits(Runnable taps) throws InterruptedException {
		// held makes sure the server thread owns the StandInServer class lock before the taps run.
		// done releases it once the taps finish.
		CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
		AtomicBoolean ranOut = new AtomicBoolean();
		Thread server = new Thread(() -> {
			synchronized (StandInServer.class) {
				held.countDown();
				try {
					// If the taps take longer than 5 s, the wait runs out and ranOut records that
					// the taps blocked.
					ranOut.set(!done.await(5, TimeUnit.SECONDS));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		server.start();
		held.await();
		taps.run();
		done.countDown();
		// The join makes sure the lock is released and ranOut is final before it is read.
		server.join();
		if (ranOut.get()) {
			fail("the screen waited for the server");
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper while the app's own threads work, until the condition holds (15 s at most). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Wall-clock time. Each pass idles the main looper, then sleeps 20 ms so the app's
		// background threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("waited in vain for " + what);
	}
}
