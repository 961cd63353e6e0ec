package com.norlera.android.lafontaine.modelclass;

import android.view.View;

/**
 * Pairs a history list item id with its view.
 */
public class History {

	/**
	 * It is used to store id of my getHistory list item
	 */
	public String id;
	
	/**
	 * It is used to store view of my getHistory list item
	 */
	public View view;

}
