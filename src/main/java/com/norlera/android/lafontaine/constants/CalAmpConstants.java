/*
 * Collects the string keys for named fields such as the session ID, status code, error message and
 * device list. The values keep mixed capitalisation (SessionID, AirId, message), and string-key
 * lookups are case-sensitive.
 */
package com.norlera.android.lafontaine.constants;

public class CalAmpConstants {

	public static final String SESSION_ID = "SessionID";
	public static final String RESPONSE_SUMMARY = "ResponseSummary";
	public static final String STATUS_CODE = "StatusCode";
	public static final String ERROR_MESSAGE = "ErrorMessage";
	public static final String RETURN = "Return";
	public static final String RESULTS = "Results";
	public static final String AIR_ID = "AirId";
	public static final String MESSAGE = "message";
	public static final String DATE = "date";
	public static final String DEVICES = "Devices";
	/**
	 * Maps to plain Id, not the assetId used by AppConstants.
	 */
	public static final String ASSET_ID = "Id";
	public static final String NAME = "Name";
	public static final String DEVICE_ID = "DeviceId";
	public static final String TYPE = "Type";

}
