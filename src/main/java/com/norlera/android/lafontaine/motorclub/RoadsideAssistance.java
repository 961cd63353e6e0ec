/*
 * Roadside assistance screen with two buttons: "yes" opens the hotline screen through MoreTab, and
 * "emergency" shows a confirmation dialog before offering to dial 911. The activity also serves as
 * that dialog's negative-button listener, which only dismisses it.
 */
package com.norlera.android.lafontaine.motorclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norlera.android.lafontaine.MoreTab;
import com.norlera.android.lafontaine.R;

public class RoadsideAssistance extends Activity implements View.OnClickListener, DialogInterface.OnClickListener 
{
	
	static final int MOTOTCLUB_ROADSIDE_HOTLINE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadside_assistance);
		ImageView button = (ImageView) this.findViewById(R.id.Button01);
		button.setOnClickListener(this);
		button = (ImageView) this.findViewById(R.id.Button02);
		button.setOnClickListener(this);
	}

	public void onClick(View v) 
	{
		String clickedOn = v.getTag().toString();

		if(clickedOn.equals("yes"))
		{
			MoreTab.replaceActivity("roadsideAssistanceHotline", this, roadsideAssistanceHotline.class, true);
		}
		else if(clickedOn.equals("emergency"))
		{
			showDialog(0);
		}


	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case 0:
			{
				dialog = new AlertDialog.Builder(getParent())
							.setMessage("Are you sure you want to call 911?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// ACTION_DIAL opens the phone dialer with the number
											// filled in. The user still has to place the call, so
											// no call permission is needed.
											Intent i = new Intent(
													Intent.ACTION_DIAL,
													Uri.parse("tel:911"));
											RoadsideAssistance.this
													.startActivity(i);
										}
									}).setNegativeButton("No", this).create();
			}
			break;
			// Other ids fall back to Activity's own handling.
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Used for the No button. dismiss() closes the dialog, which stays cached for the next
	 * showDialog(0).
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

}
