package com.norlera.android.lafontaine.modelclass;

/**
 * Holds the response code and session token from an alarm reply.
 */
public class Alarm {

	/**
	 * This variable is used to store the response code for every request send
	 */
	int responseCode;

	/**
	 * This variable is used to store the session token that is issued by the server.
	 */
	String sessionToken;

}
