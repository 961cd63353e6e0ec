package com.norlera.android.lafontaine.utils;

import java.util.ArrayList;

/**
 * Holds the postal codes read by Zipcodeparser.
 */
public class ZipParsedDataSet {

	/**
	 * Static, so it is shared by all instances. Nothing here clears it, so codes pile up across
	 * reads.
	 */
	public static ArrayList<String> zipcode = new ArrayList<String>();

	public void setExtractedString(String extractedString) {
		zipcode.add(extractedString);
	}
}
