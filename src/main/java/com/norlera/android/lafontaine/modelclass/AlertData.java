/*
 * Holds a login, a password, a date and a message as strings.
 */
package com.norlera.android.lafontaine.modelclass;

public class AlertData {

	public String login;
	public String pwd;
	public String date;
	public String message;
}
