package com.norlera.android.lafontaine.utils;

import android.text.TextUtils;

import com.norlera.android.lafontaine.modelclass.ResponseSummary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AppParser.
 */
public class AppParser {
	
	/** The parser. */
	private static AppParser appParser;

	/**
	 * Gets the single instance of AppParser.
	 *
	 * @return single instance of AppParser
	 */
	public static AppParser getInstance() {
		// The instance is created lazily, and the check is not synchronized.
		if (appParser == null) {
			appParser = new AppParser();
		}
		return appParser;
	}

	/**
	 * Destroy app parser.
	 */
	public static void destroyAppParser() {
		// The next getInstance call builds a fresh parser.
		appParser = null;
	}

	/**
	 * Instantiates a new app parser.
	 */
	private AppParser() {
	}
	
	
	public ResponseSummary parseStandardCalampSummary(String result) throws JSONException {
		ResponseSummary responseSummaryObject = new ResponseSummary();
		// A null or empty result returns a summary with default field values.
		if (!TextUtils.isEmpty(result)) {
			// A missing "Return" or "ResponseSummary" key, or a missing field, throws
			// JSONException.
			JSONObject object = new JSONObject(result).getJSONObject("Return");
			JSONObject responseSummary = object.getJSONObject("ResponseSummary");
			responseSummaryObject.mStatusCode = responseSummary.getInt("StatusCode");
			responseSummaryObject.mErrorMessage = responseSummary.getString("ErrorMessage");			
		}

		return responseSummaryObject;
	}
}
