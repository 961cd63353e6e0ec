/*
 * Holds one alert's settings, all as strings, such as phone, carrier, email, language and time
 * zone.
 */
package com.norlera.android.lafontaine.modelclass;

public class Alert {
	public String id;
    public String phone;
    public String textMessage;
    public String carrier;
    public String types;
    public String enabled;
    public String assetId;
    public String language;
    public String measurement;
    public String timeZone;
	public String confidId;
	public String email;
}
