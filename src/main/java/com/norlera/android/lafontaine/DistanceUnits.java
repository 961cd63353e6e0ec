/*
 * Lets the user choose miles or kilometres from a two-row list and saves the choice on the server
 * before storing it locally. A tap starts a background task that reads the user record, posts the
 * new unit to it, then reads every alert for the user's devices and posts each one back with the
 * new unit. Only when all of these report status 0 is the unit written to preferences and handed
 * back to the caller as the result's action. Without a network or server session, a dialog is
 * shown instead, whose button closes the screen.
 */
package com.norlera.android.lafontaine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.modelclass.Alert;
import com.norlera.android.lafontaine.modelclass.Cars;
import com.norlera.android.lafontaine.modelclass.ResponseSummary;
import com.norlera.android.lafontaine.utils.AppParser;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.ServerCommunication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistanceUnits extends ListActivity implements DialogInterface.OnClickListener  {
	
	
	private ProgressDialog progressDialog;
	private UpdateMeasurement updateMeasurement;
	@Override
	protected void onCreate(Bundle savedInstanceState)  {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance_unit);
		initializeViews();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 is the offline dialog; this activity is its button listener, so "Yes" closes the
		// screen.
		if(id == 1){
			return  new AlertDialog.Builder(this)
            .setMessage(getString(R.string.offline_message))
            .setPositiveButton("Yes",this)
            .create();
		}
		return super.onCreateDialog(id);
	}


	private void initializeViews() {
			ListView listview=getListView();
			setListAdapter(new ArrayAdapter<String>(this,
					R.layout.simple_list_item_single_choice,getResources().getStringArray(R.array.units_preference)));
			String measurement=AppUtils.getAppUtilsObject().getUnitsPref(AppConstants.UNITS_SETTINGS);
			// A stored "Miles" checks row 0; any other value checks row 1.
			if(measurement.equals("Miles")){
				listview.setItemChecked(0, true);
			}
			else{
				listview.setItemChecked(1, true);
			}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	
		String measurement;
		// Row 0 maps to "Imperial" and any other row to "Metric"; this string is what is sent and
		// stored.
		if(position==0){
			measurement="Imperial";
		}
		else{
			measurement="Metric";
		}
		if(AppUtils.checkNetworkStatus(this) && ServerCommunication.isActive()){
			updateMeasurement=new UpdateMeasurement(measurement);
			updateMeasurement.execute();
		}
		else{
			showDialog(1);
		}
	}
	@Override
	protected void onPause() {
		// Cancels an unfinished task and drops its dialog so neither outlives the paused screen.
		if(updateMeasurement != null && updateMeasurement.getStatus() == AsyncTask.Status.RUNNING){
			updateMeasurement.cancel(true);
		}
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		super.onPause();
	}
	
	public  class UpdateMeasurement extends AsyncTask<Void, Void, ResponseSummary> {

		private String measurementType;

		public UpdateMeasurement(String type) {
			measurementType=type;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(DistanceUnits.this, null,"Please Wait");
			super.onPreExecute();
		}

		@Override
		protected ResponseSummary doInBackground(Void... params) {

			ResponseSummary responseSummary=null;
			// Any network or JSON failure is printed and yields null, which onPostExecute treats
			// as failure.
			try {
				responseSummary = changeMeasurement(measurementType);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return responseSummary;	
		}

		@Override
		protected void onPostExecute(ResponseSummary result) {
			if (!isCancelled()) {
				progressDialog.dismiss();
			}
			// On failure the screen stays open with no message, so the user may tap again.
			if(result != null && result.mStatusCode == 0){
				Intent data = new Intent();
				// The chosen unit travels back to the caller as the intent's action.
				data.setAction(measurementType);
				setResult(RESULT_OK, data);
				AppUtils.getAppUtilsObject().writeUnitsPref(measurementType);
				finish();
			}
			super.onPostExecute(result);
		}

	}
	
	private ResponseSummary changeMeasurement(String measurementType)
			throws JSONException, ClientProtocolException, IOException {

		// The session id, when there is one, goes on as a query parameter; the same pattern is
		// used for every request below.
		StringBuilder Url=ServerCommunication.getInstance(this).buildUrl(R.string.baseUrl, R.string.readUserDetail);
		if(!TextUtils.isEmpty(HomeTab.sessionid)){
			Url.append("?sessid="+HomeTab.sessionid);
		}
		String data=ServerCommunication.getInstance(this).getInputStreamWithCookie(Url.toString());
		ResponseSummary responseSummary=null;
		if(!TextUtils.isEmpty(data)){
			responseSummary = AppParser.getInstance().parseStandardCalampSummary(data);
			// A missing "Return", "Results", "Id" or "Measurement" key throws JSONException here;
			// an empty Id or Measurement skips both writes and returns this read's status-0
			// summary.
			if (responseSummary.mStatusCode == 0) {
				JSONObject rootObject=new JSONObject(data);
				JSONObject results = rootObject.getJSONObject("Return").getJSONObject("Results");
				String userId=results.getString("Id");
				if(!TextUtils.isEmpty(userId)){
					String measurement=results.getString("Measurement");
					if(!TextUtils.isEmpty(measurement)){
						// The user update's status, then the alert rewrite's, decide success in
						// place of the first read's.
						responseSummary = updateUserDetail(userId,measurementType);
						if (responseSummary != null && responseSummary.mStatusCode == 0)
							responseSummary = getAlertsForAssets(measurementType);
					}
				}
			}
		}
		return responseSummary;
	}




	private ResponseSummary updateUserDetail(String userId , String measurementType) throws JSONException,
			ClientProtocolException, IOException { 

		StringBuilder Url=ServerCommunication.getInstance(this).buildUrl(R.string.baseUrl, R.string.updateUserDetail);
		// The user id is appended straight onto the update path, before the optional query.
		Url.append(userId);
		if(!TextUtils.isEmpty(HomeTab.sessionid)){
			Url.append("?sessid="+HomeTab.sessionid);
		}
		ResponseSummary responseSummary=null;
		// Posts the unit as body type 1; an empty reply gives null, which the caller treats as
		// failure.
		String data=ServerCommunication.getInstance(this).postInputStream(Url.toString(), 1,measurementType);
		if(!TextUtils.isEmpty(data)){
			responseSummary = AppParser.getInstance().parseStandardCalampSummary(data);
		}
		return responseSummary;
	}




	private ResponseSummary getAlertsForAssets(String measurementType) throws JSONException,
			ClientProtocolException, IOException { 

		StringBuilder Url=ServerCommunication.getInstance(this).buildUrl(R.string.baseUrl, R.string.getAlertsForAssets);
		StringBuilder assetIds=new StringBuilder();
		ArrayList<Cars> cars=Helper.getInstance(this).getListOfDevice();
		for( Cars deviceInfo:cars){
			assetIds.append(deviceInfo.assetId).append(",");
		}
		if (cars.isEmpty()) {
			// No devices, so no alert to rewrite and nothing left to fail.
			ResponseSummary none = new ResponseSummary();
			none.mStatusCode = 0;
			return none;
		}
		// Builds a comma list, e.g. assets 12 and 34 give "12,34".
		Url.append(assetIds.substring(0, assetIds.lastIndexOf(",")));
		// Path ends with the joined asset list followed by this fixed segment.
		Url.append("/100");
		if(!TextUtils.isEmpty(HomeTab.sessionid)){
			Url.append("?sessid="+HomeTab.sessionid);
		}
		String data=ServerCommunication.getInstance(this).getInputStreamWithCookie(Url.toString());
		ResponseSummary responseSummary=null;
		if(!TextUtils.isEmpty(data)){
			responseSummary = AppParser.getInstance().parseStandardCalampSummary(data);
			// A non-zero read status is returned as is, with no alert updated.
			if (responseSummary.mStatusCode == 0) {
				JSONObject rootObject=new JSONObject(data);
				JSONObject results = rootObject.getJSONObject("Return").getJSONObject("Results");
				JSONArray alertsArray=results.getJSONArray("Alerts");
				int size=alertsArray.length();
				for(int i=0;i<size;i++){
					Alert alert=new Alert();
					JSONObject alertObject=alertsArray.getJSONObject(i);
					alert.id=alertObject.getString("Id");
					alert.email=alertObject.getString("Email");
					alert.phone=alertObject.getString("Phone");
					alert.textMessage=alertObject.getString("TextMessage");
					alert.carrier=alertObject.getString("Carrier");
					alert.timeZone=alertObject.getString("Timezone");
					alert.language=alertObject.getString("Language");
					alert.measurement=alertObject.getString("Measurement");
					alert.assetId=getAssetsId(alertObject.getJSONArray("Assets"));
					alert.types=getTypes(alertObject.getJSONArray("Types"));
					// Every field is copied from the alert except Measurement, which takes the new
					// unit, so only the unit changes.
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					nameValuePair.add(new BasicNameValuePair("Email",alert.email));
					nameValuePair.add(new BasicNameValuePair("Phone",alert.phone));
					nameValuePair.add(new BasicNameValuePair("TextMessage",alert.textMessage));
					nameValuePair.add(new BasicNameValuePair("Carrier",alert.carrier));
					nameValuePair.add(new BasicNameValuePair("Timezone",alert.timeZone));
					nameValuePair.add(new BasicNameValuePair("Measurement",measurementType));
					nameValuePair.add(new BasicNameValuePair("Language",alert.language));
					nameValuePair.add(new BasicNameValuePair("Assets",alert.assetId));
					nameValuePair.add(new BasicNameValuePair("Types",alert.types));
					// An alert the server does not update fails the whole change.
					ResponseSummary updated = updateAlertsMetrics(alert.id,nameValuePair);
					if (updated == null || updated.mStatusCode != 0)
						return updated;
				}
			}
		}
		// When every alert update succeeds, the status-0 read summary becomes the result.
		return responseSummary;
	}
	
	/**
	 * Joins each asset's "asset_id" value with commas, e.g. ids 7 and 9 give "7,9".
	 */
	private String getAssetsId(JSONArray assets) throws JSONException {
		StringBuilder assetIds=new StringBuilder();
	
		JSONObject assetObject=null; 
		int size=assets.length();
		for(int i=0;i<size;i++){
			assetObject=assets.getJSONObject(i);
			assetIds.append(assetObject.get("asset_id")).append(",");
		}
		// Same trimming as the device list; an empty Assets array gives "".
		return assetIds.substring(0, Math.max(assetIds.lastIndexOf(","), 0));
	}
	
	/**
	 * Joins the type strings with commas, e.g. ["a","b"] gives "a,b".
	 */
	private String getTypes(JSONArray types) throws JSONException {
		StringBuilder typeList=new StringBuilder();
		int size=types.length();
		for(int i=0;i<size;i++){
			typeList.append(types.getString(i)).append(",");
		}
		// An empty Types array gives "".
		return typeList.substring(0, Math.max(typeList.lastIndexOf(","), 0));
	}
	
	private ResponseSummary updateAlertsMetrics(String alertId,List<NameValuePair> alertFields) throws JSONException,
			ClientProtocolException, IOException {

		StringBuilder Url=ServerCommunication.getInstance(this).buildUrl(R.string.baseUrl, R.string.updateAlerts);
		Url.append(alertId);
		if(!TextUtils.isEmpty(HomeTab.sessionid)){
			Url.append("?sessid="+HomeTab.sessionid);
		}
		// Posts the alert fields as body type 2; an empty reply gives null.
		String data=ServerCommunication.getInstance(this).postInputStream(Url.toString(), 2,alertFields);
		ResponseSummary responseSummary=null;
		if(!TextUtils.isEmpty(data)){
			responseSummary = AppParser.getInstance().parseStandardCalampSummary(data);
		}
		return responseSummary;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}
}
