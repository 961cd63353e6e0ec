package com.norlera.android.lafontaine.modelclass;

/**
 * store information of road
 */
public class Road 

{
	
	public String mName;
	public String mDescription;

}
