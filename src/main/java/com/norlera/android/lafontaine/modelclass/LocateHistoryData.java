/*
 * Holds one location history record, mostly as string fields, and orders records newest first by
 * parsing their date strings.
 */
package com.norlera.android.lafontaine.modelclass;

import com.norlera.android.lafontaine.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class LocateHistoryData implements Comparable<LocateHistoryData> {

	public String type;

	public String date;

    public String timeOfFix;

	public String id;

	public String esn;

	public String address;

	public String longitude;

	public String description;

	public String latitude;

	public int successCode;

	public String shortName;

	public String heading;

    public String assetId;

	public String speed;

	public String fastSpeedDay;

	public int eventCode;

	public String timeDiff;

	/**
	 * SimpleDateFormat is not thread-safe, so concurrent sorts must not share an instance.
	 */
	// The dates come from AppUtils.setUserTimeZone, in the user's 12- or 24-hour form.
	SimpleDateFormat dateFormat = new SimpleDateFormat(AppUtils.getAppUtilsObject().is24hour()
			? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd hh:mm:ss a");

	/**
	 * The address defaults to N/A, so a record with no address still has text to show.
	 */
	public LocateHistoryData()
	{
		this.address = "N/A";
	}


	/**
	 * Parses both dates with dateFormat and returns -1 when this record is later, so a sort puts
	 * the newest first; for example 10:05 against 09:30 gives -1. A parse failure is printed and
	 * yields 0, treating the pair as equal.
	 */
	@Override
	public int compareTo(LocateHistoryData another)
	{
		int result=0;
		try {


			Long myTimeInMillis=dateFormat.parse(date).getTime();

			Long anotherTimeInMillis=dateFormat.parse(another.date).getTime();

			if(myTimeInMillis>anotherTimeInMillis)
			 {
				result =- 1;
			}
			else if(myTimeInMillis.equals(anotherTimeInMillis))
			{
				result=0;
			}
			else
			{
				result=1;
			}


		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
