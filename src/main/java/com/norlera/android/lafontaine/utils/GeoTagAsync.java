/*
 * Looks up the device's last known location off the UI thread. doInBackground picks the best
 * enabled provider for fine accuracy without altitude or bearing, asks the UI thread through
 * publishProgress to request updates from it for a listener with empty callbacks, then reads that
 * provider's last known location, falling back to the network provider. onPostExecute removes the
 * listener, and the result may be null.
 */
package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 * @brief this class is to get the last known location from the best available
 *        provider
 * 
 */
public class GeoTagAsync extends AsyncTask<Void, Void, Location> {
    /**
     * Filled in doInBackground and read later by the UI-thread callbacks, so these are shared
     * across threads.
     */
    private Context context;
    private String provider;
    private LocationManager mLocationManager;
    private LocationListener locationListener;

    public GeoTagAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Location doInBackground(Void... params) {
        Location location = null;
        mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        // Passing true limits the choice to enabled providers; with none, provider is null and the
        // task requests no updates and returns null.
        provider = mLocationManager.getBestProvider(criteria, true);

        // Each callback is empty, so any location delivered to this listener is discarded.
        locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onStatusChanged(String provider, int status,
                    Bundle extras) {

            }
        };
        // Location updates are requested on the UI thread in onProgressUpdate
        publishProgress();

        // publishProgress returns without waiting, so this lookup may run before onProgressUpdate
        // registers the listener. Any exception here leaves location null or at the value already
        // read.
        if (provider != null) {
            try {
                location = mLocationManager.getLastKnownLocation(provider);
                // Falls back to the network provider's cached fix when the chosen provider has
                // none.
                if (location == null) {
                    location = mLocationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }

            catch (IllegalArgumentException e) {

            } catch (RuntimeException e) {

            }

        }
        return location;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (provider != null) {
            try {
                // A minimum time of 0 ms and distance of 0 m ask for updates as often as the
                // provider sends them.
                mLocationManager.requestLocationUpdates(provider, 0, 0,
                        locationListener);
            } catch (IllegalArgumentException e) {

            } catch (RuntimeException e) {

            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Location result) {

        // Runs on the UI thread after doInBackground returns, ending the updates requested in
        // onProgressUpdate.
        mLocationManager.removeUpdates(locationListener);
        super.onPostExecute(result);
    }
}
