/*
 * Shows route directions for a parked or located car as a list. The list has a row for the parking
 * address and travel mode, a row that goes back to the map, a section header, then one row per
 * route step taken from a shared static placemark list. The "parent" extra decides the layout, the
 * step source and the buttons. onCreateDialog builds dialogs by id: 0 shows the stored photo, 1
 * the stored notes, and 2 a menu that shares the car's coordinates by email, MMS or a Facebook
 * post. Facebook sharing goes through init, which either posts at once through postmessage or
 * authorizes first and lets LoginDialogListener post when login completes.
 */
package com.norlera.android.lafontaine.carfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.modelclass.CarFinder;
import com.norlera.android.lafontaine.modelclass.Road;
import com.norlera.android.lafontaine.share.DialogError;
import com.norlera.android.lafontaine.share.Facebook;
import com.norlera.android.lafontaine.share.FacebookError;
import com.norlera.android.lafontaine.share.SessionEvents;
import com.norlera.android.lafontaine.share.SessionStore;
import com.norlera.android.lafontaine.track.Track;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.MapUtils;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.TrackActivityGroup;

import java.util.ArrayList;

/**
 * Listens to the photo and notes buttons only; list rows set their own listeners in getView.
 */
public class DirectionsList extends Activity implements OnClickListener{
	
	
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Facebook mFacebook;
	
	/**
	 * Requested when authorizing in init; the post itself goes through the stream.publish dialog.
	 */
	private final String[] FACEBOOK_PERMISSIONS = {"publish_stream" };
	
	/**
	 * Route steps for this screen. Once the adapter is built this is a private copy with three
	 * leading nulls, so steps start at index 3 and the last element is the final step.
	 */
	ArrayList<Road> placemark;
	/**
	 * Photo view inflated in onClick just before showDialog(0), so dialog 0 picks up the current
	 * picture.
	 */
	private View mView;
	/**
	 * Set in onClick before showDialog(1) so the notes dialog has text to show.
	 */
	private String mNotes;
	
	/**
	 * Read from the "parent" extra in onCreate. It also decides which activity group the "show on
	 * map" row goes back to.
	 */
	private int activityId = -1;
	
	/**
	 * Each builder uses the parent activity as its context. An id other than 0, 1 or 2 returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		
		final CharSequence[] items = {"Send Email", "Send MMS", "Facebook", "Cancel"};
		
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(getParent())
			.setMessage("Pic")
			.setView(mView)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, 
						int which) {
					// removeDialog discards the cached dialog, so the next showDialog(0) calls
					// onCreateDialog again and uses the newly inflated mView.
					removeDialog(id);
				}
			}).create();
			break;
		case 1:
			
			View customDialogue = LayoutInflater.from(getApplicationContext()).inflate(R.layout.notes_dialog, null);
			
			TextView message = (TextView) customDialogue.findViewById(R.id.TextView01);
			Button okButton = (Button) customDialogue.findViewById(R.id.Button01);
			
			message.setText(mNotes);
			
			okButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removed rather than dismissed, so the dialog is rebuilt with the latest
					// mNotes the next time it is shown.
					removeDialog(id);
				}
			});
		
			dialog = new AlertDialog.Builder(getParent())
			.setView(customDialogue)
			.create();
			break;
		case 2:
			dialog =new AlertDialog.Builder(getParent())
			.setTitle("")
			.setItems(items, new DialogInterface.OnClickListener() {
			        // The item index follows the items array: 0 email, 1 MMS, 2 Facebook, 3
			        // Cancel.
			        public void onClick(DialogInterface dialog, int item) {
			        	
			        	String data;
			        	String latLong;
			        	switch(item){
			        	case 0:
			        		// An empty string means no car has been located; nothing is sent and
			        		// the menu just closes.
			        		latLong = getLatLong();
			        		
			        		if(!latLong.equals("")){
			        			
			        			// The coordinates are joined into the format string itself, and
			        			// its single %s takes the selected device text.
			        			data = String.format("%s \n\n http://maps.google.com/maps?q="+latLong+"\n\n Sent from my Viper SmartStart GPS", Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
				        		
				        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);   
				        		emailIntent.setType("plain/text");
				        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Dude, here's my car ");
				        		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  data);
	
				        		// The chooser lets the user pick which app sends the email.
				        		startActivity(Intent.createChooser(emailIntent, null));
			        		}
			        		break;
			        	case 1:
			        		latLong = getLatLong();
			        		if(!latLong.equals("")){
			        			data = String.format("Dude, here's my car \n %s \n http://maps.google.com/maps?q="+latLong+"\n Sent from my Viper SmartStart GPS", Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
				        		
				        		// ACTION_VIEW with the MMS-SMS type and an sms_body extra opens a
				        		// messaging app with the body filled in.
				        		Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
				        		smsIntent.putExtra("sms_body",data);
				        		smsIntent.setType("vnd.android-dir/mms-sms");
				        		startActivity(smsIntent);
			        		}
			        		
			        		break;
			        	case 2:
			        		Toast.makeText(DirectionsList.this, "Facebook", Toast.LENGTH_SHORT).show();
			        		latLong = getLatLong();
			        		if(!latLong.equals("")){
			        			// A new Facebook object is made on each share. Restoring the saved
			        			// session lets init skip authorization when a stored login is
			        			// still valid.
			        			mFacebook = new Facebook(FACEBOOK_APP_ID);
			        			SessionStore.restore(mFacebook, getParent());
			        			SessionEvents.addAuthListener(new SampleAuthListener());
			        			init(getParent(),FACEBOOK_PERMISSIONS,latLong);
			        		}
			        		break;
			        	case 3:
			        		
			        		// dismissDialog keeps the menu cached, so showDialog(2) reuses it
			        		// without rebuilding.
			        		dismissDialog(2);
			        		break;	
			        	}
			        	
			        }
			}).create();
			break;	
		}
		
		return dialog;
	}
	
	/**
	 * Joins the Track tab's last located position as "lat,long". For example, 40.1 and -73.5 give
	 * "40.1,-73.5". Returns an empty string when nothing is located, which every caller tests for.
	 */
	private String getLatLong(){
		String latLong = "";
		if(Track.locateData != null)
    		latLong = Track.locateData.latitude+","+Track.locateData.longitude;
		return latLong;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppUtils.checkNetworkStatus(this);
		Bundle bundle = getIntent().getExtras();
		// The "parent" value picks the layout, the placemark source and the back target: 0 Find My
		// Car, 1 and 2 the Track tab.
		activityId  = bundle.getInt("parent");
		
		switch (activityId) {
			case 0:
				setContentView(R.layout.directions);
				// At this point placemark is the shared list; the RoutesAdapter constructor swaps
				// it for a padded copy.
				placemark = FindMyCar.sPlacemark;
				ImageButton photos = (ImageButton) findViewById(R.id.ImageButton02);
				ImageButton notes = (ImageButton) findViewById(R.id.ImageButton01);
				photos.setOnClickListener(this);
				notes.setOnClickListener(this);
				break;
			case 1:
				setContentView(R.layout.track_directions);
				placemark = MapUtils.sPlacemark;
				// Opening with parent 1 brings up the share menu straight away.
				showDialog(2);
				break;
			case 2:
				setContentView(R.layout.track_directions);
				placemark = MapUtils.sPlacemark;
				break;
		}
			
		ListView routes = (ListView) findViewById(R.id.list);
		// The adapter is made after placemark is set, because its constructor copies placemark.
		routes.setAdapter(new RoutesAdapter());
	}

	/**
	 * Serves four row types by position: 0 address and travel mode, 1 show on map, 2 header, 3 and
	 * up route steps. Each recycled view carries a ViewHolder in its tag.
	 */
	private class RoutesAdapter extends BaseAdapter {
		
		
		/**
		 * Three nulls are inserted at the front of this screen's own copy of the shared placemark
		 * list, so the shared list keeps only the route steps however often it is shown.
		 */
		public RoutesAdapter(){
			placemark = new ArrayList<Road>(placemark);
			// Three placeholder rows for the source/destination, "show on map" and header entries
			placemark.add(0, null);
			placemark.add(0, null);
			placemark.add(0, null);
		}
		@Override
		public int getItemViewType(int position) {
			
			// Positions 0 to 2 are their own type and every later position is type 3. For example,
			// position 5 is type 3 and shows placemark.get(5), the third step.
			return (position == 0 || position == 1 || position == 2)?position:3;
		}
		
		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType returns (0 to 3), so the
			// ListView only recycles views of the same layout.
			return 4;
		}
		
		@Override
		public int getCount() {
			return placemark.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read placemark directly by position instead of through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			int type = getItemViewType(position);
			
			ViewHolder viewHolder;
			
			// Types 1 and 2 store an empty holder too, so getTag on a recycled view is never null.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				switch (type) {
				case 0:
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.directions_src_dest, null);
					viewHolder.roadText = (TextView) convertView.findViewById(R.id.TextView01);
					viewHolder.routeByImageView = (ImageView) convertView.findViewById(R.id.ImageView03);
					viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.TextView03);
					convertView.setTag(viewHolder);
					break;
				case 1:
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.directions_show_on_map, null);
					convertView.setTag(viewHolder);
					break;
				case 2:
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.direction_list_header, null);
					convertView.setTag(viewHolder);
					break;
				case 3:
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.directions_supporting, null);
					viewHolder.roadText = (TextView) convertView.findViewById(R.id.TextView02);
					viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.TextView03);
					convertView.setTag(viewHolder);
					break;
				}
				
			
			} else {
				
				// The recycled view always comes from the same view type, so its holder has the
				// fields this type needs.
				viewHolder = (ViewHolder)convertView.getTag();
			
			}
			
			// A type 0 row queries the database each time it is bound. Only the last matching row
			// is kept; since rows are sorted by parking_id ascending, that is the newest.
			switch (type) {
			case 0:
				CarFinder parkingSpot = null;
				Databaseconstants db = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
				SQLiteDatabase sqldb =  db.getReadableDatabase();
			
				String query = "";
				String[] args = null;
				// With server communication active, rows are filtered by the selected car's air_id
				// from selectdata; otherwise only rows with no air_id match.
				if(ServerCommunication.isActive()){
				    String Air_id =selectdata();
				     query=" ORDER BY parking_id";
				     query="SELECT * FROM car_finder WHERE air_id=?"+query;
				     args = new String[]{String.valueOf(Air_id)};
				}else{
				    query="SELECT * FROM car_finder WHERE air_id IS NULL "+" ORDER BY parking_id";
				}  
				Cursor c = null;
				try{
				 c = sqldb.rawQuery(query, args);
				  if(c.moveToFirst()){
					  // A missing column makes getColumnIndexOrThrow throw
					  // IllegalArgumentException. The catch below swallows it, leaving parkingSpot
					  // null so no address is shown.
					  int idxAddressLine1 = c.getColumnIndexOrThrow("address_line1");
			 		  int idxAddressLine2 = c.getColumnIndexOrThrow("address_line2");
			 		int idxAddressLine3 = c.getColumnIndexOrThrow("address_line3");
						 do{
						 	parkingSpot = new CarFinder();
						 	parkingSpot.mAddressLine1 = c.getString(idxAddressLine1);
						 	parkingSpot.mAddressLine2 = c.getString(idxAddressLine2);
						 	parkingSpot.mAddressLine3 = c.getString(idxAddressLine3);
						 }while(c.moveToNext());
					 }
				}catch(IllegalArgumentException e){
					
				}
				if( c != null)
  					c.close();
  				// The database is opened and closed again each time this row is bound.
  				sqldb.close();
  				db.close(); 
				
			// Opened from the Track tab, the row shows the located car and the Track tab's travel mode
			int routeBy = FindMyCar.sRouteBy;
			// This replaces any spot read from the database; only the first address line is
			// filled.
			if (activityId != 0 && Track.locateData != null) {
				parkingSpot = new CarFinder();
				parkingSpot.mAddressLine1 = Track.locateData.address;
				routeBy = Track.sRouteBy;
			}
			// The address row ignores taps.
			convertView.setClickable(false);
			if (parkingSpot != null) {
				
				// A routeBy value other than these three leaves the icon unchanged.
				if (routeBy == FindMyCar.ROUTE_BY_CAR) {
					viewHolder.routeByImageView.setBackgroundResource(R.drawable.car);
				} else if (routeBy == FindMyCar.ROUTE_BY_PUBLIC_TRANSIT) {
					viewHolder.routeByImageView.setBackgroundResource(R.drawable.public_transport);
				} else if (routeBy == FindMyCar.ROUTE_BY_WALK) {
					viewHolder.routeByImageView.setBackgroundResource
										(R.drawable.walk);
				}
				// Two lines are shown when a second address line exists, otherwise just the first
				// line.
				if (parkingSpot.mAddressLine2 != null) {
					viewHolder.roadText.setText(parkingSpot.mAddressLine1+",\n"+parkingSpot.mAddressLine2);
				} else if (parkingSpot.mAddressLine1 != null) {
					viewHolder.roadText.setText(parkingSpot.mAddressLine1);
				}
				// Shows the final step's description. For example, with 10 steps placemark holds
				// 13 entries and index 12 is read.
				viewHolder.descriptionText.setText(placemark.get(placemark.size()-1).mDescription);
			}
			
			break;
					case 1:
						// Going back in the hosting activity group returns to the previous screen:
						// the More group for parent 0, the Track group for 1 and 2.
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (activityId) {
								case 0:
									MoreActivityGroup.moreActivityGroup.back();
									break;
								case 1:
								case 2:
									TrackActivityGroup.trackActivityGroup.back();
									break;
								}
							}
						});
						break;
					case 2:
						convertView.setClickable(false);
						break;
					case 3:
						try{
						// Index position maps straight into the padded list, so position 3 is the
						// first route step.
						viewHolder.roadText.setText(placemark.get(position).mName);
						viewHolder.descriptionText.setText
								(placemark.get(position).mDescription);
						}catch (Exception e) {
							
						}
						break;
			}
			
			return convertView;
		}
		
		/**
		 * Returns the air_id of the last cars row whose login matches the saved "loginid"
		 * preference and whose Flag is 'true'. Returns null when there is no match or server
		 * communication is inactive. The login falls back to the text "loginid" when none is
		 * saved.
		 */
		private String selectdata(){
		    String air_id = null;
		    Databaseconstants db = null;
		    SQLiteDatabase sqldb = null;
		    Cursor c = null;
		    if(ServerCommunication.isActive()){
		        try{
			      SharedPreferences sett =getSharedPreferences("credentials", MODE_PRIVATE);
		       String login =sett.getString("loginid","loginid");
		          	   db = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
		             
		              String query = "select air_id from cars where login=? AND Flag='true'";
		              
		              sqldb = db.getReadableDatabase();
		      	c = sqldb.rawQuery(query,new String[]{login});
		      	 int idxairid = c.getColumnIndexOrThrow("air_id");
		      	
		               if(c.moveToFirst()){
		             do {
		                     try {
		                	           air_id = c.getString(idxairid);
		                       }catch(Exception e){
		                           e.printStackTrace();	
		                      }
		                	
		                     } while (c.moveToNext());
		            }
		            }catch(IllegalArgumentException e){
		            	
		            }
		        	// Each handle is closed only if it was opened, in the reverse order of
		        	// opening.
		        	if( c != null)
		  				c.close();
		  			if(sqldb != null)
		  				sqldb.close();
		  			if(db != null)
		  				db.close(); 
		    
		    }
		   
    return air_id;
	}
	}
	

	/**
	 * Type 0 rows fill all three fields and type 3 rows fill roadText and descriptionText; types 1
	 * and 2 leave all three null.
	 */
	public class ViewHolder {
		public TextView roadText;
		public ImageView routeByImageView;
		public TextView descriptionText;
	}

	@Override
	public void onClick(View v) {
		// The photo and notes buttons are told apart by their view tags, not their ids.
		final String clickedOn = v.getTag().toString();
		
		if (clickedOn.equals("photo")) {
			if (CarFinderHome.sThumbnail != null) {
				
				
				mView  = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_pic, null);
				
				((ImageView)mView.findViewById(R.id.ImageView01)).setImageBitmap(CarFinderHome.sThumbnail);
				showDialog(0);
			} else {
				Toast.makeText(getApplicationContext(), "No Pic", Toast.LENGTH_SHORT).show();
			}
		} else if (clickedOn.equals("notes")) {
			// Copied here because dialog 1 reads mNotes when it is built.
			mNotes = CarFinderHome.sNotes;
			
			if (mNotes != null) {
				showDialog(1);
			} else {
				Toast.makeText(getApplicationContext(), "No Notes", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/*
	 * Facebook integration
	 */
	public void init(Activity activity, String[] permissions, String latLong) {

		// Saves the session when authorization succeeds and clears it on logout.
		SessionListener sessionListener = new SessionListener();
		SessionEvents.addAuthListener(sessionListener);
		
		// A valid session posts straight away; otherwise posting waits for
		// LoginDialogListener.onComplete.
		if (!mFacebook.isSessionValid()) {

			mFacebook.authorize(
					activity,
					permissions, new LoginDialogListener(latLong));
		} else {
			
			postmessage(latLong);
		}
	}
	
	/**
	 * Keeps SessionStore in step with the login state; the fail and logout-begin events do
	 * nothing.
	 */
	private class SessionListener implements SessionEvents.AuthListener,
			SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			SessionStore
			.save(mFacebook, getApplicationContext());
			}

		@Override
		public void onAuthFail(String error) {

		}

		@Override
		public void onLogoutBegin() {

		}

		@Override
		public void onLogoutFinish() {
		
			SessionStore
			.clear(getApplicationContext());
		
		}
	}
	/**
	 * Holds the coordinates from the share menu so they can be posted once login completes.
	 */
	private final class LoginDialogListener implements
		Facebook.DialogListener {
		
		String latLong = "";
		
		public LoginDialogListener(String latLong){
			this.latLong = latLong;
		}
		
	public void onComplete(Bundle values) {

		// Notifies the registered auth listeners, including SessionListener, which saves the
		// session, before posting.
		SessionEvents.onLoginSuccess();
		postmessage(latLong);
	}

	@Override
	public void onFacebookError(FacebookError error) {

		// Login failures, errors and cancels are all reported through onLoginError.
		SessionEvents.onLoginError(error.getMessage());
	}

	@Override
	public void onError(DialogError error) {

		SessionEvents.onLoginError(error.getMessage());
	}

	@Override
	public void onCancel() {

		SessionEvents.onLoginError("Action Canceled");
	}
}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Passes activity results to the Facebook object so an authorize call started by init can
		// finish.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Registered when sharing starts; both callbacks do nothing.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {
		public void onAuthSucceed() {
		 	
		}

		public void onAuthFail(String error) {

		}
	}
	
	/**
	 * Builds the attachment JSON by joining strings, with a map link ending in q= plus the
	 * coordinates, then opens the stream.publish dialog. For example, "40.1,-73.5" gives a caption
	 * ending "located at 40.1,-73.5".
	 */
	void postmessage(String latLong){
		   Bundle parameters = new Bundle();
		   
		   String link = "http://maps.google.com/maps?q="+latLong;
		   String data = String.format("Car %s located at "+latLong, Helper.getInstance(getApplicationContext()).getSelectedDevice(3));
		   	parameters.putString(
		   			   "attachment",
		   			   "{\"name\":\"Dude, here's my car\"," +
		   			   "\"href\":\""+link+"\"," +
						"\"caption\":\""+data+"\"," +
								"\"description\":\"Sent from my Viper SmartStart GPS\"}");
		   	
		   
		   mFacebook.dialog(getParent(), "stream.publish",
		   	parameters,
		   	new Facebook.DialogListener() {

				@Override
				public void onFacebookError(FacebookError e) {
					
					Toast.makeText(getApplicationContext(), "There was an error while tryoing to post message to Facebook. Please try again later", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onError(DialogError e) {
					Toast.makeText(getApplicationContext(), "There was an error while tryoing to post message to Facebook. Please try again later", Toast.LENGTH_LONG).show();
				}

		   		public void onComplete(Bundle values) {
		   			// The success toast appears only when the response carries a post_id.
		   			final String postId = values.getString("post_id");
		   			if (postId != null) {
		   				
		   				Toast.makeText(getApplicationContext(), "Message Posted Sucessfully", Toast.LENGTH_LONG).show();
		   			}
		   	}

		   		// Cancelling the post dialog shows nothing.
		   		public void onCancel() {
		   			
		   			}

		});
	}

}
