package com.norlera.android.lafontaine.homealarm;

import android.text.TextUtils;

import com.norlera.android.lafontaine.constants.ParserConstants;
import com.norlera.android.lafontaine.modelclass.ArmingState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton parser for the home alarm server responses; each method turns one JSON reply into a
 * model value.
 */
public class Parsing {

	private static Parsing parser;

	/**
	 * Lazily creates the single instance; there is no synchronization, so two threads could each
	 * create one.
	 */
	public static Parsing getInstance() {
		if (parser == null) {
			parser = new Parsing();
		}
		return parser;
	}

	/**
	 * Returns null for an empty reply or a response code other than 0 or 1, and an empty list when
	 * the array has no entries.
	 */
	public ArrayList<ArmingState> getArmingStates(String result)
			throws JSONException {

		ArrayList<ArmingState> armingStateList = null;

		/**
		 * Check for response is not null or empty.
		 */
		if (!TextUtils.isEmpty(result)) {

			/**
			 * Parse to JSON format
			 */
			JSONObject rootObject = new JSONObject(result);

			/**
			 * Get response code from the "rootObject"
			 */
			int responseCode = rootObject.getInt(ParserConstants.RESPONSE_CODE);


			// Code 0 parses as-is; code 1 also carries a fresh session token that replaces the
			// shared one before the list is read.
			switch (responseCode) {

				case 0:
					break;

				case 1:
					/**
					 * Get the sessionToken from the "rootObject"
					 */
					HomeControls.sSessionToken = rootObject
							.getString(ParserConstants.SESSION_TOKEN);
					break;

				// Any other code ends parsing here and returns null rather than an empty list.
				default:
					return armingStateList;

			}

			/**
			 * Extract JSON array element from the rootObject with
			 * "Arming State List" tag
			 */
			JSONArray armingStateJSONArray = rootObject
					.getJSONArray(ParserConstants.ARMING_STATES_LIST);

			/**
			 * Get the size of the "Arming State List" JSON array.
			 */
			int armingStateJSONArraySize = armingStateJSONArray.length();

			armingStateList = new ArrayList<ArmingState>();

			// Parsing all the arming state and it's element that sent by server
			for (int index = 0; index < armingStateJSONArraySize; index++) {

				ArmingState armingState = new ArmingState();

				/**
				 * Get JSON object
				 */
				JSONObject armingStateObject = armingStateJSONArray
						.getJSONObject(index);

				/**
				 * Get arming state
				 */
				armingState.armingState = armingStateObject
						.getInt(ParserConstants.ARMING_STATE);

				/**
				 * Get Customer ID
				 */
				armingState.customerId = armingStateObject
						.getInt(ParserConstants.CUSTOMER_ID);

				/**
				 * Get Partition
				 */
				armingState.partition = armingStateObject
						.getInt(ParserConstants.PARTITION);

				/**
				 * Get Partition description/Name
				 */
				armingState.partitionDescription = armingStateObject
						.getString(ParserConstants.PARTITION_NAME);

				/**
				 * Get Unit Description
				 */
				armingState.unitDescription = armingStateObject
						.getString(ParserConstants.UNIT_DESCRIPTION);

				// Each entry must carry this array; a missing key throws JSONException and aborts
				// the whole list.
				JSONArray validArmingStateJSONArray = armingStateObject
						.getJSONArray(ParserConstants.VALID_ARMING_STATE);


				/**
				 * Get the size of "Valid Arming State"
				 *
				 */
				int validArmingStateJSONArraySize = validArmingStateJSONArray
						.length();

				// The list was created empty in the ArmingState constructor, so values are
				// appended in server order.
				for (int index1 = 0; index1 < validArmingStateJSONArraySize; index1++) {
					/**
					 * Add all valid arming state in "ArmingState" instance
					 */
					armingState.validArmingStates
							.add(validArmingStateJSONArray.getInt(index1));

				}
				armingStateList.add(armingState);
			}
		}
		return armingStateList;
	}

	/**
	 * Returns true if the arming command was sent successfully
	 *
	 * @throws org.json.JSONException
	 */
	public Boolean getSendArmingCommanResponse(String result)
			throws JSONException {

		// Null means the reply was empty; false means an unknown response code.
		Boolean response = null;

		/**
		 * Check for response is not null or empty.
		 */
		if (!TextUtils.isEmpty(result)) {

			/**
			 * Parse to JSON format
			 */
			JSONObject rootObject = new JSONObject(result);

			/**
			 * Get response code from the "rootObject"
			 */
			int responseCode = rootObject.getInt(ParserConstants.RESPONSE_CODE);

			// Code 1 refreshes the shared session token just as in getArmingStates.
			switch (responseCode) {

				case 0:
					break;

				case 1:
					/**
					 * Get the sessionToken from the "rootObject"
					 */
					HomeControls.sSessionToken = rootObject
							.getString(ParserConstants.SESSION_TOKEN);
					break;

				default:
					return false;

			}
			// Without a success field, an accepted response code counts as success.
			response = true;
			if (rootObject.has(ParserConstants.SUCCESS))
				response = rootObject.getBoolean(ParserConstants.SUCCESS);
		}
		return response;
	}

	/**
	 * Returns the token only when the response code is 0; any other code or an empty reply gives
	 * null.
	 */
	public String getSessionToken(String result) throws JSONException

	{
		String sessionToken = null;
		/**
		 * Check for response is not null or empty.
		 */
		if (!TextUtils.isEmpty(result)) {

			/**
			 * Parse to JSON format
			 */
			JSONObject rootObject = new JSONObject(result);

			/**
			 * Get response code from the "rootObject"
			 */
			int responseCode = rootObject.getInt(ParserConstants.RESPONSE_CODE);

			if (responseCode == 0) {
				/**
				 * Get the sessionToken from the "rootObject"
				 */
				sessionToken = rootObject
						.getString(ParserConstants.SESSION_TOKEN);

			}
		}
		return sessionToken;
	}
}
