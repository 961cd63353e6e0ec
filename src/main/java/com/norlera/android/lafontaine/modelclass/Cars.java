package com.norlera.android.lafontaine.modelclass;

/**
 * This is model class for car details of user
 */
public class Cars extends DeviceInfo
{
    /**
     * store VIN of Cars
     */
    public String VIN;

    /**
     * store make of Cars
     */
    public String make;

    /**
     * store model of Cars
     */
    public String model;

    /**
     * store roadSideAssistanceMemberShipStatus of Cars
     */
    public String roadSideAssistanceMemberShipStatus;

    /**
     * store year of Cars
     */
    public String year;

	/**
	 * Stored as shown, with no default value.
	 */
	public String planName;

}
