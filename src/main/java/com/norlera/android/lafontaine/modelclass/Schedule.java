package com.norlera.android.lafontaine.modelclass;

/**
 * This class contains all the information about a particular schedule.
 */

public class Schedule

{
	
	/**
	 * Every field starts as an empty string, so none is ever null by default.
	 */
	public String id = "";

	/**
	 * Schedule action
	 */
	public String action = "";

	/**
	 * Action Parameters
	 */
	public String actionParam = "";

	/**
	 * Start time of schedule
	 */
	public String start = "";

	/**
	 * End time of schedule
	 */
	public String end = "";

	/**
	 * Schedule time of schedule
	 */
	public String scheduleTime = "";

	/**
	 * Type of schedule
	 */
	public String type = "";

	/**
	 * Interval of schedule
	 */
	public String interval = "";

	/**
	 * List of the Assets for which schedule is set as comma separated values
	 */
	public String assets = "";

	/**
	 * Maximum number of the actions that should be performed during the schedule.
	 */
	public String maxActions = "";


}
