package com.norlera.android.lafontaine.modelclass;

import java.util.ArrayList;

/**
 * One partition's current arming state and the states it may change to.
 */
public class ArmingState {
	

	/**
	 * It is used to store "Valid Arming State" array in which all valid arming
	 * states are saved.
	 */
	public ArrayList<Integer> validArmingStates;
	
	/**
	 * It is used to store Arming State
	 */
	public int armingState;
	
	/**
	 * It is used to store Customer ID
	 */
	public int customerId;
	
	/**
	 * It is used to store Partition
	 */
	public int partition;
	
	/**
	 * It is used to store Partition/Name
	 */
	public String partitionDescription;
	
	/**
	 * It is used to store Unit Description
	 */
	public String unitDescription;
	
	/**
	 * Creates an empty list so the parser can append to it without a null check.
	 */
	public ArmingState() {
		validArmingStates = new ArrayList<Integer>();
	}
	

}
