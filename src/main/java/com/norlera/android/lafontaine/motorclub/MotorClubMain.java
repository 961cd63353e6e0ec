/*
 * Entry screen for the motor club, with three image buttons whose layout tags pick the next
 * screen: member registration, guest benefits, or the learn-more page. Each screen is opened
 * through MoreTab.replaceActivity.
 */
package com.norlera.android.lafontaine.motorclub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norlera.android.lafontaine.MoreTab;
import com.norlera.android.lafontaine.R;

public class MotorClubMain extends Activity implements View.OnClickListener 
{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motorclub_main);
        
        ImageView button = (ImageView) this.findViewById(R.id.Button01);
        button.setOnClickListener(this);
        button = (ImageView) this.findViewById(R.id.Button02);
        button.setOnClickListener(this);
        button = (ImageView) this.findViewById(R.id.Button03);
        button.setOnClickListener(this);
    }

	public void onClick(View v) 
	{
		// Any other tag leaves the screen as it is. Only the learn-more branch passes true as the
		// last argument to replaceActivity; the two registration paths pass false.
		String clickedOn = v.getTag().toString();
		
		if(clickedOn.equals("new_member")) 
		{
			MoreTab.replaceActivity("member_registration", this, MotorClubRegistration.class, false);
		} 
		else if(clickedOn.equals("guest_registration")) 
		{
			MoreTab.replaceActivity("guest_benefits", this, GuestBenefits.class, false);
		}
		else if(clickedOn.equals("learn_more")) 
		{
			MoreTab.replaceActivity("learn_more", this, MotorClubLearnMore.class, true);
		}
		
	}
}
