/*
 * Shows the roadside assistance screen with two hotline images, each placing a call to its own
 * number when tapped. On creation it looks up the registered user's member type in the motor club
 * table, keyed by the id saved in shared preferences, and disables the member hotline image for
 * guests.
 */
package com.norlera.android.lafontaine.motorclub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.constants.Databaseconstants;

public class roadsideAssistanceHotline extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadside_assistance_hotline);

		ImageView guestAssistance = (ImageView) findViewById(R.id.ImageView01);
		guestAssistance.setOnClickListener(this);

		ImageView memeberHotline = (ImageView) findViewById(R.id.ImageView02);
		memeberHotline.setOnClickListener(this);

		// Disabling the view keeps it from delivering clicks, so guests can only reach the guest
		// assistance line.
		if (isGuestMember()) {
			findViewById(R.id.ImageView02).setEnabled(false);
		}
	}

	/**
	 * Checks whether the registered motor club user is a guest member.
	 * 
	 * @return true for a guest member
	 */
	public Boolean isGuestMember() {
		Boolean isGuest = false;
		String airID = getSharedPreferences("MotorClubRegistered", Context.MODE_PRIVATE).getString("airID", null);
		Databaseconstants db = new Databaseconstants(getApplicationContext(), "db", null, Databaseconstants.DATABASE_VERSION);
		String getUserInfo = "select lastname , membertype,membersince from motorclubtable where air_id = ?";
		SQLiteDatabase sqlDb = db.getReadableDatabase();
		Cursor cursor = sqlDb.rawQuery(getUserInfo, new String[] { String.valueOf(airID) });
		int idType = cursor.getColumnIndex("membertype");
		// moveToNext is false when no row matches, which counts as not a guest; otherwise only the
		// first row's membertype decides, compared ignoring case, so "Guest" also counts.
		if (cursor.moveToNext() &&cursor.getString(idType).equalsIgnoreCase("guest")) {
				// Both branches close the cursor, the database and the helper before returning, so
				// nothing stays open between calls.
				cursor.close();
				sqlDb.close();
				db.close();
				isGuest = true;
		    }
			else
			{
				cursor.close();
				sqlDb.close();
				db.close();
				isGuest = false;
			}
		return isGuest;
	}

	// Dials the hotline matching the tag of the clicked view
	@Override
	public void onClick(View v) {

		// Tags come from the layout; a tag other than the two below leaves the click without
		// effect.
		String clickedOn = v.getTag().toString();
		
		if (clickedOn.equals("guest_assistance")) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:2025550101")));
		}
		else if (clickedOn.equals("member_hotline")) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:2025550102")));
		}
	}
}
