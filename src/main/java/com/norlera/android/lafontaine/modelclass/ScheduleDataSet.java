package com.norlera.android.lafontaine.modelclass;

import android.text.TextUtils;

import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.utils.AppUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serializable so that schedule form state can be passed between components.
 */
public class ScheduleDataSet implements Serializable
{

	private static final long serialVersionUID = 1L;

	public boolean speedAlertToggleValue = false;

	public boolean scheduleToggleValue = false;

	public int alertType = -1;

	public String[] wheelArray;

	public String startDate;

	public String endDate;

	public String units = "mph";

	public String repeat = "Never";

	/**
	 * One 0/1 flag per weekday, separated by dashes.
	 */
	public String days = "0-0-0-0-0-0-0";

	public String deviceId = "";
	
	public int position = 0;
	
	/**
	 * Fixed when the object is built; a later change to the clock setting is not picked up.
	 */
	public int clockType = AppUtils.getAppUtilsObject().is24hour() ? AppConstants.HOUR_CLOCK_24 : AppConstants.HOUR_CLOCK_12;

	public String address = null;

    public String geoPoint = null;

	public ScheduleDataSet( )
	{
		initializeDate( );
	}

	/**
	 * Formats the date in the fixed GMT-8 zone, whatever the device's zone is.
	 */
	private String getDateInServerFormat( Date date )
	{
		SimpleDateFormat format = new SimpleDateFormat( "EEE, MMM dd, yyyy HH:mm" );


		format.setTimeZone( TimeZone.getTimeZone( "GMT-8" ) );
		return format.format( date );
	}

	/**
	 * Sets a default window: it starts 30 minutes from now and ends 60 minutes after that, so at
	 * 10:00 it runs from 10:30 to 11:30.
	 */
	public void initializeDate( )
	{

		Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT-8" ) );

		cal.add( Calendar.MINUTE, 30 );

		startDate = getDateInServerFormat( new Date( cal.getTimeInMillis( ) ) );

		cal.add( Calendar.MINUTE, 60 );

		endDate = getDateInServerFormat( new Date( cal.getTimeInMillis( ) ) );

	}

	/**
	 * Parses the given date string into a Calendar, using a pattern chosen by
	 * the schedule type or, without a type, by the device clock format.
	 * 
	 * @throws ParseException
	 */

	public Calendar getDateInServerFormat( String sourceDate, String type ) throws ParseException
	{

		Date date;
		SimpleDateFormat format;
		Calendar cal;

		// A schedule type chooses the pattern: "Weekly" has no time part and is read in the device
		// zone, and every other type uses a 24-hour time read in GMT-8, the zone initializeDate and
		// the saved dates use.
		if( !TextUtils.isEmpty( type ) )
		{
			if( type.equals( "Weekly" ) )
				format = new SimpleDateFormat( "EEE, MMM dd, yyyy" );
			else
			{
				format = new SimpleDateFormat( "EEE, MMM dd, yyyy HH:mm" );
				format.setTimeZone( TimeZone.getTimeZone( "GMT-8" ) );
			}
			date = format.parse( sourceDate );
			cal = Calendar.getInstance( );
			cal.setTime( date );
		}
		else
		{
			// Without a type, the device clock format chooses between 24-hour and 12-hour parsing
			// with AM/PM.
			if( AppUtils.getAppUtilsObject().is24hour() )
			{
				format = new SimpleDateFormat( "EEE, MMM dd, yyyy HH:mm" );
			}

			else
			{
				format = new SimpleDateFormat( "EEE, MMM dd, yyyy hh:mm a" );
			}

			date = format.parse( sourceDate );
			// The result uses the device's default zone, whereas initializeDate formats in GMT-8.
			cal = Calendar.getInstance( );
			cal.setTime( date );

		}
		return cal;
	}
}
