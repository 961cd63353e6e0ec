/*
 * Registers an existing member from an airID and last name, storing the member with type "Secure".
 * The register button and an Enter key-down both call registerUser, which validates the input,
 * inserts into motorclubtable and reports the outcome through numbered managed dialogs. On success
 * the airID is saved in the "MotorClubRegistered" preferences with isRegistered set, and the
 * success dialog's Ok leads to the club menu. The cancel button removes the view through MoreTab.
 */
package com.norlera.android.lafontaine.motorclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlera.android.lafontaine.MoreTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.constants.Databaseconstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MotorClubRegistration extends Activity implements View.OnClickListener 
{
	/**
	 * Eight letters or digits with an optional hyphen after the fourth: "AB12CD34" and "AB12-CD34"
	 * match, while "AB1-CD345" does not.
	 */
	private static final Pattern sPattern = Pattern.compile("[A-Z0-9a-z]{4}[-]?[A-Z0-9a-z]{4}");
    
	/**
	 * Bound as membertype for every row this screen inserts.
	 */
	private static final String MEMBER_TYPE = "Secure";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.motorclub_registration);
		
		//Setting text
		TextView text = (TextView) this.findViewById(R.id.TextView01);
		text.setText("Member Registration");
		text = (TextView) this.findViewById(R.id.TextView02);
		text.setText(R.string.MotorClub_MemberRegistration);
		text = (TextView) this.findViewById(R.id.TextView03);
		text.setText(R.string.MotorClub_MemberRegistration_Conditions);
		
		ImageView button = (ImageView) this.findViewById(R.id.Button01);
		button.setOnClickListener(this);
		
		button = (ImageView) this.findViewById(R.id.Button02);
		button.setOnClickListener(this);	
	}
	
	/**
	 * Ids 0 (missing fields), 1 (success), 2 (bad airID) and 3 (insert failed) are built with
	 * getParent() as their context. Android creates each dialog once and reuses it on later
	 * showDialog calls.
	 */
	protected Dialog onCreateDialog(int id) 
    {
    	AlertDialog dialog = null;
    	switch (id) 
    	{
	    	case 0:
		    	dialog = new AlertDialog.Builder(getParent())
		    		.setMessage("Please provide all information")
				    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) 
				        {
				 
				        }
				    })
				    .create();
		    	break;
	    	
	    	case 1:
	    		// The success dialog cannot be cancelled with Back, so leaving it always goes
	    		// through Ok and on to MotorClubMenu.
	    		dialog = new AlertDialog.Builder(getParent())
	    			.setMessage("Registration Complete")
	    			.setCancelable(false)
				    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) 
				        {				 
				        	MoreTab.replaceActivity("motorClubMenu", MotorClubRegistration.this, MotorClubMenu.class, true);
				        }
				    })
				    .create();
	    		break;
	    		
	    	case 2:
	    		dialog = new AlertDialog.Builder(getParent())
	    			.setMessage("Invalid AirID")
				    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) 
				        {				 
				        }
				    })
				    .create();
	    		break;
	    	case 3:
	    		dialog = new AlertDialog.Builder(getParent())
		    		.setMessage("Registration Unsuccessful")
				    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) 
				        {
				 
				        }
				    })
				    .create();
	    		break;
    	}
    	return dialog;
     }
	
	/**
	 * Enter on key-down runs registration just like the button, once per press (a held key's
	 * repeats are skipped). The event is still passed on to super afterwards.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) 
	{        	
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
		{
			switch (event.getKeyCode()) 
			{
				case KeyEvent.KEYCODE_ENTER:
					registerUser();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void registerUser()
	{
		EditText airIdEdit = (EditText) this.findViewById(R.id.EditText04);
		EditText lastNameEdit = (EditText) this.findViewById(R.id.EditText02);
	
		String airId =  airIdEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		
		// Both fields must be non-empty before the pattern is tried; an empty field shows dialog 0
		// even when the other field is malformed.
		if((!airId.equalsIgnoreCase("")) && (!lastName.equalsIgnoreCase(""))) 
		{
			Matcher m = sPattern.matcher(airId);
        	boolean matchFound = m.matches();
        	if (matchFound)
			{
        		if(insertUserDetails(lastName, airId) > -1)
				{
					//Set shared Preference
					SharedPreferences settings = getSharedPreferences("MotorClubRegistered",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isRegistered", true);
					// The airID is saved exactly as typed, hyphen included. That is the same text
					// stored in air_id, so the account screen's lookup finds this row.
					editor.putString("airID", airId);
					editor.commit();
					showDialog(1);
				}
				else
				{
					showDialog(3);
				}
			}
        	else
        	{
        		showDialog(2);
        	}
		} 
		else 
		{
			showDialog(0);
		}
	}

	/**
	 * Returns the new row id, or -1. A null airID skips the database entirely, and an SQLException
	 * during binding or insert is swallowed, leaving -1.
	 */
	private long insertUserDetails(String lastname,String airId)
	{
		long result = -1;
		if (airId != null) 
		{
			Databaseconstants database = new Databaseconstants(this.getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
			SQLiteDatabase inst = database.getWritableDatabase();
			
			// firstname and email are not part of this insert; SQLite's strftime sets membersince
			// to the current date.
			String sqlStatement ="insert into motorclubtable(lastname,membertype,membersince,air_id) " +
		               		"VALUES (?,?,strftime('%Y-%m-%d'),?);";
			SQLiteStatement sqlStmt = inst.compileStatement(sqlStatement);
			try
			{
			sqlStmt.bindString(1, lastname);
			sqlStmt.bindString(2, MEMBER_TYPE);
			sqlStmt.bindString(3, airId);
			result = sqlStmt.executeInsert();
			}catch(SQLException e){}
			sqlStmt.close();
			database.close();
			inst.close();
		} 
		return result;
	}
	
	public void onClick(View v) 
	{
		// Only the "register" and "cancel" tags act. Every listening view needs a tag, because
		// getTag() is used without a null check.
		String clickedOn = v.getTag().toString();
		
		if(clickedOn.equals("register"))
		{
			registerUser();	
		}
		else if (clickedOn.equals("cancel"))
		{
			MoreTab.removeView();
		}
	}

}
