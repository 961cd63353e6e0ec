/*
 * Collects a guest's first name, last name and e-mail, checks them, derives an eight-character id
 * from the last name, and stores the member with type "Guest". The image button and an Enter
 * key-down both lead into validateUserDetail, which reports each outcome through a numbered
 * managed dialog. A successful insert into motorclubtable also writes isRegistered and airID to
 * the "MotorClubRegistered" preferences, which the account screen later reads to find this row.
 */
package com.norlera.android.lafontaine.motorclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.Html;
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

public class GuestRegistraion extends Activity implements View.OnClickListener 
{
	/**
	 * Bound as the membertype column of every row this screen inserts.
	 */
	private static final String MEMBER_TYPE = "Guest";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_registration);
		ImageView button = (ImageView) this.findViewById(R.id.Button01);
		button.setOnClickListener(this);
		
		//Setting text
		TextView text = (TextView) this.findViewById(R.id.TextView01);
		text.setText("Guest Membership Sign-Up");
		text = (TextView) this.findViewById(R.id.TextView02);
		text.setText(Html.fromHtml(getResources().getString(R.string.MotorClub_GuestRegistration)));	
	}
	
	/**
	 * Builds dialogs for ids 0 (missing fields), 1 (success, then the club menu), 3 (insert
	 * failed) and 4 (bad e-mail), and returns null for any other id. Android calls this once per
	 * id and reuses the result. Each builder takes getParent(), the activity this one is embedded
	 * in, as its context.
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
    		dialog = new AlertDialog.Builder(getParent())
	    		.setMessage("Registration Complete")
			    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) 
			        {
			        	//take user back to menu
			        	MoreTab.replaceActivity("motorClubMenu", GuestRegistraion.this, MotorClubMenu.class, true);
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
    	case 4:
    		dialog = new AlertDialog.Builder(getParent())
    			.setMessage("Please Enter Valid E-mail ID")
    			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) 
    				{}
    			})
    			.create();
    		break;
    	}
    	return dialog;
    }
	
	public boolean dispatchKeyEvent(KeyEvent event) 
	{        	
		// Reacts to every Enter key-down, auto-repeats included. The event is still passed to
		// super, so the focused view receives it too.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (event.getKeyCode()) 
			{
				case KeyEvent.KEYCODE_ENTER:
					validateUserDetail();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or throws, because any exception is
	 * swallowed and result keeps its initial value.
	 */
	public long insertUserDetails(String firstName, String lastName, String emailId, String airId)
	{
		long result = -1;
		Databaseconstants database = new Databaseconstants(this.getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase inst = database.getWritableDatabase();
		
		// SQLite fills membersince itself: strftime with no time value formats the current moment
		// as year-month-day.
		String sqlStatement ="insert into motorclubtable(firstname,lastname,email,membertype,membersince,air_id) " +
		               		"VALUES (?,?,?,?,strftime('%Y-%m-%d'),?)";
		SQLiteStatement sqlStmt = inst.compileStatement(sqlStatement);
		try
		{
		sqlStmt.bindString(1, firstName);
		sqlStmt.bindString(2, lastName);
		sqlStmt.bindString(3, emailId);
		sqlStmt.bindString(4, MEMBER_TYPE);
		sqlStmt.bindString(5, airId);
		result = sqlStmt.executeInsert();
		}catch(Exception e){}
		database.close();
		inst.close();
		
		return result;
	}
	
	private void validateUserDetail()
	{
		long registration;		
		EditText editText = (EditText) this.findViewById(R.id.EditText01);
		String firstName = editText.getText().toString();
		
		editText = (EditText) this.findViewById(R.id.EditText02);
		String lastName = editText.getText().toString();
		
		editText = (EditText) this.findViewById(R.id.EditText03);
		String emailId = editText.getText().toString();
		
		// All three fields must be non-empty; whitespace-only input still passes this check.
		if((!firstName.equalsIgnoreCase("")) && (!lastName.equalsIgnoreCase("")) && (!emailId.equalsIgnoreCase(""))) 
		{
			Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        	Matcher m = p.matcher(emailId);
        	boolean matchFound = m.matches();
        	
        	if (matchFound)
			{
        		// The result is always eight characters: "Abcdefg" becomes "Abcd0001", "Abc"
        		// becomes "Abc00001" and "A" becomes "A0000001". An empty last name is stopped by
        		// the check above, so one of the branches always sets airId.
        		int len = lastName.length();
        		String airId = null;
        		
        		// Air ID: first four letters of the last name (zero-padded if shorter) plus a serial
        		if (len >= 4)
	        	{
	        		airId = lastName.substring(0, 4).concat("0001");
	        	}
	        	else if(len == 3)
	        	{
	        		airId = lastName.concat("00001");
	        	}
	        	else if(len == 2)
	        	{
	        		airId  = lastName.concat("000001");
	        	}
	        	else if(len == 1)
	        	{
	        		airId = lastName.concat("0000001");
	        	}

        		registration = insertUserDetails(firstName, lastName,emailId,airId);
			
				// Preferences change only when the insert returned a row id; a failed insert
				// leaves them untouched and shows dialog 3.
				if(registration > -1)
				{
					//Set shared Preference
					SharedPreferences settings = getSharedPreferences("MotorClubRegistered",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isRegistered", true);
					editor.putString("airID", airId);
					// commit() writes synchronously, so the values are saved before the success
					// dialog can move the user on.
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
        		showDialog(4);
        	}
		} 
		else 
		{
			showDialog(0);
		}
					
	}
		
	public void onClick(View v) 
	{
		validateUserDetail();		
	}

}
