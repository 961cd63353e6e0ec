package com.norlera.android.lafontaine;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.norlera.android.lafontaine.modelclass.Cars;
import com.norlera.android.lafontaine.utils.AppUtils;

import java.util.ArrayList;

/**
 * <h3>Description</h3> This ViperApplication class is needed for storing global
 * information throughout the application by making it singleton.
 * 
 * 
 */

public class ViperApplication extends Application {

	/**
	 * model class used for storing cars Information.
	 */

	public static ArrayList<Cars> cars;
	public static Context sAppContext;
	/**
	 * Starts as true until code elsewhere changes it.
	 */
	public static boolean sHasNetwork = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		// The static context and the display density are set before the AppUtils instance is first
		// obtained, at process start.
		sAppContext = getApplicationContext();
		AppUtils.density = getResources().getDisplayMetrics().density;
		AppUtils.getAppUtilsObject();
		super.onCreate();
	}

	@Override
	public void onTerminate() {

		super.onTerminate();
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
	}

}
