/*
 * Plain public-field record for one device: identifiers, name, address, coordinates as text, a
 * selection flag and a thumbnail as a Bitmap or as raw bytes.
 */
package com.norlera.android.lafontaine;

import android.graphics.Bitmap;

public class DeviceInfo{
	public String deviceId;
	public String carName;
	public String airId;
	public String address;
	public String assetId;
	public String flag; 
	public String latitude;
	public String longitude;
	public Bitmap thumbnail;
	public byte[] thmb_array;
}
