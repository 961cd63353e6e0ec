/*
 * Records where the car was parked and lets the user attach a photo and a note to that spot, all
 * kept in the car_finder table. This activity runs inside a parent activity, so dialogs, the
 * camera and the note screen are started on getParent(). Park My Car asks MyLocation for a fix,
 * and locationResult reverse-geocodes it over HTTP and inserts a row. onPostExecute then shows a
 * confirmation on the UI thread and starts GetRecentTime again. GetRecentTime loads the newest row
 * into the static fields and mRecentDate, and the later photo and note updates target the row
 * whose date equals mRecentDate. A "historyReload" broadcast with isSet true also starts the
 * reload.
 */
package com.norlera.android.lafontaine.carfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.MyLocation;
import com.norlera.android.lafontaine.utils.ServerCommunication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************************************************************
 * This activity helps the application to maintain the user's car parking details 
 * and either the user can navigate back his car from the current position
 **********************************************************************************************************/

public class CarFinderHome extends Activity implements View.OnClickListener,CustomActivity{

	/** 
	 * To hold the text gotten from the user when making a note
	 */
	public static String sNotes = null;

	/**
	 * The snapshot of the car taken by the user
	 */
	public static Bitmap sThumbnail = null;
	
	/**
	 * Request code for the camera intent; onActivityResult compares it, whether the result arrives
	 * directly or through onCustomActivityResult.
	 */
	private static final int CAMERA = 1;
	/**
	 * Request code for MakeANote, handed to the parent's startActivityForResult like CAMERA.
	 */
	private static final int MAKEANOTE = 4;

	/**
	 * To provide visual feedback to the user
	 */
	private ProgressDialog mDialog;
	
	/**
	 * Recent car parking date
	 */
	private String mRecentDate = null;
	
	/**
	 * View to display the snapshot taken by the user
	 */
	private View mView;

	/**
	 * Registered in onCreate through registerListener and unregistered in onDestroy when it is
	 * non-null.
	 */
	HistoryReloadReceiver historyReload;

	/**
	 * Coordinates of the most recent parking spot
	 */
	public static Double sLatitude = null, sLongitude = null;

	/**
	 * @return     true if the parking coordinates are present else false
	 */
	public boolean hasLatLon(){
		// GetRecentTime sets both values from the newest row or clears both, so this is the test
		// that gates Find My Car, Make A Note and Take A Pic.
		return (sLatitude != null && sLongitude != null);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.car_finder_home);
		
		// onClick picks its action from each view's tag string, not its id, so the tags in
		// car_finder_home must match the strings compared there.
		final ImageButton parkMyCar = (ImageButton)findViewById(R.id.Button01);
		final ImageButton findMyCar = (ImageButton)findViewById(R.id.Button02);
		parkMyCar.setOnClickListener(this);
		findMyCar.setOnClickListener(this);
		
		ImageButton takeAPic = (ImageButton)findViewById(R.id.Button03);
		takeAPic.setOnClickListener(this);
		
		ImageButton makeANote = (ImageButton)findViewById(R.id.Button05);
		makeANote.setOnClickListener(this);
		
		ImageButton historyButton = (ImageButton)findViewById(R.id.Button07);
		historyButton.setOnClickListener(this);
		
		ImageView peelButton = (ImageView)findViewById(R.id.ImageView01);
		peelButton.setOnClickListener(this);
		
		// The newest parking row is loaded off the UI thread; View Pic and View Note get their
		// listeners only when this load posts to mHandler, so they do nothing before then.
		new GetRecentTime().start();
		registerListener();
	}

	@Override
	protected Dialog onCreateDialog(final int id){
		Dialog dialog=null;
		switch(id){
		case 0:
			// Id 0 confirms a successful save when ServerCommunication is active.
			dialog=new AlertDialog.Builder(getParent()).setMessage("Saving parking spot to memory.").
			setPositiveButton("Ok",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(id);
				}
			}
			).create();
			break;

		case 1: 
			// Id 1 is shown when the location provider is off or the parking insert returned -1.
			dialog= new AlertDialog.Builder(getParent()).setMessage("Please Turn on Location's Wireless network.").
			setPositiveButton("Ok",
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(id);
				}
			}
			).create();
			break;

		case 2://display the picture taken by the user
			// Id 2 shows mView, which onClick inflates and fills with sThumbnail before calling
			// showDialog(2).
			dialog = new AlertDialog.Builder(getParent()).setMessage("Pic").
			setView(mView).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(id);
				}
			}
			).create();
			break;
		case 3://display notes taken by the user
			// Id 3 uses a custom layout; the note text set here applies only on first creation,
			// and onPrepareDialog updates it afterwards.
			View customDialogue = LayoutInflater.from(
					getApplicationContext()).inflate(R.layout.notes_dialog, null);
			TextView message = (TextView) customDialogue.findViewById(R.id.TextView01);
			Button okButton = (Button) customDialogue.findViewById(R.id.Button01);
			message.setText(sNotes);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(id);
				}
			});
			dialog = new AlertDialog.Builder(getParent()).setView(customDialogue).create();
			break;
		case 4:// when clicked on the peel area
			// Id 4 is the help text shown when the peel image is tapped.
			dialog = new AlertDialog.Builder(getParent()).setMessage("SmartStart remembers your location when you press the door lock button. " +
					"Press Park My Car to manually save your parking location. Press Find My car to find your way back.").
			setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(id);
				}
			}
			).create();
			break;
		case 5:
			dialog=new AlertDialog.Builder(getParent()).setMessage("Please Turn on Wireless Network").
			setPositiveButton(
					"Ok",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(id);							
						}
					}).create();
			break;
		case 6:
			// Id 6 has no button and cannot be cancelled; onPostExecute closes it with a
			// three-second CountDownTimer.
			dialog = new AlertDialog.Builder(getParent()).setMessage("Saving parking spot to memory.")
			.setCancelable(false).create();
			break;
		}
		return dialog;
	}
	/**
	 * Handler to load the created layout after starting the thread
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the main thread because mHandler is created with the activity. Every reload
			// sends a message, and each one sets the same listeners again.
			ImageButton viewPic = (ImageButton) findViewById(R.id.Button04);
			ImageButton viewNote = (ImageButton) findViewById(R.id.Button06);		
			viewNote.setOnClickListener(CarFinderHome.this);
			viewPic.setOnClickListener(CarFinderHome.this);
		}
	};
	
	/**
	 * Background load of the newest parking row. It fills mRecentDate and the static note,
	 * thumbnail and coordinate fields, updates the address and time labels, and always ends by
	 * signalling mHandler.
	 */
	class GetRecentTime extends Thread{
		@Override
		public void run(){
			Databaseconstants database = new Databaseconstants(
					getApplicationContext(), "db",
					null, Databaseconstants.DATABASE_VERSION);
			SQLiteDatabase readableDatabase = database.getReadableDatabase();
			Cursor cursor = null;
			String query="";
			// The instance is requested before the static isActive check; its return value is not
			// used.
			ServerCommunication.getInstance(getApplicationContext());
			if(ServerCommunication.isActive()){
				// When active, only rows for the id from Helper.selectdata are read; otherwise
				// only rows with a null air_id. Descending parking_id puts the most recent row
				// first.
				query ="SELECT * FROM car_finder WHERE air_id='"+Helper.getInstance(getApplicationContext()).selectdata()+"' ORDER BY parking_id DESC";
			}
			else{
				query = "SELECT * FROM car_finder WHERE air_id IS NULL  ORDER BY parking_id DESC";

			}
			try {
				cursor = readableDatabase.rawQuery(query, null);
				// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and
				// the catch below then skips the whole load. The last three lookups use
				// getColumnIndex, which returns -1 instead.
				int idDate = cursor.getColumnIndexOrThrow("date");
				int idImage = cursor.getColumnIndexOrThrow("image");
				int idNotes = cursor.getColumnIndexOrThrow("notes");
				int idAddressLine1 = cursor.getColumnIndex("address_line1");
				int idLatitude = cursor.getColumnIndex("latitude");
				int idLongitude = cursor.getColumnIndex("longitude");


				// moveToFirst is true only when at least one row matched, and only that newest row
				// is used.
				if (cursor.moveToFirst()) {
					mRecentDate = cursor.getString(idDate);
					byte[] image = cursor.getBlob(idImage);
					sNotes = cursor.getString(idNotes);
					sLatitude = cursor.getDouble(idLatitude);
					sLongitude = cursor.getDouble(idLongitude);
					if (image != null) {
						// A null blob clears the thumbnail, so a stale picture from an earlier row
						// is not kept.
						sThumbnail = BitmapFactory.decodeByteArray(image, 0,image.length);
					}else{
						sThumbnail = null;
					}
					// Copied into a final local so the Runnable below can read it after the cursor
					// moves on.
					final String AddressLine1 = cursor.getString(idAddressLine1);
					// Views may only be changed on the main thread, so the label updates are
					// posted there.
					runOnUiThread(new Runnable() {
						public void run() {
							if(hasLatLon()){
							TextView addressText = (TextView) findViewById(R.id.TextView02);
							addressText.setText(AddressLine1);//address in display at this corner

							// The stored date is parsed with the long pattern and shown as the
							// time alone, so a stored time of 06:30:15 PM displays as 06:30 PM. If
							// the string does not parse, the time label is left unchanged.
							SimpleDateFormat formatterToBeDisplayed = new SimpleDateFormat("hh:mm a");
							SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yy - hh:mm:ss a");
							try {
								Date date = formatter.parse(mRecentDate);
								TextView timeText = (TextView) findViewById(R.id.TextView01);
								timeText.setText(formatterToBeDisplayed.format(date));
							} catch (ParseException e) {
							}
							
							}
						}
					});
				} else {
					// No matching rows: the labels are blanked and all cached state is cleared
					// below, so hasLatLon returns false and the buttons report that no parking
					// details exist.
					runOnUiThread(new Runnable() {
						public void run() {
							TextView addressText = (TextView) findViewById(R.id.TextView02);
							addressText.setText("");
							TextView timeText = (TextView) findViewById(R.id.TextView01);
							timeText.setText("");
							
						}
					});
					mRecentDate = null;
					sNotes = null;
					sThumbnail = null;
					sLatitude = null;
					sLongitude = null;

				}
			} catch (IllegalArgumentException e) {
			}
			// Sent whether or not a row was found, so View Pic and View Note are wired after every
			// load.
			mHandler.sendEmptyMessage(0);
			cursor.close();
			readableDatabase.close();
			database.close();
		}
	}
	/********************************************************************************************************
	 * Saves the snap shot taken by the user with the car detail
	 * @param imageByte the byte stream of image
	 ********************************************************************************************************/
	private void savePicture(byte[] imageByte) {
		// Stores the photo on the row whose date equals mRecentDate, limited by air_id the same
		// way GetRecentTime selects rows. A null image or date makes the bind throw
		// IllegalArgumentException, which is caught, and nothing is written.
		Databaseconstants database = new Databaseconstants(
				getApplicationContext(), "db",
				null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase writableDatabase = database.getWritableDatabase();
		String sqlStatement;
		ServerCommunication.getInstance(getApplicationContext());
		if(ServerCommunication.isActive()){
			sqlStatement = "UPDATE car_finder SET image = ? WHERE date = ? AND air_id='"+Helper.getInstance(getApplicationContext()).selectdata()+"'";
		}
		else{
			sqlStatement = "UPDATE car_finder SET image = ? WHERE date = ? AND air_id IS NULL";
		}
		try {
			SQLiteStatement sqlStmt = writableDatabase.compileStatement(sqlStatement);
			sqlStmt.bindBlob(1, imageByte);
			sqlStmt.bindString(2, mRecentDate);
			sqlStmt.execute();
		} catch (SQLException SE) {
		} catch (IllegalArgumentException IE) {
		}
		// A new helper is opened for each call, and both it and the database are closed before
		// returning.
		writableDatabase.close();
		database.close();
	}

	/********************************************************************************************************
	 * Callback called by other activities
	 ********************************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply is read, because a cancelled capture may carry no intent.
		if(requestCode==CAMERA){
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				// The camera returns a small bitmap in the "data" extra. It is kept for View Pic
				// and stored as PNG, for which the quality value of 100 has no effect.
				sThumbnail = (Bitmap) extras.get("data");
				// saving into database(save as byte[])
				byte[] imageByte = null;
				//converting into byte stream

				if(sThumbnail !=null){
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					sThumbnail.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);  
					imageByte = byteArrayOutputStream.toByteArray();
				}
				savePicture(imageByte);
			}

		}else if(requestCode==MAKEANOTE){
			if(resultCode== Activity.RESULT_OK){
				// MakeANote sends the note text back as the intent's action string, not as an
				// extra.
				sNotes = data.getAction();//not from intent extra
				saveNotes();//saving the notes
			}	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called before every showing of a cached dialog: id 2 reattaches mView, and id 3 replaces its
	 * text with the current sNotes.
	 */
	protected void onPrepareDialog (int id, Dialog dialog){
		switch (id){
		case 2:
			if(mView != null){
				((AlertDialog)dialog).setView(mView);
			}
			break;

		case 3:
			if(sNotes != null){
				TextView message = (TextView)(dialog).findViewById(R.id.TextView01);
				message.setText(sNotes);
			}
			break;
		}
	}

	/********************************************************************************************************
	 * Registers a broadcast receiver for history update intent
	 ********************************************************************************************************/
	private void registerListener() {
		// Listens for the "historyReload" action so a change made in the history screen can
		// refresh this screen.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("historyReload");
		historyReload = new HistoryReloadReceiver();
		registerReceiver(historyReload, intentFilter);
	}
	/********************************************************************************************************
	 * Broadcast receiver for updating the application's user interface when the history activity's view is click
	 ********************************************************************************************************/
	public  class HistoryReloadReceiver extends BroadcastReceiver {

		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra counts as false and causes no reload.
			boolean isSet = intent.getBooleanExtra("isSet", false);
			if (isSet) {
				new GetRecentTime().start();

			}
		}

	}

	/********************************************************************************************************
	 * Database call for saving notes
	 ********************************************************************************************************/
	private void saveNotes() {
		Databaseconstants database = new Databaseconstants(
				getApplicationContext(), "db",
				null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase writableDatabase = database.getWritableDatabase();
		// Matches rows by date alone, with no air_id condition. A null note or date makes the bind
		// throw, which is caught, and nothing is written.
		String sqlStatement = "UPDATE car_finder SET notes = ? WHERE date = ?";
		try {
			SQLiteStatement sqlStmt = writableDatabase.compileStatement(sqlStatement);
			sqlStmt.bindString(1, sNotes);
			sqlStmt.bindString(2, mRecentDate);
			sqlStmt.execute();
		} catch (SQLException SE) {
		} catch (IllegalArgumentException IE) {
		}
		writableDatabase.close();
		database.close();
	}

	/********************************************************************************************************
	 * Inserting the car's parking details into the database
	 * @param location   Current location information
	 * @return The row of the inserting column
	 ********************************************************************************************************/
	private long insertParkingDetail(ArrayList<String> currentAddress,Location location){
		// Stays -1 unless executeInsert returns the new row id; onPostExecute treats -1 as a
		// failed save.
		long result = -1;
		Databaseconstants database = new Databaseconstants(
				getApplicationContext(), "db",
				null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase writableDatabase = database.getWritableDatabase();
		try{
			// Placeholders left unbound, the address lines when no address was found and air_id
			// when inactive, are inserted as NULL.
			String sqlStatement = "INSERT INTO car_finder(latitude,longitude,date,address_line1,address_line2,address_line3,air_id) VALUES (?,?,?,?,?,?,?);";
			SQLiteStatement sqlStmt = writableDatabase.compileStatement(sqlStatement);
			sqlStmt.bindDouble(1, location.getLatitude());
			sqlStmt.bindDouble(2,location.getLongitude());


			// This date string becomes the row's key for savePicture and saveNotes, and
			// GetRecentTime parses it back, so its pattern must match the one used there.
			SimpleDateFormat saveDateFormat = new SimpleDateFormat(ServerCommunication.getInstance(getApplicationContext()).savingDateFormat());
			Calendar currentDate = Calendar.getInstance();
			String dateNow = saveDateFormat.format(currentDate.getTime());//date stamp
			sqlStmt.bindString(3, dateNow);

			try{
				// getAddress returns null or a list; a list with fewer than three entries throws
				// IndexOutOfBoundsException here, which is caught, and the remaining address
				// columns stay NULL.
				if(currentAddress != null && !currentAddress.isEmpty()){
					sqlStmt.bindString(4, currentAddress.get(0));
					sqlStmt.bindString(5, currentAddress.get(1));
					sqlStmt.bindString(6, currentAddress.get(2));
				}

			}catch(IndexOutOfBoundsException IB){
			}

			ServerCommunication.getInstance(getApplicationContext());
			if(ServerCommunication.isActive()){
				// Sets air_id only when active, matching the two query forms in GetRecentTime.
				sqlStmt.bindString(7, Helper.getInstance(getApplicationContext()).selectdata());
			}

			result = sqlStmt.executeInsert();
		} catch (SQLException SE) {
		} catch (IllegalArgumentException IE) {
		}
		database.close();
		writableDatabase.close();
		return result;
	}

	/********************************************************************************************************
	 * @param  The latitude of the current location
	 * @param  The longitude of the current location
	 * @return    The string array of the located address
	 ********************************************************************************************************/
	private ArrayList<String> getAddress(double lat, double lng) {
		// Splits the first placemark's address at its commas. "A,B,C,D" gives "A, B", then "C",
		// then "D". With fewer than three commas, indexOf returns -1, substring throws, and null
		// is returned.
		ArrayList<String> street = new ArrayList<String>();//name,street address,state
		try{

			// An empty reply from getLocationInfo fails to parse, and the JSONException makes the
			// result null.
			JSONObject jsonObj = new JSONObject(getLocationInfo(lat, lng));

			// Expects a "Placemark" array and reads the "address" string of its first element.
			JSONArray  Placemark = (JSONArray) jsonObj.get("Placemark");
			String address = (((JSONObject) Placemark.get(0)).getString("address"));
			String line1;
			line1 = address.substring(0,address.indexOf(','));
			address = address.substring(address.indexOf(',')+1);
			line1 = line1.concat(", " + address.substring(0,address.indexOf(',')));//first two parts of the address
			street.add(line1);

			address = address.substring(address.indexOf(',')+1);
			street.add(address.substring(0,address.indexOf(',')));

			address = address.substring(address.indexOf(',')+1);
			street.add(address);//remaining part of the address
		}catch (JSONException e) {
			street = null;
			e.printStackTrace();
		}
		catch (java.lang.StringIndexOutOfBoundsException se) {
			se.printStackTrace();
			street = null;
		}
		return street; 
	}

	/********************************************************************************************************
	 * @param  The latitude of the current location
	 * @param  The longitude of the current location
	 * @return	An string buffer with parking address information 
	 ********************************************************************************************************/
	private String getLocationInfo(double lat, double lng) {

		// Builds a reverse-geocoding GET from the base URL in the geocoding string resource,
		// passing the coordinates as ll=lat,lng and asking for JSON.
		HttpGet httpGet = new HttpGet(getString(R.string.geocoding) + "/geo?output=json&" +
				"oe=utf-8&ll="+ lat + "," + lng + 
		"&key=YOUR_API_KEY");

		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			// A network or protocol failure is caught and leaves the builder empty.
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
			// The reply is read as UTF-8 text, one char at a time; on failure the result is
			// empty, and JSON parsing of it fails.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return stringBuilder.toString();
	}
	/**
	 * Handles the clicks of Park My Car, Find My Car, Make A Note, View Note, Take A Pic, View Pic,
	 * History and the peel area, continuing with the respective functionality
	 */
	public void onClick(View v) {
		// The tag must be set on every view using this listener, since toString is called on it
		// directly.
		String clickedOn = v.getTag().toString();

		if(clickedOn.equals("park_my_car")){
			// Without a network nothing happens and no message is shown.
			if (AppUtils.checkNetworkStatus(getApplicationContext())){
				//Fetches the parking details on click of Park My Car
				mDialog = ProgressDialog.show(getParent(),"", "Retrieving Location. Please wait...", true);
				MyLocation myLocation = new MyLocation();
				// getLocation returns whether a provider is enabled; the fix itself arrives later
				// through locationResult.gotLocation.
				boolean providerEnabled = myLocation.getLocation(getApplicationContext(), locationResult);
				if(!providerEnabled){
					mDialog.dismiss();
					showDialog(1);
				}
				// The "setmeter" entry of the "parkingUtil" preferences is cleared on every
				// network-backed press, whether or not a provider is enabled.
				SharedPreferences preference = getSharedPreferences("parkingUtil",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("setmeter",null);
				editor.commit();
			}
		}
		else if(clickedOn.equals("find_my_car")){
			if (AppUtils.checkNetworkStatus(getApplicationContext())){
				if(hasLatLon()){
						//On click of Find My Car button if location details are present opens the map screen
						Intent intent = new Intent(this, FindMyCar.class);
						// Opens FindMyCar through AppUtils.replaceActivity under the name
						// "ViperMapActivity".
						AppUtils.appUtilsObject.replaceActivity("ViperMapActivity", 0 , intent);
				}else{
					Toast.makeText(getApplicationContext(),"No Parking details found",Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(clickedOn.equals("make_note")){
			if(hasLatLon()){
				//Opens the view for making a note when location details are present 
				Intent intent = new Intent(getApplicationContext(), MakeANote.class);
				// Started on the parent so the parent receives the result, tagged with MAKEANOTE.
				getParent().startActivityForResult(intent,MAKEANOTE);
			}else{
				Toast.makeText(getApplicationContext(),"No Parking details found",Toast.LENGTH_SHORT).show();
			}

		}
		else if(clickedOn.equals("view_note")){
			if(sNotes != null){
				showDialog(3);
			}
			else{
				Toast.makeText(getApplicationContext(),"No Notes",Toast.LENGTH_SHORT).show();
			}
		}
		else if(clickedOn.equals("take_pic")){
			if(hasLatLon()){
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is also launched through the parent, tagged with the CAMERA request
				// code.
				getParent().startActivityForResult(cameraIntent, CAMERA);
			}else{
				Toast.makeText(getApplicationContext(),"No Parking details found",Toast.LENGTH_SHORT).show();
			}
		}
		else if(clickedOn.equals("view_pic")){
			if(sThumbnail != null){
				// The view is inflated once and reused, so the cached dialog 2 keeps the same view
				// and only its bitmap changes.
				if (mView == null) {
					mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_pic, null);
				}
				ImageView imageView = (ImageView) mView
				.findViewById(R.id.ImageView01);
				imageView.setImageBitmap(sThumbnail);
				showDialog(2);
			}
			else{
				Toast.makeText(getApplicationContext(),"No Pic",Toast.LENGTH_SHORT).show();
			}
		}
		else if(clickedOn.equals("history")){
			Intent intent = new Intent(getApplicationContext(),ShowHistory.class);
			// The history screen is swapped in through AppUtils under the name "history".
			AppUtils.appUtilsObject.replaceActivity("history", 0 , intent);
		}
		else if(clickedOn.equals("peel_button")){//onclick of the drawable
			showDialog(4);
		}
	}

	public void onCustomActivityResult(int requestCode, int resultCode,Intent data) {
		// Sends results delivered through the CustomActivity interface to the same handler that
		// processes camera and note replies.
		onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy(){
		if(historyReload != null){
			unregisterReceiver(historyReload);
		}
		super.onDestroy();
	
	}


	/****************************************************************************************************
	 * Common method executed at the end of the execution of the parking thread
	 ****************************************************************************************************/
	private void onPostExecute(Long result){
		// mDialog was shown in onClick before the location request, so it exists whenever a fix is
		// reported.
		mDialog.dismiss();
		//sending the alert message
		if(result > -1){
			// When active, the OK dialog 0 is shown; otherwise dialog 6 appears and the timer
			// closes it after 3000 ms, with empty ticks every 1000 ms.
			if(ServerCommunication.isActive()){
				showDialog(0);
			}
			else{
				showDialog(6);
				new CountDownTimer(3000,1000){
					@Override
					public void onTick(long millisUntilFinished) {
						
					}
					
					@Override
					public void onFinish() {
						dismissDialog(6);					
					}
				}.start();
			}
			// Reloading makes mRecentDate point at the new row, which later photo and note updates
			// will target.
			new GetRecentTime().start();
		}
		else{
			// An insert failure or a null location both lead to this dialog.
			showDialog(1);
		}
	}

	/******************************************************************************************
	 * Callback called on the complete of fetching location
	 ******************************************************************************************/
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		// A field, not a local, so the Runnable can read it; each call starts it again at -1, so a
		// null location reports a failure.
		long result = -1;

		@Override
		public void gotLocation(Location location) {
			result = -1;
			//Got the location determined 
			if (location != null) {

				// The address is looked up before the insert and may be null, in which case the
				// address columns stay NULL.
				ArrayList<String> currentAddress = getAddress(location.getLatitude(), location.getLongitude());
				result = insertParkingDetail(currentAddress,location);//get the address and save it into the database
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// onPostExecute touches dialogs and views, so it is posted to the main thread
					// with the result of this call.
					onPostExecute(result);
				}
			});    	   
		}
	};

}
