/*
 * Shows the registered member's account details and lets the member cancel the plan. onCreate
 * reads the airID saved in the "MotorClubRegistered" preferences, queries motorclubtable for that
 * id, and fills the last name, id, member type and join date into the layout. The change-plan
 * button asks for confirmation. Confirming deletes the stored membership, clears the preferences
 * and returns to the club's entry screen, while the back button only steps back.
 */
package com.norlera.android.lafontaine.motorclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlera.android.lafontaine.MoreTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;

public class MotorClubAccount extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motorclub_account);
		// Back Button
		ImageView backButton = (ImageView) this.findViewById(R.id.ImageView02);
		backButton.setOnClickListener(this);
		
		SharedPreferences preference = this.getSharedPreferences("MotorClubRegistered",Context.MODE_PRIVATE);
		// This is null when no registration is saved. String.valueOf below then binds the text
		// "null", so the query finds a row only if one stores that text.
		String airId = preference.getString("airID", null);
		
		//Initializing database
		Databaseconstants driver = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
		String getUserInfo="select lastname , membertype,membersince from motorclubtable where air_id = ?";
		SQLiteDatabase db = driver.getReadableDatabase();
		Cursor cursor = db.rawQuery(getUserInfo, new String[] { String.valueOf(airId) });
		
		int idLastname = cursor.getColumnIndex("lastname");
		int idType = cursor.getColumnIndex("membertype");
		int idSince = cursor.getColumnIndex("membersince");
		
		String lastname, type, since;
		// Only the first matching row is shown; with no match, the text views keep whatever the
		// layout gives them.
		if(cursor.moveToNext())
		{
			lastname = cursor.getString(idLastname);
			type = cursor.getString(idType);
			since = cursor.getString(idSince);
			
			TextView text = (TextView) this.findViewById(R.id.TextView01);
			text.setText(lastname);
			text = (TextView) this.findViewById(R.id.TextView02);
			text.setText(airId);
			text = (TextView) this.findViewById(R.id.TextView06);
			text.setText(type);
			text = (TextView) this.findViewById(R.id.TextView08);
			text.setText(since);
		}
		
		// The cursor, database and helper are all released here in onCreate, before the
		// change-plan listener is attached.
		cursor.close();
		db.close();
		driver.close();
		
		// Change Plan button
		ImageView changePlan = (ImageView) this.findViewById(R.id.ImageView01);
		changePlan.setOnClickListener(this);
		
	}
	
	/**
	 * Only id 1, the cancel-plan confirmation, is built; other ids return null.
	 */
	protected Dialog onCreateDialog(int id) 
    {
    	AlertDialog dialog = null;
    	switch (id) 
    	{
    	
    	case 1:
    		dialog = new AlertDialog.Builder(getParent())
	    		.setMessage("Are you sure?")
			    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) 
			        {
			        	//Code to delete
			        	Databaseconstants database = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
						SQLiteDatabase inst = database.getWritableDatabase();
						
						// There is no WHERE clause, so every row of motorclubtable is removed,
						// guest and member rows alike, not only the current airID.
						String sqlStatement ="DELETE FROM motorclubtable";
						SQLiteStatement sqlStmt = inst.compileStatement(sqlStatement);
						try
						{
							sqlStmt.execute();
						}
						catch(SQLException e){}
						database.close();
						inst.close();
						
						//Set shared Preference
						SharedPreferences settings = getSharedPreferences("MotorClubRegistered",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("isRegistered", false);
						// Storing null for a key removes it, so later reads of airID get their
						// default; isRegistered is set to false rather than removed.
						editor.putString("airID", null);
						editor.commit();
						
						// Steps back first, then asks MoreTab to show MotorClubMain in place of
						// this screen under "motorClubMain".
						MoreActivityGroup.moreActivityGroup.back();
						MoreTab.replaceActivity("motorClubMain", MotorClubAccount.this, MotorClubMain.class, false);
			        }
			    }).setNeutralButton("No", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) 
			        {}
			    }).create();
	    	break; 
    	}
    	return dialog;
    }

	public void onClick(View v) 
	{
		// Tags come from the layout and are dereferenced without a null check, so every view given
		// this listener must carry one; unknown tags do nothing.
		String clickedOn = v.getTag().toString();
		
		if(clickedOn.equals("change_plan")) 
		{
			showDialog(1);
		} 
		else if(clickedOn.equals("back")) 
		{
			MoreActivityGroup.moreActivityGroup.back();
		}

		
	}

}
