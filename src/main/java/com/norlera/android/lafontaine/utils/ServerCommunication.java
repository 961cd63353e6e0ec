package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norlera.android.lafontaine.HomeTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.homealarm.HomeControls;
import com.norlera.android.lafontaine.modelclass.AssetHistory;
import com.norlera.android.lafontaine.modelclass.CarInfoData;
import com.norlera.android.lafontaine.modelclass.Cars;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.modelclass.ResponseSummary;
import com.norlera.android.lafontaine.modelclass.Schedule;
import com.norlera.android.lafontaine.track.TrackDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds all the methods for connecting with the server and used to
 * send all the commands to the server.
 * 
 */
public class ServerCommunication {

	// Home-alarm server path, on baseUrl's host (getInputStream).
	public static final String ALARM_COM = "/alarm/MobileServlet/SubmitRequest.aspx";

	private static ServerCommunication serverCommunication = null;

	/* An array of cookies which help in storing the current session. */
	public static Cookie[] cookiesArray;
	private static final String APP = "multi";

	
	
	/**
	 * Creates a private constructor for Singleton behavior.
	 * 
	 * 
	 * @param context
	 *            The application [@link Context] used to access resources.
	 *            
	 */
	private ServerCommunication(Context context) {

	}

	/**
	 * Creates an object of {@link ServerCommunication} if it's not already
	 * created and returns a singleton object of ServerCommunication.
	 * 
	 * 
	 * @param context
	 *            The application context used to access resources.
	 * @return {@link ServerCommunication}
	 */
	public static ServerCommunication getInstance(Context context) {

		// The context is not kept, and the instance holds no state of its own. Sessions and
		// cookies live in static fields, so destroying the instance does not clear them.
		if (serverCommunication != null) {
			return serverCommunication;
		}
		serverCommunication = new ServerCommunication(context);
		return serverCommunication;

	}

	/**
	 * This method helps in destroying the singleton object of
	 * {@link ServerCommunication}
	 */
	public static void destroyServerCommnuication() {
		serverCommunication = null;
	}

	/**
	 * This method returns the date format used by saving date sent by server.
	 * 
	 * @return The date format pattern.
	 */
	public String savingDateFormat() {
		// 12-hour clock with an AM/PM marker and a three-letter month abbreviation.
		return "dd/MMM/yy - hh:mm:ss a";
	}

	/**
	 * This method checks whether the user is currently logged on or not and to
	 * check it just looks whether there is session id present or not.
	 * 
	 * @return True if the user is logged in, false otherwise.
	 * 
	 */
	public static boolean isActive() {
		// Both a non-empty session id and the registered flag are required.
		if (!TextUtils.isEmpty(HomeTab.sessionid) && HomeTab.isregistered) {
			return true;
		}
		return false;
	}

	// Client Timeout
	private static final int CONNECTION_TIMEOUT = 120000;

	// Socket Timeout
	private static final int SOCKET_TIMEOUT = 120000;

	// Connection Manager timeout.
	private static final long MCC_TIMEOUT = 5000;

	// Constants for sending request
	private static final int GET = 1;
	private static final int POST = 2;

	/**
	 * Sent verbatim as the Haiku field of every home-alarm request body.
	 */
	private static final String sHaiku = "In the haiku zone. Writing like kabuki queens. Black shirts in the bar.";

	/**
	 * This method helps in login of the user and sends the username and
	 * password and receives the session id and returns the same if the response
	 * is success or otherwise it returns the corresponding error code.
	 * 
	 * @param userName
	 *            Username of the user.
	 * @param password
	 *            Password of the user.
	 * @return If login is successful then session id is sent back to caller
	 *         otherwise it sends back the error code.
	 */
	public Object login(String userName, String password) {

		// Returns -1 when no URL could be built or an exception occurred. On failure it returns
		// the server's Integer status code, and on success the session id String. It returns null
		// when the response body was empty.
		Object result = -1;
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.loginUrl);
		if (!TextUtils.isEmpty(Url)) {
			try {
				// The username and password are sent as the last two path segments, in that order.
				Url.append(encodePathSegment(userName));
				Url.append("/");
				Url.append(encodePathSegment(password));

				result = parseLoginData(Url.toString());
			} catch (ClientProtocolException exception) {
				exception.printStackTrace();
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			} catch (JSONException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}

		return result;
	}

	/*
	 * This method helps in parsing the data returned by server and validate the
	 * error codes and in turn return session id string in case of success
	 * response.
	 */
	/**
	 * This method sends the request for login and receives the response and
	 * validates it and returns either the session id when the response is
	 * success or otherwise returns the error code.
	 * 
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws ClientProtocolException
	 * @throws JSONException
	 * @param Url
	 *            URL for login.
	 * @return If login is success then the session id is returned or otherwise
	 *         error code is returned back to caller.
	 */
	private Object parseLoginData(String Url) throws JSONException,
			ClientProtocolException, IOException, IllegalArgumentException {

		String data = getInputStreamWithoutCookie(Url);
		String sessionId = null;
		if (!TextUtils.isEmpty(data)) {
			// Return is read before the status is checked, so a response without it throws
			// JSONException even for an error status.
			JSONObject response = new JSONObject(data).getJSONObject("Return");
			/* Validating the error code. */
			ResponseSummary responseSummaryObject = AppParser.getInstance()
					.parseStandardCalampSummary(data);
			if (responseSummaryObject.mStatusCode == 0) {
				JSONObject results = response.getJSONObject("Results");
				sessionId = results.getString("SessionID");
			} else {
				return responseSummaryObject.mStatusCode;
			}
		}
		return sessionId;
	}

	/*
	 * This method appends the session id to the url passed to it and returns
	 * the same. If the session id is missing the url is returned as it is.
	 */
	/**
	 * This method appends the session id obtained during login to the URL and
	 * sends it back to it's caller.
	 * 
	 * @param Url
	 *            URL which needs to be passed to server.
	 * @return Session id appended URL.
	 */
	private StringBuilder appendSessionId(StringBuilder Url) {
		// Starts the query string, so this must be the last thing appended. Anything added
		// afterwards would land inside sessid's value. The id is appended unencoded.
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			Url.append("?");
			Url.append("sessid=");
			Url.append(HomeTab.sessionid);
		}
		return Url;
	}

	/*
	 * This method helps in retrieving all alerts the device is having and the
	 * actions which were done like lock, unlock, ignition off etc, the data is
	 * stored in a structured way and returned back to caller. (Things which
	 * requires instant attention were sent as a push notification to user).
	 */
	/**
	 * This method helps in obtaining all the event codes for the device, events
	 * include the alarms and actions done on the vehicle. The response is
	 * retrieved from the server and the data is stored in a object to which the
	 * values are set and stored in a list and returned back to caller.
	 * 
	 * @param assetId
	 *            Asset id of the device.
	 * @param context
	 *            Application context.
	 * @return List of alerts sent back to caller.
	 */
	public ArrayList<LocateHistoryData> getAlerts(String assetId, Context context)
			throws JSONException, ClientProtocolException,
			IllegalArgumentException, IOException, ParseException,
			IllegalStateException {
		ArrayList<LocateHistoryData> alertsList = null;
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.getAlertsUrl);
		if (!TextUtils.isEmpty(Url)) {
			Url = buildAlertsUrl(Url, assetId, false);
			Url = appendSessionId(Url);
			alertsList = parseGetAlertsResponse(Url.toString());
			if (alertsList != null && !alertsList.isEmpty()) {
				TrackDatabase trackDatabase = TrackDatabase
						.getInstance(context);
				// The alerts are saved before any deactivation thread starts, and each thread then
				// reads its timestamp back from the same database.
				trackDatabase.saveAlerts(alertsList);
				for (LocateHistoryData locateHistory : alertsList) {
					boolean runAsync = false;
					int alert = -1;
					// Only these four event codes start a deactivation thread, one thread per
					// matching alert. Codes 60, 200 and 201 are stored but trigger nothing.
					if (locateHistory.eventCode == 51) {
						alert = AppConstants.SET_SPEED_ALERT;
					} else if (locateHistory.eventCode == 84) {
						alert = AppConstants.SET_HOTSPOT_ALERT;
					} else if (locateHistory.eventCode == 92) {
						alert = AppConstants.SET_LOCKDOWN_ALERT;
					} else if (locateHistory.eventCode == 93) {
						alert = AppConstants.SET_SMARTFENCE_ALERT;
					}
					if (alert == AppConstants.SET_SPEED_ALERT || alert == AppConstants.SET_HOTSPOT_ALERT
							|| alert == AppConstants.SET_LOCKDOWN_ALERT || alert == AppConstants.SET_SMARTFENCE_ALERT) {
						runAsync = true;
					}
					if (runAsync) {
						DeactivationAsync deactivationAsync = new DeactivationAsync(
								locateHistory, alert);
						deactivationAsync.start();

					}

				}
			}
		}
		return alertsList;
	}

	/*
	 * This method helps in parsing all the events for a device and returns a
	 * populated list to caller (unrecognized events are not sent back to
	 * caller).
	 */
	/**
	 * This method helps in calling the URL request method and retrives the
	 * response from server and validates the response and in turn return with
	 * the list populated with alerts to the caller.
	 * 
	 * @param Url
	 *            URL used to get all all location events.
	 * @return List of alerts (known alerts only those which the device is
	 *         intersted to know) is send back to the caller.
	 */
	private ArrayList<LocateHistoryData> parseGetAlertsResponse(String Url)
			throws JSONException, ClientProtocolException,
			IllegalArgumentException, IOException {
		ArrayList<LocateHistoryData> alertsList = null;

		String data = getInputStreamWithCookie(Url);
		if (!TextUtils.isEmpty(data)) {
			ResponseSummary responseSummary = AppParser.getInstance()
					.parseStandardCalampSummary(data);
			if (responseSummary.mStatusCode == 0) {
				JSONObject response = new JSONObject(data)
						.getJSONObject("Return");
				JSONArray results = response.getJSONObject("Results")
						.getJSONArray("History");
				alertsList = new ArrayList<LocateHistoryData>();
				int size = results.length();
				// saveLastAlertsCallTime runs only when the server returned at least one entry,
				// and it moves the start of the next alerts window. If it returns false, the list
				// stays empty even though the server sent entries.
				if (size > 0
						&& AppUtils.getAppUtilsObject().saveLastAlertsCallTime(
								AppUtils.getStartDate())) {
					for (int index = 0; index < size; index++) {
						JSONObject historyObject = results.getJSONObject(index);
						LocateHistoryData locateHistory = new LocateHistoryData();
						locateHistory.eventCode = AppUtils
								.getAppUtilsObject().converToInt(
										historyObject.getString("EventCode"));
						switch (locateHistory.eventCode) {
						
						case 51:
						case 60:
						case 84:
						case 92:
						case 93:
						case 200:
						case 201:
							locateHistory = parseAction(locateHistory,
									historyObject, false);
							if (locateHistory.eventCode == 51) {
								// For speed alerts the server description is replaced with the
								// locally stored speed threshold.
								locateHistory.description = getSpeedValue(locateHistory.assetId);

							}
							alertsList.add(locateHistory);
							break;
						default:
							break;
						}
					}
				}
			}
		}
		return alertsList;

	}

	/**
	 * Formats event_code_51 with the stored speed and units, or "N/A" when none is stored or the
	 * lookup fails.
	 */
	private String getSpeedValue(String assetId) {
		String valueOfSpeedAlert = "N/A";
		if (ViperApplication.sAppContext != null) {
			TrackDatabase trackDatabase = TrackDatabase
					.getInstance(ViperApplication.sAppContext);

			String speedAndUnit = null;
			try {
				speedAndUnit = trackDatabase.getSpeedAndUnits(assetId);
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			} catch (IllegalStateException exception) {
				exception.printStackTrace();
			}
			if (!TextUtils.isEmpty(speedAndUnit)) {
				valueOfSpeedAlert = speedAndUnit;
			}
		}
		return String.format(ViperApplication.sAppContext
				.getString(R.string.event_code_51), valueOfSpeedAlert);
	}

	/*
	 * Reads the asset and returns a {@link CarInfoData}
	 */
	/**
	 * This method makes a call to the server and retrieves information of the
	 * devices attached to the users account and returns the data back to
	 * caller.
	 * 
	 * @param assetId
	 *            Asset id of the device.
	 * @return {@link CarInfoData} populated with device data.
	 */
	public CarInfoData readAsset(String assetId) throws JSONException,
			ClientProtocolException, IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.readAsset);
		Url.append(assetId);
		Url.append("/");
		Url = appendSessionId(Url);
		return getCarInfo(Url.toString());
	}

	/*
	 * Reads the data returned from the server and returns a {@link
	 * CarInfoData} object
	 */
	/**
	 * This method is called to send a request to get the device information and
	 * retrives the data from the server and validates the response and in turns
	 * returns back the object with device details to caller.
	 * 
	 * @param Url
	 *            URL to be used to get the device information
	 * @return {@link CarInfoData} object with device details.
	 */
	private CarInfoData getCarInfo(String Url) throws ClientProtocolException,
			IOException, JSONException {
		CarInfoData carInfo = new CarInfoData();
		String data = getInputStreamWithCookie(Url);
		// An empty body is reported as IOException rather than an error code.
		if (TextUtils.isEmpty(data)) {
			throw new IOException();
		}
		JSONObject response = new JSONObject(data).getJSONObject("Return");
		JSONObject results = response.getJSONObject("Results");
		ResponseSummary responseSummaryObject = AppParser.getInstance()
				.parseStandardCalampSummary(data);
		if (responseSummaryObject.mStatusCode == 0) {
			// The list is positional, in the order Field5, Field6, Field4, Field1, Field8. A null
			// field adds "" so that each later entry keeps its index.
			if (!results.isNull("Field5")) {
				carInfo.carInfoData.add(results.getString("Field5"));
			} else {
				carInfo.carInfoData.add("");
			}

			if (!results.isNull("Field6")) {
				carInfo.carInfoData.add(results.getString("Field6"));
			} else {
				carInfo.carInfoData.add("");
			}

			if (!results.isNull("Field4")) {
				carInfo.carInfoData.add(results.getString("Field4"));
			} else {
				carInfo.carInfoData.add("");
			}

			if (!results.isNull("Field1")) {
				carInfo.carInfoData.add(results.getString("Field1"));
			} else {
				carInfo.carInfoData.add("");
			}
			if (!results.isNull("Field8")) {
				carInfo.carInfoData.add(results.getString("Field8"));
			} else {
				carInfo.carInfoData.add("");
			}
		} else {
			carInfo.errorCode = responseSummaryObject.mStatusCode;
		}
		return carInfo;
	}

	/*
	 * This method gets the list of devices associated with the user
	 */
	/**
	 * This method is used to get all the available vehilces that the owner of
	 * the account (over which they are logged in) have.
	 * 
	 * @return List of vehicles of the device populated with respective details
	 *         like device id, asset id, airtime account etc.
	 */
	public ArrayList<Cars> getDeviceList() throws JSONException,
			ClientProtocolException, IllegalArgumentException, IOException {
		ArrayList<Cars> deviceInfoList = null;
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.deviceListUrl);
		if (!TextUtils.isEmpty(Url)) {
			Url = appendSessionId(Url);
			deviceInfoList = parseDeviceListData(Url.toString());
		}
		return deviceInfoList;
	}
	
	
	public String getAirTimePlan(String deviceId) throws JSONException, ClientProtocolException, IOException {
		StringBuilder url = buildUrl(R.string.baseUrl, R.string.airTimePlans);
		if(!TextUtils.isEmpty(url)) {
			url.append(deviceId);
			String data = getInputStreamWithCookie(appendSessionId(url).toString());
			ResponseSummary responseSummary = AppParser.getInstance()
					.parseStandardCalampSummary(data);
			if (responseSummary.mStatusCode == 0) {
				JSONObject response = new JSONObject(data)
						.getJSONObject("Return");
				if(response.has("Results")) {
					String planName = response.getJSONObject("Results").getString("PlanName");
					// Returns null for a missing Results object or an empty plan name, as well as
					// for a non-zero status.
					if(!TextUtils.isEmpty(planName)) {
						return planName;
					}
				}
			}
		}
		return null;
	}

	/*
	 * This method parses the data returned by the server and returns the list
	 * of cars associated with the user and their respective details.
	 */
	/**
	 * This method calls the URL request method to first retrieve the response
	 * from server and then parses the data and returns back with the list with
	 * populated objects to caller.
	 * 
	 * @param Url
	 *            URL to be used for accessing request of getting device listing
	 * @return List of objects with vehicle details populated.
	 */
	private ArrayList<Cars> parseDeviceListData(String Url)
			throws JSONException, ClientProtocolException,
			IllegalArgumentException, IOException {
		String data = getInputStreamWithCookie(Url);
		ArrayList<Cars> deviceInfoList = null;
		if (data != null) {
			deviceInfoList = new ArrayList<Cars>();
			JSONObject response = new JSONObject(data).getJSONObject("Return");
			JSONObject results = new JSONObject();
				
			/* Validating the error code. */
			ResponseSummary responseSummaryObject = AppParser.getInstance()
					.parseStandardCalampSummary(data);
			if (responseSummaryObject.mStatusCode == 0) {
				results = response.getJSONObject("Results");
				JSONArray devices = results.getJSONArray("Devices");
				int size = devices.length();
				for (int index = 0; index < size; index++) {
					Cars deviceInfo = new Cars();
					JSONObject device = devices.getJSONObject(index);
					deviceInfo.airId = device.getString("AirId");
					deviceInfo.assetId = device.getString("Id");
					deviceInfo.carName = device.getString("Name");
					deviceInfo.deviceId = device.getString("DeviceId");
					// Only the first device in the server's order is flagged "true". On a non-zero
					// status the list is returned empty, and it is null when there was no data.
					if (index == 0) {
						deviceInfo.flag = "true";
					} else {
						deviceInfo.flag = "false";
					}
					deviceInfoList.add(deviceInfo);
				}
			}
		}
		return deviceInfoList;
	}

	/**
	 * This method helps in changing the name of the vehicle and in turn updates
	 * the data to the server and in response receives the error code. Success
	 * code being the same. (returned back to caller).
	 * 
	 * @param assedId
	 *            Asset id of the vehicle.
	 * @param newName
	 *            New name to be set for the vehicle.
	 */

	public ResponseSummary changeVehicleName(String assedId, String newName)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.changeVehicleNameUrl);
		Url.append(assedId);
		Url.append("/");
		// The new name is sent as the form field Name of a POST, not in the path.
		return parseServerResponse(
				Url.toString(), POST, newName);
	}

	/**
	 * This method is used to send commands [like lock, unlock, alarm etc.]
	 * which alters the state of the vehicle. The error code whether the
	 * operation was succesfull or not is returned back to caller.
	 * 
	 * @param deviceId
	 *            Device id of the vehicle.
	 * @param command
	 *            Actual command which is required to be sent to server and
	 *            executed in hardware.
	 *            
	 * @return Error code of success or otherwise is returned back to caller.
	 * 
	 */
	public ResponseSummary sendDeviceCommand(String deviceId, String command)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		Url.append(deviceId);
		Url.append("/");
		// The command is appended unencoded, so it must already be valid in a URL path.
		Url.append(command);
		return parseServerResponse(
				Url.toString(), GET, null);

	}

	/**
	 * Registers the telephony device id under the "multi" app path. The response is ignored, and
	 * nothing is sent when no cookies are held.
	 */
	public void registerDeviceToken() {
		StringBuilder Url = buildUrl(R.string.baseUrl,
				R.string.registerDeviceTokenUrl);
		if (!TextUtils.isEmpty(Url)) {
			TelephonyManager telephonyManager = (TelephonyManager) ViperApplication.sAppContext.
					getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			Url.append(deviceId);
			Url.append("/");
			Url.append(APP);

			try {
				getInputStreamWithCookie(Url.toString());
			} catch (ClientProtocolException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}

	}

	/**
	 * This method sends a forgot password request for the given user and
	 * returns the status code of the response.
	 * 
	 * @param username
	 *            Username of the user.
	 */

	public int forgorPassword(String username) throws JSONException,
			ClientProtocolException, IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.forgotPassUrl);
		// Uses the cookie-less request, which also replaces the stored cookies if the server sets
		// any.
		Url.append(encodePathSegment(username));
		ResponseSummary responseSummaryObject = parseForgotPasswordServerResponse(Url
				.toString());
		return responseSummaryObject.mStatusCode;
	}

	/**
	 * This method helps is updating the current password for a user. The error
	 * code of success or otherwise is sent back to caller.
	 * 
	 * @param newPassword
	 *            New password to be updated.
	 * @param oldPassword
	 *            Old password stored previously.
	 */

	public int updatePassword(String newPassword, String oldPassword)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder Url = buildUrl(R.string.baseUrl, R.string.updatePassUrl);
		// The old password is sent first, then the new one.
		Url.append(encodePathSegment(oldPassword));
		Url.append("/");
		Url.append(encodePathSegment(newPassword));
		ResponseSummary responseSummaryObject = parseServerResponse(Url
				.toString(), GET, null);
		return responseSummaryObject.mStatusCode;
	}

	/**
	 * This method is used to parse the data retrieved from the server.
	 * 
	 * @param Url
	 *            Actual URL to be passed to server.
	 * @param type
	 *            Type of request (get/post).
	 * @param newName
	 *            New name to be set.
	 *            
	 */

	private ResponseSummary parseServerResponse(String Url, int type,
			String newName) throws JSONException, ClientProtocolException,
			IOException {
		ResponseSummary responseSummaryObject = new ResponseSummary();
		// Nothing is sent while there is no session id, and the caller then gets a freshly
		// constructed ResponseSummary.
		if (HomeTab.sessionid != null) {
			Url = Url + "?" + "sessid=" + HomeTab.sessionid;
			String data = null;
			if (type == GET) {
				data = getInputStreamWithCookie(Url);
			} else if (type == POST) {
				data = postInputStream(Url, 0, newName);
			}

			if (!TextUtils.isEmpty(data)) {
				responseSummaryObject = AppParser.getInstance()
						.parseStandardCalampSummary(data);
				// Status 20 drops the in-memory session id. After that, isActive is false and
				// every sessid-appending call goes out without a session until the next login.
				if (responseSummaryObject.mStatusCode == 20) {
					HomeTab.sessionid = null;
				}
			}

		}

		return responseSummaryObject;
	}

	/**
	 * This method generates the URL to be hit to get the responses from server.
	 *
	 */

	public StringBuilder buildUrl(int baseUrl, int appendUrl) {
		// Returns null when there is no application context. Callers that append without checking
		// throw NullPointerException.
		StringBuilder Url = null;
		if (ViperApplication.sAppContext != null) {
			Url = new StringBuilder(ViperApplication.sAppContext.getResources()
					.getString(baseUrl));
			Url.append(ViperApplication.sAppContext.getString(appendUrl));
		}
		return Url;
	}

	/**
	 * This method helps in retreiving the response from the server based on the
	 * type of request send.
	 * 
	 * @param callNature
	 *            Type of request (login/arming request etc).
	 *            
	 */

	public String getInputStream(Object callNature) throws IOException,
			IllegalArgumentException, UnsupportedEncodingException {
		// Resolving an absolute path keeps only the scheme and host of baseUrl, and any path in
		// baseUrl is replaced by ALARM_COM. This POST uses no cookies and no custom timeouts.
		String httpUrl = URI.create(ViperApplication.sAppContext.getString(R.string.baseUrl)).resolve(ALARM_COM).toString();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(httpUrl);
		String requestBody = null;
		// An Integer selects a prebuilt body and a String is sent as-is. Any other type, or an
		// unlisted integer, leaves requestBody null.
		if (callNature instanceof Integer) {
			switch ((Integer) callNature) {
			case AppConstants.LOGIN_HEADER:
				requestBody = loginPostHeader();
				break;
			case AppConstants.GET_ARMING_STATUS_HEADER:
				requestBody = getArmingStatusPostHeader();
				break;
			}
		} else if (callNature instanceof String) {
			requestBody = (String) callNature;
		}

		postMethod
				.addHeader("Content-Type", "application/x-www-form-urlencoded");
		postMethod.setEntity(new StringEntity(requestBody));
		HttpResponse httpResponse = httpclient.execute(postMethod);
		return retrieveInputStream(httpResponse.getEntity().getContent());
	}

	private String loginPostHeader() throws UnsupportedEncodingException {
		TelephonyManager tManager = (TelephonyManager) ViperApplication.sAppContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tManager.getDeviceId();
		String requestBody = "Action=ThirdPartyLogin&Username=%s&Password=%s&ApplicationBuildNumber=%d&Haiku=%s&DeviceUid=%s&DeviceOs=%s&DeviceModel=%s";

		SharedPreferences homeAlarmPref = ViperApplication.sAppContext
				.getSharedPreferences("HomeControlCredentials",
						Context.MODE_PRIVATE);
		String userName = homeAlarmPref.getString("username", null);
		String password = homeAlarmPref.getString("pwd", HomeControls.sPassword);
		// If either credential is missing, the unformatted template with its %s and %d
		// placeholders is returned as the body. The password falls back to HomeControls.sPassword
		// when none is stored.
		if(userName != null && password!= null)
		{
		// Only username and password are URL-encoded. The haiku, device id, SDK string and model
		// go into the form body raw.
		requestBody = String.format(requestBody, URLEncoder.encode(userName, "UTF-8"),
				URLEncoder.encode(password, "UTF-8"), 1, sHaiku, deviceId,
				Build.VERSION.SDK, Build.MODEL);
		}

		return requestBody;
	}

	private String getArmingStatusPostHeader() {
		String requestBody = "Action=ThirdPartyGetArmingStates&SessionToken=%s&ApplicationBuildNumber=%d&Haiku=%s";
		requestBody = String.format(requestBody, HomeControls.sSessionToken, 1, sHaiku);
		return requestBody;

	}

	/**
	 * This method parses the device location data and returns the same to
	 * caller.
	 * 
	 * @param Url
	 *            URL used to get the data.
	 *            
	 */

	public LocateHistoryData parseDeviceLocateData(String Url)
			throws ClientProtocolException, IllegalArgumentException,
			IOException, JSONException {
		LocateHistoryData locateData = null;
		if (HomeTab.sessionid != null) {
			Url = Url + "?" + "sessid=" + HomeTab.sessionid;
			String data = getInstance(ViperApplication.sAppContext)
					.getInputStreamWithCookie(Url);
			if (!TextUtils.isEmpty(data)) {
				JSONObject response = new JSONObject(data)
						.getJSONObject("Return");

				ResponseSummary responseSummaryObject = AppParser.getInstance()
						.parseStandardCalampSummary(data);
				JSONObject results = response.getJSONObject("Results");
				locateData = new LocateHistoryData();
				locateData.successCode = responseSummaryObject.mStatusCode;
				// When a Device object is present but its Latitude is null, the result carries
				// only successCode. Without a Device object, the fields are read from Results
				// itself. The status is recorded but never checked, so Results must exist even on
				// an error response.
				if (!results.isNull("Device")) {
					JSONObject device = results.getJSONObject("Device");
					if(!device.isNull("Latitude"))
					 locateData = parseLocateData(locateData, device);
				} else {
					locateData = parseLocateData(locateData, results);
				}
			}
		}
		return locateData;

	}

	public LocateHistoryData parseLocateData(LocateHistoryData locateData,
			JSONObject device) throws JSONException {
		
		  
			locateData.latitude = device.getString("Latitude");
			locateData.longitude = device.getString("Longitude");
			locateData.address = device.getString("Address");
			locateData.speed = device.getString("Speed");
			locateData.heading = device.getString("Heading");
			if(!device.isNull("TimeOfFix")) {
			locateData.date = device.getString("TimeOfFix");
			
			SimpleDateFormat formatterUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// TimeOfFix is in epoch seconds, hence the ×1000. For example, 3600 becomes
			// Date(3,600,000 ms). The fix is rendered in GMT-8 before setUserTimeZone converts it.
			// If that conversion fails, the GMT-8 string is kept as the date.
			formatterUTC.setTimeZone(TimeZone.getTimeZone("GMT-8"));
			String dateString = formatterUTC.format(new Date(Long.valueOf(
					locateData.date).longValue() * 1000));
			try {
				locateData.date = AppUtils.getAppUtilsObject().setUserTimeZone(dateString);	
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
		} else {
			locateData.date = device.getString("Date");
			try {
				locateData.date = AppUtils.getAppUtilsObject().setUserTimeZone(locateData.date);
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			
			
			}
		
		
		 
		
		return locateData;
	}

	public ResponseSummary toggleBatteryAlert(String deviceId, boolean flag)
			throws JSONException, ClientProtocolException,
			IllegalArgumentException, IOException {
		StringBuilder url = null;
		ResponseSummary responseSummary = null;
		if (flag) {
			url = buildUrl(R.string.baseUrl, R.string.batteryAlertEnable);
		} else {
			url = buildUrl(R.string.baseUrl, R.string.batteryAlertDisable);
		}
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			url.append("?sessid=" + HomeTab.sessionid);
		}
		// The built URL is used as a format template, and deviceId fills its %s. Any other % in
		// the URL, including one in the session id, is read as a format specifier.
		String urlString = String.format(url.toString(), deviceId);
		String data = getInputStreamWithCookie(urlString);
		if (!TextUtils.isEmpty(data)) {
			responseSummary = AppParser.getInstance()
					.parseStandardCalampSummary(data);
		}

		return responseSummary;
	}

	/**
	 * Builds the positional path segments assetId/from/to/0/100/a/0/b/date/desc/, each followed by
	 * "/". Action requests send a=1, b=0 and alerts send a=0, b=1, so the segment order must not
	 * change. The older date is always placed first.
	 */
	private StringBuilder buildAlertsUrl(StringBuilder url, String assetId,
			boolean isAction) throws ParseException {

		url = appendInUrl(url, assetId);
		if (isAction) {
			String dateAdd = AppUtils.getStartDate();
			// URLEncoder does form encoding, so each space is turned back from "+" into "%20" for
			// use in a path. For example "a b" becomes "a%20b".
			url = appendInUrl(url, URLEncoder.encode(getEndDate(dateAdd, 1))
					.replace("+", "%20"));
			url = appendInUrl(url, URLEncoder.encode(dateAdd).replace("+",
					"%20"));
		} else {
			String dateAdd = AppUtils.getStartDate();
			String dateMinus = AppUtils.getAppUtilsObject()
					.getLastAlertsCallTime();
			// On the first alerts call there is no stored time, so the window starts and ends at
			// the same instant. That instant is stored as the start of the next window.
			if (TextUtils.isEmpty(dateMinus)) {
				dateMinus = dateAdd;
				AppUtils.getAppUtilsObject().saveLastAlertsCallTime(dateMinus);
			}
			url = appendInUrl(url, URLEncoder.encode(dateMinus).replace("+",
					"%20"));
			url = appendInUrl(url, URLEncoder.encode(dateAdd).replace("+",
					"%20"));
		}

		url = appendInUrl(url, "0");
		url = appendInUrl(url, "100");
		if (isAction) {
			url = appendInUrl(url, "1");
		} else {
			url = appendInUrl(url, "0");
		}

		url = appendInUrl(url, "0");
		if (!isAction) {
			url = appendInUrl(url, "1");
		} else {
			url = appendInUrl(url, "0");
		}
		url = appendInUrl(url, "date");
		url = appendInUrl(url, "desc");

		return url;
	}

	/**
	 * This method helps in getting the asset history of the vehicle and sends
	 * back a list of known actions & alerts to caller.
	 * 
	 * @param assetId
	 *            Asset id of vehicle.
	 */
	public Object getAssetHistory(String assetId) throws JSONException,
			ClientProtocolException, IllegalArgumentException, IOException,
			ParseException {
		AssetHistory assetHistory = null;
		StringBuilder url = buildUrl(R.string.baseUrl, R.string.getAssetHistory);

		url = buildAlertsUrl(url, assetId, true);

		String data = getInputStreamWithCookie(url.toString());
		if (!TextUtils.isEmpty(data)) {
			ResponseSummary responseSummary = AppParser.getInstance()
					.parseStandardCalampSummary(data);
			if (responseSummary.mStatusCode == 0) {
				JSONObject response = new JSONObject(data)
						.getJSONObject("Return");
				JSONObject results = response.getJSONObject("Results");
				JSONArray historyList = results.getJSONArray("History");
				assetHistory = new AssetHistory();
				int size = historyList.length();
				for (int index = 0; index < size; index++) {
					JSONObject historyObject = historyList.getJSONObject(index);
					LocateHistoryData locateHistory = new LocateHistoryData();
					locateHistory.description = historyObject
							.getString("Description");
					// Only successful Locate entries are kept. Description is read
					// unconditionally, so an entry without it throws. No session id is appended
					// here, so the request relies on the cookies alone.
					if (locateHistory.description.contains("Locate")
							&& !locateHistory.description.contains("Fail")) {
						locateHistory = parseAction(locateHistory,
								historyObject, true);
						assetHistory.locateHistory.add(locateHistory);
					}
				}
				// Returns the list of locate entries on success and the ResponseSummary on a
				// non-zero status. It returns null when the body was empty.
				return assetHistory.locateHistory;
			} else {
				return responseSummary;
			}
		}
		return assetHistory;
	}

	private LocateHistoryData parseAction(LocateHistoryData locateHistory,
			JSONObject historyObject, boolean assetHistory)
			throws JSONException {
		if (!historyObject.isNull("AssetId")) {
			locateHistory.assetId = historyObject.getString("AssetId");
		}
		if (!historyObject.isNull("Id")) {
			locateHistory.id = historyObject.getString("Id");
		}
		// Address is required, and a missing key throws JSONException. Tabs are replaced by
		// spaces.
		locateHistory.address = historyObject.getString("Address");
		locateHistory.address = locateHistory.address.replaceAll("\t", " ");
		if (!historyObject.isNull("Description")) {
			locateHistory.description = historyObject.getString("Description");
		}
		if (!historyObject.isNull("Date")) {
			locateHistory.date = historyObject.getString("Date");
			// Date is converted to the user's time zone only for asset history. Alerts keep the
			// server's text.
			if (assetHistory) {
				try {
					locateHistory.date = AppUtils.getAppUtilsObject()
							.setUserTimeZone(locateHistory.date);

				} catch (ParseException exception) {
					exception.printStackTrace();
				}
			}

		}
		if (!historyObject.isNull("TimeOfFix")) {
			// Epoch seconds, read as an int and widened to long before the ×1000 so the
			// millisecond product does not overflow int. If conversion fails, timeOfFix is set to
			// null rather than keeping the GMT-8 text.
			Long timeOfFix = (long) historyObject.getInt("TimeOfFix");
			SimpleDateFormat formatterUTC = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			formatterUTC.setTimeZone(TimeZone.getTimeZone("GMT-8"));
			String dateString = formatterUTC.format(new Date(timeOfFix
					.longValue() * 1000));
			try {
				locateHistory.timeOfFix = AppUtils.getAppUtilsObject()
						.setUserTimeZone(dateString);
			} catch (ParseException exception) {
				locateHistory.timeOfFix = null;
				exception.printStackTrace();
			}
		}
		if (!historyObject.isNull("ESN")) {
			locateHistory.esn = historyObject.getString("ESN");
		}

		if (!historyObject.isNull("FastSpeedDay")) {
			locateHistory.fastSpeedDay = historyObject
					.getString("FastSpeedDay");
		}

		if (!historyObject.isNull("Speed")) {
			locateHistory.speed = historyObject.getString("Speed");
		}
		// Latitude and longitude are set to null explicitly when absent, unlike the other fields,
		// which keep their previous values.
		if (historyObject.isNull("Latitude")) {
			locateHistory.latitude = null;
		} else {

			locateHistory.latitude = historyObject.getString("Latitude");
		}
		if (historyObject.isNull("Longitude")) {
			locateHistory.longitude = null;
		} else {
			locateHistory.longitude = historyObject.getString("Longitude");
		}
		if (!historyObject.isNull("TimeDiff")) {
			locateHistory.timeDiff = historyObject.getString("TimeDiff");
		}
		if (!historyObject.isNull("Type")) {
			locateHistory.type = historyObject.getString("Type");
		}
		if (!historyObject.isNull("ShortName")) {
			locateHistory.shortName = historyObject.getString("ShortName");
		}
		if (!historyObject.isNull("Heading")) {
			locateHistory.heading = historyObject.getString("Heading");
		}
		return locateHistory;
	}

	/**
	 * Form-encodes one path segment and then turns "+" (an encoded space) into "%20". For example
	 * "a b+c" becomes "a%20b%2Bc", because the literal plus was already encoded as %2B. A null
	 * value passes through, and StringBuilder.append then writes "null".
	 */
	private String encodePathSegment(String value)
			throws UnsupportedEncodingException {
		if (value == null) {
			return null;
		}
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	private StringBuilder appendInUrl(StringBuilder url, String toBeAppend) {
		url.append(toBeAppend);
		url.append("/");
		return url;
	}

	/**
	 * Choice 1 ignores startDate and returns one month before now. Choice 2 parses startDate and
	 * adds one second. Any other value returns now. All values are read and written as yyyy-MM-dd
	 * HH:mm:ss in GMT-8.
	 */
	private String getEndDate(String startDate, int choice)
			throws ParseException {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		switch (choice) {
		case 1:
			cal.add(Calendar.MONTH, -1);
			break;
		case 2:
			cal.setTime(dateFormat.parse(startDate));
			cal.add(Calendar.SECOND, 1);
			break;
		}
		return dateFormat.format(cal.getTime());

	}

	/**
	 * Applied only to GET requests here. POST requests use the client defaults. Connect and socket
	 * timeouts are 120000 ms (2 minutes), and waiting for a pooled connection is limited to 5000
	 * ms.
	 */
	private static HttpParams setTimeouts(HttpParams params) {
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		ConnManagerParams.setTimeout(params, MCC_TIMEOUT);
		return params;
	}

	/**
	 * Returns null without sending anything while cookiesArray is null, so every cookie-based call
	 * made before a login yields null data. A failure while reading the body is printed and also
	 * yields null, but a failure in execute is thrown to the caller.
	 */
	public String getInputStreamWithCookie(String Url)
			throws ClientProtocolException, IOException {
		String result = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet getMethod = new HttpGet(Url);
		setTimeouts(getMethod.getParams());
		getMethod.addHeader("Content-Type",
				"application/x-www-form-urlencoded");
		getMethod.addHeader("charset", "UTF-8");
		getMethod.addHeader("X-Requested-With", "XMLHttpRequest");
		if (cookiesArray != null) {
			for (Cookie cookie : cookiesArray) {
				httpclient.getCookieStore().addCookie(cookie);
			}
			HttpResponse httpResponse = httpclient.execute(getMethod);
			try {
				InputStream inputStream = httpResponse.getEntity().getContent();
				result = retrieveInputStream(inputStream);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
		return result;

	}

	/**
	 * Sends no cookies, and after the request it replaces cookiesArray with whatever cookies the
	 * client now holds. Login and forgot-password go through here, so every later
	 * getInputStreamWithCookie call reuses this session. If the response sets no cookies, the
	 * previous array is kept rather than cleared.
	 */
	private String getInputStreamWithoutCookie(String Url)
			throws ClientProtocolException, IOException,
			IllegalArgumentException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet getMethod = new HttpGet(Url);
		setTimeouts(getMethod.getParams());
		getMethod.addHeader("Content-Type",
				"application/x-www-form-urlencoded");
		getMethod.addHeader("charset", "UTF-8");
		getMethod.addHeader("X-Requested-With", "XMLHttpRequest");
		HttpResponse httpResponse = httpclient.execute(getMethod);
		List<Cookie> cookies = httpclient.getCookieStore().getCookies();
		if (!cookies.isEmpty()) {
			int size = cookies.size();
			cookiesArray = new Cookie[size];
			for (int index = 0; index < size; index++) {
				cookiesArray[index] = cookies.get(index);
			}
		}
		return retrieveInputStream(httpResponse.getEntity()
				.getContent());

	}

	/**
	 * readLine strips line terminators and the lines are joined with no separator, so a multi-line
	 * body becomes one line. A null stream gives "". Bytes are decoded with the platform default
	 * charset.
	 */
	public String retrieveInputStream(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		String line = null;
		StringBuilder sb = new StringBuilder();
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Type 0 sends a Name field, type 1 a Measurement field, and type 2 posts the given list of
	 * pairs as-is. Any other type posts with no body.
	 */
	public String postInputStream(String Url, int type, Object value)
			throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(Url);
		switch (type) {
		case 0:
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("Name", (String) value));
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			break;
		case 1:
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("Measurement",
					(String) value));
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			break;
		case 2:
			List<NameValuePair> valuePairs = (List<NameValuePair>) value;
			postMethod.setEntity(new UrlEncodedFormEntity(valuePairs));
			break;
		}
		HttpResponse httpResponse = httpclient.execute(postMethod);
		return retrieveInputStream(httpResponse.getEntity()
				.getContent());

	}

	private String getSchedulesForAssets(String assetIds)
			throws ClientProtocolException, IllegalArgumentException,
			IOException {
		StringBuilder url = buildUrl(R.string.baseUrl, R.string.schedules);
		String result = null;
		if (!TextUtils.isEmpty(url)) {
			url = appendInUrl(url, assetIds);

			// Positional segments after the asset ids: 100, 0, then sort by short_name ascending.
			// Their order must match the server path.
			url = appendInUrl(url, "100");
			url = appendInUrl(url, "0");
			url = appendInUrl(url, "short_name");
			url = appendInUrl(url, "asc");
			if (!TextUtils.isEmpty(HomeTab.sessionid)) {
				url.append("?sessid=" + HomeTab.sessionid);
			}
			result = getInputStreamWithCookie(url.toString());
		}
		return result;
	}

	/**
	 * Speed schedules must match the action name exactly, while the other types match on a
	 * substring of the action. An unlisted type yields an empty list.
	 */
	private ArrayList<Schedule> parseScheduleForAssets(String result, int type)
			throws JSONException {
		ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
		JSONObject data = new JSONObject(result);
		JSONArray results = data.getJSONObject("Return")
				.getJSONObject("Results").getJSONArray("Schedules");
		int scheduleListSize = results.length();
		for (int index = 0; index < scheduleListSize; index++) {
			JSONObject scheduleObject = results.getJSONObject(index);
			Schedule schedule = new Schedule();
			schedule.action = scheduleObject.getString("Action");
			switch (type) {
			case AppConstants.SET_SPEED_ALERT:
				if (schedule.action.equals("set_speed_alert")) {
					schedule.id = scheduleObject.getString("Id");
					scheduleList.add(schedule);
				}
				break;
			case AppConstants.SET_LOCKDOWN_ALERT:
				if (schedule.action.contains("movement")) {
					schedule.id = scheduleObject.getString("Id");
					scheduleList.add(schedule);
				}
				break;
			case AppConstants.SET_SMARTFENCE_ALERT:
				if (schedule.action.contains("zone2")) {
					schedule.id = scheduleObject.getString("Id");
					scheduleList.add(schedule);
				}
				break;
			case AppConstants.SET_HOTSPOT_ALERT:
				if (schedule.action.contains("zone3")) {
					schedule.id = scheduleObject.getString("Id");
					scheduleList.add(schedule);
				}
				break;
			}
		}
		return scheduleList;
	}

	/**
	 * Each iteration rebuilds the URL, because the sessid query has to come last. Only the last
	 * delete's summary is returned. An empty list sends nothing and returns a fresh
	 * ResponseSummary.
	 */
	public ResponseSummary deleteSchedule(
			ArrayList<Schedule> arrayScheduleDelete) throws JSONException,
			ClientProtocolException, IOException {
		ResponseSummary responseSummary = new ResponseSummary();
		StringBuilder url = null;
		int scheduleListSize = arrayScheduleDelete.size();
		String scheduleId;
		for (int index = 0; index < scheduleListSize; index++) {
			scheduleId = arrayScheduleDelete.get(index).id;
			url = buildUrl(R.string.baseUrl, R.string.deleteSchedule);
			url = appendInUrl(url, scheduleId);
			if (!TextUtils.isEmpty(HomeTab.sessionid)) {
				url.append("?sessid=" + HomeTab.sessionid);
			}
			String data = getInputStreamWithCookie(url.toString());
			if (!TextUtils.isEmpty(data)) {
				responseSummary = AppParser.getInstance()
						.parseStandardCalampSummary(data);
			}
		}
		return responseSummary;
	}

	public ResponseSummary setSpeedAlert(String speed, String deviceId)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder url = buildUrl(R.string.baseUrl, R.string.setSpeedAlert);
		url = appendInUrl(url, speed);
		url = appendInUrl(url, "0");
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			url.append("?sessid=" + HomeTab.sessionid);
		}
		// Same template rule as toggleBatteryAlert: deviceId fills the %s, and speed is appended
		// unencoded, for example "200mph".
		String speedAlertUrl = String.format(url.toString(), deviceId);
		String result = getInputStreamWithCookie(speedAlertUrl);
		return AppParser.getInstance().parseStandardCalampSummary(result);
	}

	public ResponseSummary createSchedule(Schedule createScheduleObj)
			throws ClientProtocolException, IOException, JSONException {
		StringBuilder url = buildUrl(R.string.baseUrl, R.string.createSchedule);
		String result = null;

		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			url.append("?sessid=" + HomeTab.sessionid);
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("Action",
				createScheduleObj.action));
		nameValuePairs.add(new BasicNameValuePair("Start",
				createScheduleObj.start));
		nameValuePairs.add(new BasicNameValuePair("End", createScheduleObj.end));
		nameValuePairs.add(new BasicNameValuePair("ScheduleTime",
				createScheduleObj.scheduleTime));
		nameValuePairs.add(new BasicNameValuePair("Type",
				createScheduleObj.type));
		if (!createScheduleObj.interval.equals(" ")) {

			nameValuePairs.add(new BasicNameValuePair("Interval",
					createScheduleObj.interval));
		}
		nameValuePairs.add(new BasicNameValuePair("Assets",
				createScheduleObj.assets));
		if (!createScheduleObj.actionParam.equals("")) {
			nameValuePairs.add(new BasicNameValuePair("ActionParam",
					createScheduleObj.actionParam));
		}
		nameValuePairs.add(new BasicNameValuePair("MaxActions",
				createScheduleObj.maxActions));
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(url.toString());
		postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse httpResponse = httpclient.execute(postMethod);
		result = retrieveInputStream(httpResponse.getEntity().getContent());
		return AppParser.getInstance().parseStandardCalampSummary(result);
	}

	public ResponseSummary setLockdownAlert(int type, String deviceId)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder url = null;
		String result = "";
		switch (type) {
		case AppConstants.ENABLE_MOVEMENT_ALERT:
			url = buildUrl(R.string.baseUrl, R.string.enableMomentAlert);
			break;
		case AppConstants.DISABLE_MOVEMENT_ALERT:
			url = buildUrl(R.string.baseUrl, R.string.disableMomentAlert);
			break;
		}
		// appendInUrl(url, null) writes the literal segment "null/", matching the "/null/0" tail
		// used by the zone commands.
		if (url != null && !url.equals(null)) {
			url = appendInUrl(url, null);
			url = appendInUrl(url, "0");
			if (!TextUtils.isEmpty(HomeTab.sessionid)) {
				url.append("?sessid=" + HomeTab.sessionid);
			}
			String lockdownAlertUrl = String.format(url.toString(), deviceId);
			result = getInputStreamWithCookie(lockdownAlertUrl);
		}
		// With no request sent, result stays "", so for an unknown type the summary is parsed from
		// an empty string.
		return AppParser.getInstance().parseStandardCalampSummary(result);

	}

	public int activateGeoZone(boolean isSmartFence, String speed,
			String latLong, String deviceId) throws JSONException,
			ClientProtocolException, IOException {
		int result = -1;
		String geoZoneCommand = isSmartFence ? ViperApplication.sAppContext
				.getString(R.string.setGeoZone2)
				: ViperApplication.sAppContext
						.getString(R.string.setGeoZone3);
		StringBuilder url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		url.append(deviceId);
		url.append("/");
		url.append(geoZoneCommand);
		// Builds "<speed><unit>," ahead of the coordinates. For example, speed "25" with Metric
		// units gives "25km," and then latLong.
		url.append(speed + getUnitsPref() + ",");
		url.append(latLong);
		url.append("/0");
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			url.append("?sessid=" + HomeTab.sessionid);
		}
		String data = getInputStreamWithCookie(url.toString());
		ResponseSummary responseSummary = AppParser.getInstance()
				.parseStandardCalampSummary(data);
		result = responseSummary.mStatusCode;
		// The exit-enable and entry-disable follow-ups run only after the zone is set. Their
		// status codes are ignored, so the caller sees only the first command's result.
		if (responseSummary.mStatusCode == 0) {
			enableZoneExitAlert(isSmartFence, deviceId);
			disableZoneEntryAlert(isSmartFence, deviceId);
		}
		return result;
	}

	/**
	 * Only the exact value "Metric" selects km. Any other or missing value gives miles.
	 */
	private String getUnitsPref() {
		String unit = ViperApplication.sAppContext.getSharedPreferences(
				"credentials", Context.MODE_PRIVATE).getString(
				"units", null);
		if (!TextUtils.isEmpty(unit)) {
			return (unit.equals("Metric")) ? "km" : "miles";
		}
		return "miles";
	}

	private int enableZoneExitAlert(boolean isSmartFence, String deviceId)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		url.append(deviceId);
		url.append("/");
		if (isSmartFence) {
			url.append(ViperApplication.sAppContext
					.getString(R.string.enableZoneExitAlert));
		} else {
			url.append(ViperApplication.sAppContext
					.getString(R.string.enableZoneEntryAlert));
		}
		url.append("/null/0");
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			url.append("?sessid=" + HomeTab.sessionid);
		}
		String data = getInputStreamWithCookie(url.toString());
		ResponseSummary responseSummary = AppParser.getInstance()
				.parseStandardCalampSummary(data);
		return responseSummary.mStatusCode;
	}

	private int disableZoneEntryAlert(boolean isSmartFence, String deviceId)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		url.append(deviceId);
		url.append("/");
		if (isSmartFence) {
			url.append(ViperApplication.sAppContext
					.getString(R.string.disableZone2EntryAlert));
		} else {
			url.append(ViperApplication.sAppContext
					.getString(R.string.disableZone3ExitAlert));
		}
		url.append("/null/0");
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			url.append("?sessid=" + HomeTab.sessionid);
		}
		String data = getInputStreamWithCookie(url.toString());
		ResponseSummary responseSummary = AppParser.getInstance()
				.parseStandardCalampSummary(data);
		return responseSummary.mStatusCode;
	}

	public ResponseSummary disableEntryExit(boolean isSmartFence, String deviceId)
			throws JSONException, ClientProtocolException, IOException {
		StringBuilder url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		url.append(deviceId);
		url.append("/");
		int result = -1;
		if (isSmartFence) {
			url.append(ViperApplication.sAppContext
					.getString(R.string.disableZone2EntryAlert));
		} else {
			url.append(ViperApplication.sAppContext
					.getString(R.string.disableZone3EntryAlert));
		}
		url.append("/null/0");
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			url.append("?sessid=" + HomeTab.sessionid);
		}
		String data = getInputStreamWithCookie(url.toString());
		AppParser.getInstance().parseStandardCalampSummary(data);
		ResponseSummary responseSummary = AppParser.getInstance()
				.parseStandardCalampSummary(data);
		 result = responseSummary.mStatusCode;
		// The second command is sent only when the first succeeds. The caller gets the summary of
		// the last request sent.
		if (result == 0) {
			url = buildUrl(R.string.baseUrl, R.string.deviceCommandUrl);
			url.append(deviceId);
			url.append("/");
			if (isSmartFence) {
				url.append(ViperApplication.sAppContext
						.getString(R.string.disableZone2ExitAlert));
			} else {
				url.append(ViperApplication.sAppContext
						.getString(R.string.disableZone3ExitAlert));
			}
			url.append("/null/0");
			if (!TextUtils.isEmpty(HomeTab.sessionid)) {
				url.append("?sessid=" + HomeTab.sessionid);
			}
			data = getInputStreamWithCookie(url.toString());
			responseSummary = AppParser.getInstance()
					.parseStandardCalampSummary(data);
		}
		return responseSummary;
	}

	public ResponseSummary deactivateGeoZone(boolean isSmartFence,
			String latLong, String deviceId) throws JSONException,
			ClientProtocolException, IOException {
		String data = null;
		String geoZoneCommand = isSmartFence ? ViperApplication.sAppContext
				.getString(R.string.setGeoZone2)
				: ViperApplication.sAppContext
						.getString(R.string.setGeoZone3);
		StringBuilder url = buildUrl(R.string.baseUrl,
				R.string.deviceCommandUrl);
		url.append(deviceId);
		url.append("/");
		url.append(geoZoneCommand);
		// Deactivation resends the same set-zone command with a 0.00 speed and the stored
		// coordinates.
		url.append("0.00" + getUnitsPref() + ",");
		url.append(latLong);
		url.append("/0");
		if (!TextUtils.isEmpty(HomeTab.sessionid)) {
			url.append("?sessid=" + HomeTab.sessionid);
		}
		data = getInputStreamWithCookie(url.toString());
		ResponseSummary responseSummary = AppParser.getInstance()
				.parseStandardCalampSummary(data);
		return responseSummary;

	}

	// Deletes the scheduled alerts of the given type for an asset.
	public ResponseSummary deleteTrackAlerts(int alertType, String assetId)
			throws ClientProtocolException, IllegalArgumentException,
			JSONException, IOException {
		ResponseSummary responseSummary = new ResponseSummary();

		// Schedules are fetched for the asset, filtered by alert type, then deleted one by one. A
		// non-zero status from the fetch is returned without deleting anything.
		String result = getSchedulesForAssets(assetId);

		responseSummary = AppParser.getInstance().parseStandardCalampSummary(
				result);
		if (responseSummary.mStatusCode == 0) {
			ArrayList<Schedule> schedules = parseScheduleForAssets(result,
					alertType);
			responseSummary = deleteSchedule(schedules);

		}
		return responseSummary;

	}

	private ResponseSummary parseForgotPasswordServerResponse(String Url)
			throws JSONException, ClientProtocolException, IOException {
		ResponseSummary responseSummaryObject = new ResponseSummary();

		String data = null;
		data = getInputStreamWithoutCookie(Url);

		if (!TextUtils.isEmpty(data)) {
			responseSummaryObject = AppParser.getInstance()
					.parseStandardCalampSummary(data);
		}
		return responseSummaryObject;
	}

	/**
	 * Runs the server-side teardown for one triggered alert off the caller's thread. If the
	 * alert's date passes compareTwoDates against the stored timestamp, it deletes the matching
	 * schedules and resets the device-side alert. It clears the local alert flag only when the
	 * last response has status 0. Exceptions are printed, never rethrown.
	 */
	private class DeactivationAsync extends Thread {

		private int alertType = 0;
		private LocateHistoryData locateHistory;

		public DeactivationAsync(LocateHistoryData locateHistory, int alertType) {
			this.alertType = alertType;
			this.locateHistory = locateHistory;
		}

		@Override
		public void run() {
			try {
				TrackDatabase trackDatabase = TrackDatabase
						.getInstance(ViperApplication.sAppContext);
				String timeOfFix = trackDatabase.getTimeOfFix(
						locateHistory.assetId, "timestamp",
						alertType);

				if (AppUtils.getAppUtilsObject().compareTwoDates(
						locateHistory.date, timeOfFix)) {
					ResponseSummary responseSummary = new ResponseSummary();
					ServerCommunication serverCommunication = ServerCommunication
							.getInstance(ViperApplication.sAppContext);
					responseSummary = serverCommunication.deleteTrackAlerts(
							alertType, locateHistory.assetId);

					// -1 is let through as well as 0, so the device-side reset still runs when the
					// schedule delete does not report plain success.
					if (responseSummary.mStatusCode == 0
							|| responseSummary.mStatusCode == -1) {
						if (ViperApplication.sAppContext != null) {
							String deviceId = TrackDatabase.getInstance(
									ViperApplication.sAppContext)
									.getDeviceId(locateHistory.assetId);
							if (!TextUtils.isEmpty(deviceId)) {
								switch (alertType) {
								case AppConstants.SET_SPEED_ALERT:
									// The speed alert is reset by setting a 200mph threshold
									// rather than by deleting it.
									responseSummary = serverCommunication
											.setSpeedAlert("200mph", deviceId);
									break;
								case AppConstants.SET_LOCKDOWN_ALERT:
									responseSummary = ServerCommunication.getInstance(
											ViperApplication.sAppContext)
											.setLockdownAlert(AppConstants.DISABLE_MOVEMENT_ALERT, deviceId);
									break;
								case AppConstants.SET_SMARTFENCE_ALERT:
									String latlng = trackDatabase.getTimeOfFix(
											locateHistory.assetId,
											"geoPoint", alertType);
									// With no stored geo point the zone command is skipped, and
									// responseSummary keeps the schedule-delete result, which then
									// decides the local flag update below.
									if(!TextUtils.isEmpty(latlng)) {
									responseSummary = serverCommunication
											.deactivateGeoZone(true, latlng,
													deviceId);
									}
									break;
								case AppConstants.SET_HOTSPOT_ALERT:
									String latlong = trackDatabase.getTimeOfFix(
											locateHistory.assetId,
											"geoPoint", alertType);
									if(!TextUtils.isEmpty(latlong)) {
									responseSummary = serverCommunication
											.deactivateGeoZone(false, latlong,
													deviceId);
									}
									break;
								}
							}
						}
					}
					// For speed and lockdown this tests the reset command's status. For zones it
					// tests whichever request ran last.
					if (responseSummary.mStatusCode == 0) {

						if (!TextUtils.isEmpty(locateHistory.assetId)) {
							try {
								trackDatabase.updateAlertAfterDeactivation(0,
										locateHistory.assetId, alertType);
							} catch (NullPointerException exception) {

								exception.printStackTrace();
							}

						}
					}
				}

			} catch (ClientProtocolException exception) {
				exception.printStackTrace();
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			} catch (JSONException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			} catch (IllegalStateException exception) {

				exception.printStackTrace();
			}

		}
	}

}
