package com.norlera.android.lafontaine.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlera.android.lafontaine.ViperApplication;

/**
 * @brief this class is to check when network is available or not and records
 *        it in ViperApplication.sHasNetwork.
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo aNetworkInfo = intent
                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Type 0 is the mobile network and 1 is Wi-Fi in ConnectivityManager; changes from other
        // network types leave the flag unchanged. Without the network info extra (newer platforms)
        // the flag follows EXTRA_NO_CONNECTIVITY alone.
        if (noConnectivity) {
            if (aNetworkInfo == null || aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ViperApplication.sHasNetwork = false;
            }
        } else {
            if (aNetworkInfo == null || aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ViperApplication.sHasNetwork = true;
            }
        }
    }
}
