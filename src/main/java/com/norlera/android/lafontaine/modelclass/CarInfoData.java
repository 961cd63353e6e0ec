/*
 * Pairs an error code with a list of strings that starts empty, not null.
 */
package com.norlera.android.lafontaine.modelclass;

import java.util.ArrayList;

public class CarInfoData {

	public int errorCode;

	public ArrayList<String> carInfoData;

	public CarInfoData() {
		carInfoData = new ArrayList<String>();
	}

}
