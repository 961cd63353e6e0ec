/*
 * Member menu that both registration flows go to after success, offering roadside assistance or
 * the member's account; both are opened through MoreTab.replaceActivity.
 */
package com.norlera.android.lafontaine.motorclub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norlera.android.lafontaine.MoreTab;
import com.norlera.android.lafontaine.R;

public class MotorClubMenu extends Activity implements View.OnClickListener 
{
	
	
	static final int MOTORCLUB_ROADSIDE_ASSISTANCE = 1;
	static final int MOTORCLUB_ACCOUNT = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motorclub_menu);
		ImageView button = (ImageView) this.findViewById(R.id.Button01);
		button.setOnClickListener(this);
		button = (ImageView) this.findViewById(R.id.Button03);
        button.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		// Both branches pass the same key, "roadSideAssistance", and differ only in the activity
		// class; other tags do nothing.
		String clickedOn = v.getTag().toString();

		if(clickedOn.equals("roadside_assistance"))
		{
			MoreTab.replaceActivity("roadSideAssistance", this, RoadsideAssistance.class, true);
		}
		else if(clickedOn.equals("my_account"))
		{
			MoreTab.replaceActivity("roadSideAssistance", this, MotorClubAccount.class, true);
		}

	}
}
