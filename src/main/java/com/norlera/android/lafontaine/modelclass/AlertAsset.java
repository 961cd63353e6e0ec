/*
 * Holds a package-private list of Alert entries, null until assigned.
 */
package com.norlera.android.lafontaine.modelclass;

import java.util.ArrayList;

public class AlertAsset {
	ArrayList<Alert> alerts;
}
