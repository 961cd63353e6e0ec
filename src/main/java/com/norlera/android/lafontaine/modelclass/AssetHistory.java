/*
 * Holds location history entries with their count, offset and page number; the list starts empty,
 * not null.
 */
package com.norlera.android.lafontaine.modelclass;

import java.util.ArrayList;

public class AssetHistory {

	public int count;

	public int offset;

	public ArrayList<LocateHistoryData> locateHistory;

	public int page;

	public AssetHistory() {
		locateHistory = new ArrayList<LocateHistoryData>();
	}

}
