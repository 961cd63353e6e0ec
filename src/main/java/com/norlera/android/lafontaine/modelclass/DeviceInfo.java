package com.norlera.android.lafontaine.modelclass;

import android.graphics.Bitmap;

/**
 * Common device fields; Cars extends this class.
 */
public class DeviceInfo
{
    /**
     * store CarName of Device
     */
    public String carName;

    /**
     * store Latitude of Device
     */
    public String latitude;

    /**
     * store Longitude of Device
     */
    public String longitude;

    /**
     * store Thumbnail of Device
     */
    public Bitmap thumbnail;

	public String deviceId;
	/**
	 * Defaults to "nobrand" until a brand is set.
	 */
	public String brand="nobrand";

	/**
	 * store Thumbnail Byte array of Device
	 */
	public byte[] thmb_array;

	/**
	 * store Address of Device
	 */
	public String address;

	public String airId;
	public String flag;
	public String assetId;

}
