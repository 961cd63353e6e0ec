/*
 * Holds a device's past alert: start date, address, geo point and type.
 */
package com.norlera.android.lafontaine.modelclass;

public class PreviousHistoryData
{
    public String deviceId;
    public String startDate;
    public String address;
    public String geoPoint;
    public int alertType;
}
