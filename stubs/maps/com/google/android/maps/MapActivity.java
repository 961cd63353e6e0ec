/*
 * Stand-in for the Maps v1 add-on library (com.google.android.maps), written for this project:
 * no registry serves that library. It holds only the members the app uses, plus what drawing
 * the overlays and tapping the map need.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity for screens that show a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
