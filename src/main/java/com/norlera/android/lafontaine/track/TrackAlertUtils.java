/*
 * Turns an alert setting chosen on the device (speed limit, movement lockdown, zone exit or zone
 * entry) into a pair of server schedules, one switching the alert on and one switching it off, and
 * sends them through ServerCommunication. scheduleToggle picks actions and parameters, then
 * generateScheduleDate fills in dates, times and, for weekly repeats, the weekday lists built by
 * getInterval. Times sent are rendered in the fixed GMT-8 zone; weekly picker strings are read in
 * the device's default zone first. The caller's ScheduleDataSet is shared state: its dates and
 * repeat field are rewritten during processing, and updateAlertDataInDatabase stores a GMT-8 copy
 * of its dates in TrackDatabase.
 */
package com.norlera.android.lafontaine.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.modelclass.ResponseSummary;
import com.norlera.android.lafontaine.modelclass.Schedule;
import com.norlera.android.lafontaine.modelclass.ScheduleDataSet;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.ServerCommunication;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class TrackAlertUtils {

	/**
	 * Lazily created single instance; getObject does no locking, and the Context of the first call
	 * is kept for every later caller.
	 */
	public static TrackAlertUtils trackAlertUtils;

	/**
	 * Used to reach ServerCommunication and TrackDatabase while building schedules; the database
	 * update and the unit lookup use the application context instead.
	 */
	private Context mContext;

	/**
	 * Selector values for getUnitsPref only, not AppConstants alert types.
	 */
	private static final int SPEED_ALERT = 1;

	private static final int FENCE_ALERT = 0;

	public TrackAlertUtils(Context context) {
		mContext = context;
	}

	/**
	 * A context passed after the first call is ignored because the cached instance is returned
	 * unchanged.
	 */
	public static TrackAlertUtils getObject(Context context) {
		if (trackAlertUtils == null)
			trackAlertUtils = new TrackAlertUtils(context);
		return trackAlertUtils;

	}

	/**
	 * Create schedule response.
	 * 
	 * @param scheduleDataSet
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public int scheduleToggle(ScheduleDataSet scheduleDataSet)
			throws ParseException, ClientProtocolException, IOException,
			JSONException {
		ResponseSummary responseSummary = new ResponseSummary();
		Schedule startSchedule;
		Schedule endSchedule;
		startSchedule = new Schedule();
		endSchedule = new Schedule();
		// Each alert type fills only the action fields and, where one applies, the parameter; an
		// unknown type leaves both schedules without actions, but they are still dated and sent.
		switch (scheduleDataSet.alertType) {
		case AppConstants.SET_SPEED_ALERT:
			endSchedule.action = "set_speed_alert";
			startSchedule.action = "set_speed_alert";
			String units = getUnitsPref(SPEED_ALERT);
			// wheelArray must be non-null here, unlike the fence cases, which skip the parameter
			// when it is null. E.g. "55" with no "Metric" preference becomes "55mph".
			startSchedule.actionParam = scheduleDataSet.wheelArray[scheduleDataSet.position]
					+ units;
			// The end schedule sets the limit to a fixed "200mph" whatever the unit preference.
			endSchedule.actionParam = "200mph";
			break;
		case AppConstants.SET_LOCKDOWN_ALERT:
			startSchedule.action = "enable_movement_alert";
			endSchedule.action = "disable_movement_alert";
			break;
		case AppConstants.SET_SMARTFENCE_ALERT:
			startSchedule.action = "enable_zone2_exit_alert";
			endSchedule.action = "disable_zone2_exit_alert";
			if (scheduleDataSet.wheelArray != null) {
				String selectedRadius = scheduleDataSet.wheelArray[scheduleDataSet.position];
				// Pads the radius to at least two decimals: "0.5" becomes "0.500" and "5" becomes
				// "5.00"; both schedules get the same value with "miles" or "km" appended.
				if (selectedRadius.contains(".")) {
					selectedRadius = (selectedRadius).concat("00");

				} else {
					selectedRadius = (selectedRadius).concat(".00");
				}
				startSchedule.actionParam = endSchedule.actionParam = selectedRadius
						+ getUnitsPref(FENCE_ALERT);
			}
			break;
		case AppConstants.SET_HOTSPOT_ALERT:
			startSchedule.action = "enable_zone3_entry_alert";
			endSchedule.action = "disable_zone3_entry_alert";
			if (scheduleDataSet.wheelArray != null) {
				// Same padding as the zone-exit case, e.g. "2" becomes "2.00miles" without a
				// metric preference.
				String selectedRadius = scheduleDataSet.wheelArray[scheduleDataSet.position];
				if (selectedRadius.contains(".")) {
					selectedRadius = selectedRadius.concat("00");
				} else {
					selectedRadius = selectedRadius.concat(".00");
				}
				startSchedule.actionParam = endSchedule.actionParam = selectedRadius
						+ getUnitsPref(FENCE_ALERT);
			}
			break;
		default:
			break;
		}

		// Any repeat other than exactly "Never" is handled as weekly; a null repeat throws here.
		// Weekly handling may rewrite repeat between the two calls below, but the branch is
		// already chosen.
		if (scheduleDataSet.repeat.equals("Never")) {
			startSchedule = generateScheduleDate(startSchedule,
					AppConstants.ACTIVATE_SCHEDULE, AppConstants.REPEAT_NEVER, scheduleDataSet);
			endSchedule = generateScheduleDate(endSchedule, AppConstants.DEACTIVATE_SCHEDULE,
					AppConstants.REPEAT_NEVER, scheduleDataSet);
		} else {
			startSchedule = generateScheduleDate(startSchedule,
					AppConstants.ACTIVATE_SCHEDULE, AppConstants.REPEAT_WEEKLY, scheduleDataSet);
			endSchedule = generateScheduleDate(endSchedule, AppConstants.DEACTIVATE_SCHEDULE,
					AppConstants.REPEAT_WEEKLY, scheduleDataSet);
		}
		// The start schedule goes first; the end schedule is created only when the first call
		// reports status 0, so a failed start never leaves an off-schedule on its own.
		responseSummary = ServerCommunication.getInstance(mContext)
				.createSchedule(startSchedule);

		if (responseSummary.mStatusCode == 0) {
			responseSummary = ServerCommunication.getInstance(mContext)
					.createSchedule(endSchedule);
		}

		// Status of the last call made: the start call's if it was non-zero, otherwise the end
		// call's.
		return responseSummary.mStatusCode;
	}

	/**
	 * Generate schedule date.
	 * 
	 * @param schedule
	 * @param timeType
	 * @param repeatType
	 * @throws ParseException
	 */
	private Schedule generateScheduleDate(Schedule schedule, int timeType,
			int repeatType, ScheduleDataSet scheduleDataSet)
			throws ParseException {

		String localStartTime = "";
		String localEndTime = "";
		String localStartDate = "";
		String localEndDate = "";

		// Same value for every schedule built here.
		schedule.maxActions = "1825";
		// Looked up from the device id on each call, so both schedules of a pair target the same
		// asset.
		schedule.assets = TrackDatabase.getInstance(mContext).getAssetId(
				scheduleDataSet.deviceId);

		switch (repeatType) {
		case AppConstants.REPEAT_NEVER:
			// For one-off schedules the picker string carries both date and time, so the same
			// string feeds the date and the time conversion.
			localStartTime = scheduleDataSet.startDate;
			localEndTime = scheduleDataSet.endDate;
			schedule.type = "once";
			switch (timeType) {
			case AppConstants.ACTIVATE_SCHEDULE:
				// start and end are the same instant; the string is read as GMT-8 wall time and
				// reformatted as "yyyy-MM-dd HH:mm:ss", so the clock time is unchanged, and
				// scheduleTime is its HH:mm:ss part.
				schedule.start = schedule.end = getDateAndTimeInServerFormat(
						scheduleDataSet.startDate, localStartTime, repeatType);
				schedule.scheduleTime = getTimeInServerFormat(localStartTime,
						repeatType, true);
				break;
			case AppConstants.DEACTIVATE_SCHEDULE:
				schedule.start = schedule.end = getDateAndTimeInServerFormat(
						scheduleDataSet.endDate, localEndTime, repeatType);
				schedule.scheduleTime = getTimeInServerFormat(localEndTime,
						repeatType, true);
				break;
			}
			break;
		case AppConstants.REPEAT_WEEKLY:
			localStartDate = scheduleDataSet.startDate;
			localEndDate = scheduleDataSet.endDate;

			// Replaces the time after the last space with midnight, and with 23:59:59 for the end;
			// the pattern reads only HH:mm, so the trailing seconds are ignored when parsing. The
			// originals saved above are restored at the end, and getInterval reads the midnight
			// version in between.
			scheduleDataSet.startDate = scheduleDataSet.startDate.substring(0,
					scheduleDataSet.startDate.lastIndexOf(" ") + 1)
					+ "00:00:00";

			scheduleDataSet.endDate = scheduleDataSet.endDate.substring(0,
					scheduleDataSet.endDate.lastIndexOf(" ") + 1) + "23:59:59";

			// Converts local midnight to GMT-8, then keeps only the GMT-8 date with 00:00:00 (end:
			// 23:59:59). At UTC+1 local midnight is 15:00 of the previous day in GMT-8, so start
			// moves to that previous date. If parsing failed the result is "", leaving only the
			// time text.
			schedule.start = getDateAndTimeInServerFormat(
					scheduleDataSet.startDate, "", repeatType);
			schedule.end = getDateAndTimeInServerFormat(
					scheduleDataSet.endDate, "", repeatType);
			schedule.start = schedule.start.substring(0,
					schedule.start.indexOf(" ") + 1)
					+ "00:00:00";
			schedule.end = schedule.end.substring(0,
					schedule.end.indexOf(" ") + 1)
					+ "23:59:59";
			// Weekly schedules fire at today's local midnight written as a GMT-8 clock time, e.g.
			// "15:00:00" on a UTC+1 device.
			schedule.scheduleTime = getStartTimeInServerFormat();
			switch (timeType) {
			case AppConstants.ACTIVATE_SCHEDULE:
				// All seven days set gives interval " "; otherwise getInterval returns
				// comma-separated weekday numbers, or "" when no day is set.
				schedule.interval = scheduleDataSet.days
						.equals("1-1-1-1-1-1-1") ? " "
						: getInterval(AppConstants.ACTIVATE_SCHEDULE, scheduleDataSet);
				break;
			case AppConstants.DEACTIVATE_SCHEDULE:
				schedule.interval = scheduleDataSet.days
						.equals("1-1-1-1-1-1-1") ? " "
						: getInterval(AppConstants.DEACTIVATE_SCHEDULE, scheduleDataSet);
				break;
			}
			// Interval " " makes the schedule "once" and anything else "everyday"; repeat is
			// rewritten to match, so the second call from scheduleToggle sees the updated value.
			schedule.type = schedule.interval.equals(" ") ? "once"
					: "everyday";
			scheduleDataSet.repeat = schedule.type
					.equals("once") ? "Never"
					: "Weekly";
			// Restoring the dates keeps the midnight replacement from reaching the deactivation
			// call or the caller.
			scheduleDataSet.startDate = localStartDate;
			scheduleDataSet.endDate = localEndDate;
			break;
		}
		return schedule;
	}

	/**
	 * Generate date in format expected by the server.
	 * 
	 * @param selectedDate
	 *            - Selected date
	 * @param selectedTime
	 *            - Selected time
	 * @param repeatType
	 *            - One date or weekly repeated interval
	 * @return - Returns the modified time.
	 */
	public String getDateAndTimeInServerFormat(String selectedDate,
			String selectedTime, int repeatType) {
		SimpleDateFormat dateFormatter;
		SimpleDateFormat dateFormatter1;
		Date selected;
		String time = "";
		try {
			// Weekly input is read in the device zone and rewritten as GMT-8 text; one-off input
			// is read as if already GMT-8. Either way the text parsed below is GMT-8 wall time.
			if (repeatType == AppConstants.REPEAT_WEEKLY) {
				dateFormatter1 = new SimpleDateFormat(
						"EEE, MMM dd, yyyy HH:mm");
				dateFormatter1.setTimeZone(TimeZone.getDefault());
				Date date = dateFormatter1.parse(selectedDate);
				dateFormatter = new SimpleDateFormat(
						"EEE, MMM dd, yyyy HH:mm");
				dateFormatter.setTimeZone(TimeZone
						.getTimeZone("GMT-8"));
				selectedDate = dateFormatter.format(date);
			} else {
				dateFormatter = new SimpleDateFormat(
						"EEE, MMM dd, yyyy HH:mm");
				dateFormatter.setTimeZone(TimeZone
						.getTimeZone("GMT-8"));
			}
			selected = dateFormatter.parse(selectedDate);
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormatter.setTimeZone(TimeZone
					.getTimeZone("GMT-8"));
			time = dateFormatter.format(selected);

		} catch (ParseException e) {
			// An unparseable date is only logged, and "" is returned to the caller.
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Return corresponding date and time.
	 * 
	 * @param selectedTime
	 * @param repeatType
	 * @param isServerCall
	 * @return
	 * @throws ParseException
	 */
	private String getTimeInServerFormat(String selectedTime, int repeatType,
			boolean isServerCall) throws ParseException {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"EEE, MMM dd, yyyy HH:mm");
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		// Parsing and formatting in the same zone only extracts the clock part, e.g. "... 14:30"
		// gives "14:30:00".
		Date date = dateFormatter.parse(selectedTime);
		dateFormatter = new SimpleDateFormat("HH:mm:ss");
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT-8"));

		return dateFormatter.format(date);
	}

	/**
	 * Returns the start time.
	 * 
	 * @return
	 * @throws ParseException
	 */
	private String getStartTimeInServerFormat() throws ParseException {
		// Midnight today in the default zone; on a device whose zone currently matches GMT-8 this
		// gives "00:00:00", at UTC+1 "15:00:00".
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"HH:mm:ss");
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		return dateFormatter.format(calendar.getTime());
	}

	/**
	 * Return the interval at which the schedule needs to be repeated.This
	 * returned string is set to the schedule corresponding to start and end
	 * time
	 * 
	 * @param forActivation
	 *            - start or end description.
	 * @param scheduleDataSet
	 *            - Original alert data set.
	 * @return - Returns the interval.
	 * @throws ParseException
	 */
	public String getInterval(int forActivation,
			ScheduleDataSet scheduleDataSet) throws ParseException {
		String selectionArray = "";
		// Position i in the dash-separated days string becomes weekday number (i + 1) % 7, so
		// positions 0 to 5 map to 1 to 6 and position 6 maps to 0.
		String[] daysArray = scheduleDataSet.days
				.split("-");
		/**
		 * Adding the selected dates to obtain the selection array of values.
		 */
		for (int i = 0; i < daysArray.length; i++) {
			if (daysArray[i].equals("1"))
				selectionArray = selectionArray + ((i + 1) % 7)
						+ "-";
		}

		// Drops the trailing dash; Math.max keeps the substring valid when nothing was selected.
		selectionArray = selectionArray.substring(0,
				Math.max(selectionArray.length() - 1, 0));

		String[] selectionBackUpArray = TextUtils.isEmpty(selectionArray) ? new String[0] : selectionArray
				.split("-");

		String interval = "";
		// No day selected returns "" and all seven return " ", matching the check in
		// generateScheduleDate.
		if (selectionBackUpArray.length <= 0) {
			return interval;
		} else if (selectionBackUpArray.length == 7) {
			interval = " ";
			return interval;
		}
		/**
		 * Array that holds the starting block of the selected interval.
		 * E.g:- if an interval of 0,1,5,6 is selected, Array
		 * startDateBlockArray with have 0,5 that correspond to the start of the
		 * blocks and rest as part of endDateBlockArray.
		 */
		ArrayList<String> startDateBlockArray = new ArrayList<String>();
		ArrayList<String> endDateBlockArray = new ArrayList<String>();
		// String order equals numeric order here because every value is a single digit.
		Arrays.sort(selectionBackUpArray);
		int j, k;
		/**
		 * Pick up the corresponding start and end block values and set it to
		 * startDateBlockArray and endDateBlockArray.
		 */
		for (k = 0; k < selectionBackUpArray.length; k++) {
			startDateBlockArray.add(selectionBackUpArray[k]);
			for (j = (k + 1); j < selectionBackUpArray.length; j++) {
				int tempSelectionIndex = Integer
						.valueOf(selectionBackUpArray[k]) + 1;
				if (tempSelectionIndex != Integer
						.valueOf(selectionBackUpArray[j])) {
					endDateBlockArray.add(selectionBackUpArray[k]);
					break;
				}
				k++;
			}
		}
		// Breaks before reaching end array. Adding the last selection to the
		// endIndex array.
		if (k == selectionBackUpArray.length)
			endDateBlockArray
					.add(selectionBackUpArray[selectionBackUpArray.length - 1]);

		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"EEE, MMM dd, yyyy HH:mm");
		/**
		 * Compare the dates to get the interval corresponding to the date
		 * beyond "Today"
		 */
		Date dateFromPicker = dateFormatter.parse(scheduleDataSet.startDate);
		dateFormatter.setTimeZone(TimeZone.getDefault());
		String selectedDate = dateFormatter.format(dateFromPicker);
		Calendar calendarStartDate = Calendar.getInstance(TimeZone
				.getDefault());
		calendarStartDate.setTime(dateFormatter.parse(selectedDate));

		// Day of month in the device zone, compared below with the same instant's day of month in
		// GMT-8; a mismatch means that midnight falls on another calendar day in GMT-8.
		int selectedDateOfMonth = calendarStartDate.get(Calendar.DATE);

		dateFormatter = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		String pstStartDate = dateFormatter.format(dateFromPicker);

		Calendar pstCalendarStartDate = Calendar
				.getInstance(TimeZone.getTimeZone("GMT-8"));
		pstCalendarStartDate.setTime(dateFormatter.parse(pstStartDate));

		int pstSelectedDateOfMonth = pstCalendarStartDate
				.get(Calendar.DATE);
		/**
		 * if the date of month remains unchanged after conversion there is no
		 * timezone difference exists.
		 */
		if (selectedDateOfMonth == pstSelectedDateOfMonth) {
			for (int i = 0; i < endDateBlockArray.size(); i++) {
				int number = Integer.valueOf(endDateBlockArray.get(i));
				int tempValue = number + 1;
				if (tempValue >= 7) {
					tempValue = tempValue % 7;
				}
				int replaceObjectAtindex = endDateBlockArray
						.indexOf(String.valueOf(number));
				endDateBlockArray.remove(replaceObjectAtindex);
				endDateBlockArray.add(replaceObjectAtindex,
						String.valueOf(tempValue));
			}
		} else {
			// Raw offset difference in whole hours. Non-negative moves starts forward one day and
			// ends two (the day after the run plus the zone shift); negative moves starts back one
			// day and leaves ends as they are, the day-after and day-back shifts cancelling.
			long differenceIntervel = getOffsetDifference();
			// One day later when converted to PST
			if (differenceIntervel >= 0) {
				for (int i = 0; i < startDateBlockArray.size(); i++) {
					int number = Integer.valueOf(startDateBlockArray.get(i));
					int tempValue = number + 1;
					if (tempValue >= 7) {
						tempValue = tempValue % 7;
					}
					int replaceObjectAtindex = startDateBlockArray
							.indexOf(String.valueOf(number));
					startDateBlockArray.remove(replaceObjectAtindex);
					startDateBlockArray.add(replaceObjectAtindex,
							String.valueOf(tempValue));
				}

				for (int i = 0; i < endDateBlockArray.size(); i++) {
					int number = Integer.valueOf(endDateBlockArray.get(i));
					int tempValue = number + 2;
					if (tempValue >= 7) {
						tempValue = tempValue % 7;
					}
					int replaceObjectAtindex = endDateBlockArray
							.indexOf(String.valueOf(number));
					endDateBlockArray.remove(replaceObjectAtindex);
					endDateBlockArray.add(replaceObjectAtindex,
							String.valueOf(tempValue));
				}
			} else {
				// One day before when converted to PST
				for (int i = 0; i < startDateBlockArray.size(); i++) {
					int number = Integer.valueOf(startDateBlockArray.get(i));
					int tempValue = number - 1;
					if (tempValue < 0) {
						// Wraps 0 back to 6.
						tempValue = (number + 6) % 7;
					}
					int replaceObjectAtindex = startDateBlockArray
							.indexOf(String.valueOf(number));
					startDateBlockArray.remove(replaceObjectAtindex);
					startDateBlockArray.add(replaceObjectAtindex,
							String.valueOf(tempValue));
				}
			}
		}

		/**
		 * Compare startDateBlockArray and endDateBlockArray. If any
		 * intersection exists, that needs to be entered in both start and end
		 * schedule.
		 */
		ArrayList<String> tempArray = new ArrayList<String>();
		// A day that is both a start and an end after shifting is dropped from both lists. Days
		// "1-0-0-0-0-1-1" give values 1, 6, 0, runs [0,1] and [6], start [0,6], end [1,6]; with no
		// date change ends become [2,0], 0 is in both, so activation is "6" and deactivation "2".
		tempArray.addAll(startDateBlockArray);
		for (String string : endDateBlockArray) {
			startDateBlockArray.remove(string);
		}
		for (String string : tempArray) {
			endDateBlockArray.remove(string);
		}

		// ACTIVATE_SCHEDULE selects the start schedule's days; any other value selects the end's.
		if (forActivation == AppConstants.ACTIVATE_SCHEDULE) {
			tempArray = startDateBlockArray;
		} else {
			tempArray = endDateBlockArray;
		}

		// Joins the chosen list with commas, [0,5] giving "0,5"; an empty list leaves "".
		if (tempArray.size() > 0) {
			interval = String.format("%s", tempArray.get(0));
			for (int i = 1; i < tempArray.size(); i++) {
				interval = interval.concat(String
						.format(",%s", tempArray.get(i)));
			}
		}
		return interval;
	}

	/**
	 * Returns the offset difference between the local time and the server's
	 * time zone (GMT-8).
	 * 
	 * @return The offset difference in int.
	 */
	private int getOffsetDifference() {
		TimeZone tz_local = TimeZone.getDefault();
		TimeZone tz_server = TimeZone.getTimeZone("GMT-8");
		// Raw offsets ignore daylight saving, and integer division drops partial hours: a UTC+5:30
		// device gives 5, so the result is -8 - 5 = -13.
		int offset_local = tz_local.getRawOffset() / (1000 * 60 * 60);
		int offset_server = tz_server.getRawOffset() / (1000 * 60 * 60);
		return offset_server - offset_local;
	}

	/**
	 * Update database with the new data.
	 * 
	 * @param scheduleDataSet
	 * @throws ParseException
	 */
	public void updateAlertDataInDatabase(ScheduleDataSet scheduleDataSet)
			throws ParseException {
		// Empty dates are left as they are; others are rewritten in place on the caller's object.
		if (!TextUtils.isEmpty(scheduleDataSet.startDate)) {
			scheduleDataSet.startDate = getDateInServerFormat(scheduleDataSet.startDate);
		}
		if (!TextUtils.isEmpty(scheduleDataSet.endDate)) {
			scheduleDataSet.endDate = getDateInServerFormat(scheduleDataSet.endDate);
		}

		// Stores the clock style in use when the alert is saved, 24 or 12.
		scheduleDataSet.clockType = AppUtils.getAppUtilsObject().is24hour() ? 24
				: 12;

		TrackDatabase trackDatabase = TrackDatabase
				.getInstance(ViperApplication.sAppContext);
		trackDatabase.updateAlertData(scheduleDataSet);
	}

	/**
	 * Returns the date in server format.
	 * 
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	private String getDateInServerFormat(String date) throws ParseException {
		SimpleDateFormat timeDisplayFormat = new SimpleDateFormat(
				"EEE, MMM dd, yyyy HH:mm");

		// Parsed in the device zone, then formatted with the same pattern in GMT-8: at UTC+1, "...
		// 09:00" becomes "... 00:00" on the same day.
		Date returnDate = timeDisplayFormat.parse(date);
		timeDisplayFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		return timeDisplayFormat.format(returnDate);
	}

	/**
	 * Based on the selected unit measure - return the corresponding string
	 * value to be modified.
	 * 
	 * @param whichAlert
	 *            - deciding parameter for speed and fence.
	 * @return
	 */
	private String getUnitsPref(int whichAlert) {
		SharedPreferences preferences = ViperApplication.sAppContext
				.getSharedPreferences("credentials",
						Context.MODE_PRIVATE);
		String selectedUnits = preferences.getString(
				"units", null);
		String units = "";
		switch (whichAlert) {
		case SPEED_ALERT:
			// Only the exact value "Metric" selects metric units; a missing, empty or other value
			// falls back to imperial, and an unrecognised selector returns "".
			units = (!TextUtils.isEmpty(selectedUnits))
					&& selectedUnits.equals("Metric") ? "kmph"
					: "mph";
			break;
		case FENCE_ALERT:
			units = (!TextUtils.isEmpty(selectedUnits))
					&& selectedUnits.equals("Metric") ? "km"
					: "miles";
			break;
		}

		return units;
	}
}
