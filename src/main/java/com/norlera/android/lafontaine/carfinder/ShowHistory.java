/*
 * Lists saved parking records from the car_finder table, with buttons on each row to view the
 * stored image, read the notes or delete the record, and a menu option to clear everything.
 * onCreate loads rows into mCarHistory, filtered by air_id and with the highest parking_id first;
 * the inner adapter renders that list. Row clicks store state in fields (mView, mNotes,
 * sToBeDeleted) and then call showDialog with ids 0 to 3. onCreateDialog builds each dialog,
 * onPrepareDialog updates it before later showings, and deletions send a "historyReload"
 * broadcast.
 */
package com.norlera.android.lafontaine.carfinder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.HomeTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.modelclass.CarFinder;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;
import com.norlera.android.lafontaine.utils.ServerCommunication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ShowHistory extends ListActivity{

	/**
	 * Rows in display order; adapter positions and sToBeDeleted index straight into this list.
	 */
	private ArrayList<CarFinder>mCarHistory ;
	/**
	 * Picture layout, inflated on the first image tap and reused; dialog 0 shows it.
	 */
	private View mView;
	/**
	 * Notes text for dialog 1, set just before showDialog(1) is called.
	 */
	private String mNotes;
	private CustomBaseAdapter mCustomAdapter;
	/**
	 * Decoded image of the last tapped row; when it is null, dialog 0 is not shown.
	 */
	private Bitmap mBitmapimage = null;
	/**
	 * Position picked by a row's delete button and read when the user confirms dialog 2.
	 */
	private static int sToBeDeleted;
	
	/**
	 * The activity caches dialogs after onCreateDialog, so this runs before each showing to swap
	 * in the current picture view or notes text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id)
		{
			case 0:
				if(mView!=null)
					((AlertDialog)dialog).setView(mView);
				break;
			case 1:
				if(mNotes != null)
					((TextView)((AlertDialog)dialog).findViewById(R.id.TextView01)).setText(mNotes);
			default:
				break;
				
		}
	}
	
	/**
	 * Ids: 0 shows the picture, 1 the notes, 2 confirms deleting one row and 3 confirms deleting
	 * all rows; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		AlertDialog dialog = null;
		switch(id)
		{
			case 0:
				// Builders use getParent() as their context, so this screen runs inside a parent
				// activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setMessage("Pic")
				.setView(mView)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(id);
					}
				});
				dialog = builder.create();	
			break;
			case 1:
				View customDialogue =  
					LayoutInflater.from(getApplicationContext()).inflate(R.layout.notes_dialog, null);
				TextView message = (TextView)customDialogue.findViewById(R.id.TextView01);
				Button okButton = (Button)customDialogue.findViewById(R.id.Button01);
				
				message.setText(mNotes);
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismissDialog(id);
					}
				});
				dialog = new  
					AlertDialog.Builder(getParent()).setView(customDialogue).create();
			break;
			case 2:
				dialog = new AlertDialog.Builder(getParent())
								.setMessage("Delete this item?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									// The row is matched by its date string, so every table row
									// with that date is deleted, but only the one list entry is
									// removed.
									Databaseconstants db =  new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
									SQLiteDatabase sqldb = db.getWritableDatabase();
									String sqlStatement =  "DELETE FROM car_finder WHERE date='" + 
																			mCarHistory.get(sToBeDeleted).mDate + "'";
									CarFinderHome.sThumbnail = null;
									CarFinderHome.sNotes = null;
									try{
										// If execSQL throws, the exception is ignored and the list
										// entry is still removed below.
										sqldb.execSQL(sqlStatement);
									}catch (SQLException e) {
									}
									sqldb.close();
									db.close();
									mCarHistory.remove(sToBeDeleted);
									mCustomAdapter.notifyDataSetChanged();
									// Tells broadcast receivers that the history changed.
									sendBroadCastToLoadData(true);
									dismissDialog(id);
									}
								})
								.setNegativeButton("No", null)
								.create();
			break;
			case 3:
				dialog = new AlertDialog.Builder(getParent())
				.setMessage("Delete All items?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With zero rows, onCreate never creates mCustomAdapter, so this check
						// also keeps the adapter call below from running.
						if(mCarHistory.size()>0)
						{
							Databaseconstants database = 
								new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
							SQLiteDatabase db = database.getWritableDatabase();
							String sqlStatement =  "";
							if(ServerCommunication.isActive()){
								// Uses the same air_id filter as the load query in onCreate, so it
								// targets the set of rows this screen shows.
								sqlStatement =  "DELETE FROM car_finder WHERE air_id='" + selectdata() +"'";
							}else {
								sqlStatement =  "DELETE FROM car_finder WHERE air_id IS NULL";
							}
							try{
								db.execSQL(sqlStatement);
								// The list is cleared and the saved latitude and longitude are
								// reset only when the delete succeeds; the broadcast is sent
								// either way.
								mCarHistory.clear();
								mCustomAdapter.notifyDataSetInvalidated();
								CarFinderHome.sLatitude = null;
								CarFinderHome.sLongitude = null;
							}catch (SQLException e) {
							}
							sendBroadCastToLoadData(true);
							db.close();
							database.close();
						}
					}
				})
				.setNegativeButton("No", null)
				.create();	
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Sends an intent with action "historyReload" and the boolean extra "isSet"; every caller here
	 * passes true.
	 */
	private void sendBroadCastToLoadData(boolean isSet)
	{
		Intent intent  = new Intent();
		intent.putExtra("isSet", isSet);
		intent.setAction("historyReload");
		sendBroadcast(intent);
	}
	
	/**
	 * Returns null when there is no session id, the session id is empty or the user is not
	 * registered; otherwise it returns an air_id from cars for the saved loginid where Flag is
	 * 'true', or null if no row matches.
	 */
	private String selectdata()	{
		String airId=null;
		{
			if(HomeTab.sessionid==null || HomeTab.sessionid.equalsIgnoreCase("")||HomeTab.isregistered==false)
			{
			}
			else{
			SharedPreferences credentials = 
				this.getSharedPreferences("credentials", Context.MODE_PRIVATE);
			// "loginid" is used as the login when no value is saved.
			String username =  credentials.getString("loginid","loginid");
			Databaseconstants database=new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
			String  select= "select air_id from cars where login=? AND Flag='true'";
			SQLiteDatabase db = database.getReadableDatabase();
			Cursor cursor = db.rawQuery(select, new String[] { username }); 
			int idAirId=cursor.getColumnIndexOrThrow("air_id");
			// Each pass overwrites airId, so the last row in cursor order wins.
			if(cursor.moveToFirst())
			{
				do
				{
					try{
					airId=cursor.getString(idAirId);
					}
					catch (Exception e){
				
					}	
				}while(cursor.moveToNext());
			}
			cursor.close();
			db.close();
			database.close();
			}
		}
		return airId;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one item is added; onOptionsItemSelected opens dialog 3 for any item.
		menu.add("Clear").setIcon(R.drawable.clear);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showDialog(3);
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_history);
		((AppHeader)findViewById(R.id.AppHeader)).setHeaderText("History");
		mCarHistory = new ArrayList<CarFinder>();
		Databaseconstants database = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase db = database.getReadableDatabase();
		String query = "";
		if(ServerCommunication.isActive()){
			query =  "SELECT * FROM car_finder WHERE air_id='" + selectdata() +"' ORDER BY parking_id DESC";				
		}else {
			query =  "SELECT * FROM car_finder WHERE air_id IS NULL " + " ORDER BY parking_id DESC";
		}
		Cursor cursor = null;
		try{
		// If reading fails partway, the exception is dropped and the rows read so far stay in the
		// list.
		cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst())
		{
			// Column indexes are looked up once, before the loop over rows.
			int idDate				=	cursor.getColumnIndexOrThrow("date");
			int idAddress1			=	cursor.getColumnIndexOrThrow("address_line1");
			int idAddress2			=	cursor.getColumnIndexOrThrow("address_line2");
			int idAddress3			=	cursor.getColumnIndexOrThrow("address_line3");
			int idNotes				=	cursor.getColumnIndexOrThrow("notes");
			do
			{
				CarFinder item = new CarFinder();
				item.mAddressLine1 = cursor.getString(idAddress1);
				item.mAddressLine2 = cursor.getString(idAddress2);
				item.mAddressLine3 = cursor.getString(idAddress3);
				item.mDate = cursor.getString(idDate);
				item.mNotes = cursor.getString(idNotes);
				mCarHistory.add(item);
			}while(cursor.moveToNext());
		}
		}catch(Exception e){
			
		}
		
		if(cursor != null)
			cursor.close();
		db.close();
		database.close();
		// The adapter is set only when rows exist, so an empty history leaves the list without an
		// adapter.
		if(mCarHistory.size()>0)
		{
			mCustomAdapter = new CustomBaseAdapter();
			setListAdapter(mCustomAdapter);
		}
		
	}
	

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the group exists, Back goes to MoreActivityGroup so navigation stays inside it;
		// returning true consumes the key.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK	&&	MoreActivityGroup.moreActivityGroup !=null)
		{
			MoreActivityGroup.moreActivityGroup.back();
			return true;
		}
	return super.onKeyDown(keyCode, event);
	}
	
	public class CustomBaseAdapter extends BaseAdapter
	{
		/**
		 * The stored date is parsed with the pattern that has seconds and shown with the one
		 * without, so the displayed text drops the seconds field.
		 */
		SimpleDateFormat formatterToBeDisplayed = new SimpleDateFormat("dd/MMM/yy - hh:mm a");
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yy - hh:mm:ss a");

		@Override
		public int getCount() {
			return mCarHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return mCarHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; rows have no other key here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CustomHolder customHolder;
			// Holder pattern: the layout is inflated and its views are looked up once, then the
			// holder kept in the tag is reused when the view is recycled.
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.show_history_list_content, null);
				customHolder = new CustomHolder();
				customHolder.addressLine1 = (TextView) convertView.findViewById(R.id.TextView02);
				customHolder.addressLine2 = (TextView) convertView.findViewById(R.id.TextView03);
				customHolder.dateText =	(TextView) convertView.findViewById(R.id.TextView01);
				customHolder.picture = (ImageView) convertView.findViewById(R.id.Button01);
				customHolder.notes = (ImageView) convertView.findViewById(R.id.Button02);
				customHolder.deleteButton = (ImageView) convertView.findViewById(R.id.ImageButton01);
				convertView.setTag(customHolder);
			}
			else {
				customHolder =  (CustomHolder) convertView.getTag();
			}
			
			customHolder.addressLine1.setText(mCarHistory.get(position).mAddressLine1);
			customHolder.addressLine2.setText(mCarHistory.get(position).mAddressLine2);
			try {
				// On a ParseException the date view keeps whatever text the recycled view had.
				customHolder.dateText.setText(formatterToBeDisplayed.format(formatter.parse(mCarHistory.get(position).mDate)));
			} catch (ParseException e) {
			
			}
			// Listeners are set again on every call because a recycled view can move to a new
			// position; each listener captures the current position.
			customHolder.picture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Databaseconstants db = 
						new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
					SQLiteDatabase sqldb = db.getReadableDatabase();
					// Reads the image of the first row whose date matches this row.
					String query = "SELECT image FROM car_finder where date = '" + 
																mCarHistory.get(position).mDate + "'";
					Cursor cursor = null;
					try
					{
						cursor = sqldb.rawQuery(query, null);
						if(cursor.moveToFirst())
						{
							int idImage		=	cursor.getColumnIndexOrThrow("image");
							try
							{
								byte[] image = cursor.getBlob(idImage);
								if(image!=null)
								{
									if(mView == null)
									{
										LayoutInflater layoutInflator = LayoutInflater.from(getApplicationContext());
										mView = layoutInflator.inflate(R.layout.view_pic, null);
									}
									// decodeByteArray returns null for bytes it cannot decode,
									// which also stops the dialog from being shown.
									mBitmapimage =	BitmapFactory.decodeByteArray(image, 0, image.length);
									((ImageView)mView.findViewById(R.id.ImageView01)).setImageBitmap(mBitmapimage);
								}else {
									Toast.makeText(getApplicationContext(), "No Pic", Toast.LENGTH_SHORT).show();
									mBitmapimage = null;
								}
							} catch (Exception  e)
							{
								mBitmapimage = null;
								}
						}else {
							Toast.makeText(getApplicationContext(), "No Pic", Toast.LENGTH_SHORT).show();
							mBitmapimage = null;
						}
					}catch (SQLException e) {	
					}
					if(cursor != null)
						cursor.close();
					sqldb.close();
					db.close();
					if(mBitmapimage != null)
						showDialog(0);
				}
			});
			
			customHolder.notes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Rows with null notes show a toast instead of the dialog.
					if(mCarHistory.get(position).mNotes != null){
						mNotes = mCarHistory.get(position).mNotes;
						showDialog(1);
					}else {
						Toast.makeText(getApplicationContext(), "No notes", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			final CustomHolder holder = customHolder;
			customHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.addressLine1.setText(mCarHistory.get(position).mAddressLine1);
					// The position is stored in a field because dialog 2 has no arguments; its Yes
					// handler reads this field.
					sToBeDeleted = position;
					showDialog(2);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Caches the views of one row so getView does not have to look them up again.
	 */
	private class CustomHolder
	{
		TextView addressLine1;
		TextView addressLine2;
		TextView dateText;
		ImageView picture;
		ImageView notes;
		ImageView deleteButton;
	}
	
}
