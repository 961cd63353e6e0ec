package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Gets one location of the phone from the GPS and network providers: the first fix that comes,
 * or, when none comes within TIMEOUT, the newest last known location (which may be null). The
 * result is handed to LocationResult.gotLocation exactly once, on a worker thread.
 */
public class MyLocation {

	/**
	 * 20 seconds, in milliseconds.
	 */
	private static final long TIMEOUT = 20000;

	private LocationManager locationManager;

	private LocationResult locationResult;

	private Handler handler;

	private boolean gpsEnabled;

	private boolean networkEnabled;

	private boolean done;

	/**
	 * Returns false when neither provider is enabled; then gotLocation is never called.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// If the check throws, the flag keeps its earlier value.
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e) {
		}
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception e) {
		}
		if (!gpsEnabled && !networkEnabled) {
			return false;
		}

		// Reset so this object can serve another request after an earlier one delivered.
		done = false;
		// The listener and the timeout both run on this thread, one after the other.
		HandlerThread thread = new HandlerThread("MyLocation");
		thread.start();
		handler = new Handler(thread.getLooper());
		if (gpsEnabled) {
			// A minimum time and distance of 0 let every update through, but only the first one is
			// delivered.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, thread.getLooper());
		}
		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, thread.getLooper());
		}
		handler.postDelayed(getLastLocation, TIMEOUT);
		return true;
	}

	private final LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final Runnable getLastLocation = new Runnable() {

		public void run() {
			Location gpsLocation = null;
			Location networkLocation = null;
			if (gpsEnabled) {
				gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (networkEnabled) {
				networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (gpsLocation != null && networkLocation != null) {
				// The newer fix by time wins. On a tie, GPS wins.
				deliver(gpsLocation.getTime() >= networkLocation.getTime() ? gpsLocation : networkLocation);
			}
			else if (gpsLocation != null) {
				deliver(gpsLocation);
			}
			else {
				// networkLocation may be null here, and null is then delivered.
				deliver(networkLocation);
			}
		}
	};

	private void deliver(Location location) {
		// The timeout and any listener calls queued before removeUpdates can still reach here. All
		// run on the one worker thread, and only the first call passes.
		if (done) {
			return;
		}
		done = true;
		handler.removeCallbacks(getLastLocation);
		locationManager.removeUpdates(locationListener);
		// Quitting ends the worker thread once this call returns. gotLocation still runs, because
		// it is called directly below.
		handler.getLooper().quit();
		// This runs on the worker thread, not the main thread.
		locationResult.gotLocation(location);
	}

	public static abstract class LocationResult {

		public abstract void gotLocation(Location location);
	}
}
