/*
 * Shows the motor club's HTML description with three buttons, routed by their layout tags. They
 * lead to member registration, to guest benefits (and from there to guest sign-up), or back
 * through MoreActivityGroup for "may_be_later".
 */
package com.norlera.android.lafontaine.motorclub;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlera.android.lafontaine.MoreTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;

public class MotorClubLearnMore extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_more);
		
		//Setting text/html string
		TextView text = (TextView) this.findViewById(R.id.TextView01);
		// Html.fromHtml turns the markup in the string resource into styled text before it is
		// shown.
		text.setText(Html.fromHtml(getResources().getString(R.string.MotorClub_LearnMore)));
		
		text = (TextView) this.findViewById(R.id.TextView02);
		text.setText("About SmartStart Motor Club");
		
		ImageView button = (ImageView) this.findViewById(R.id.Button01);
		button.setOnClickListener(this);
		
		button = (ImageView) this.findViewById(R.id.Button03);
		button.setOnClickListener(this);
		
		button = (ImageView) this.findViewById(R.id.Button02);
		button.setOnClickListener(this);
		
	}

	public void onClick(View v) 
	{
		// Tags not listed below are ignored. A view without a tag would fail here, so each of the
		// three buttons needs one in the layout.
		String clickedOn = v.getTag().toString();
		
		if(clickedOn.equals("member_registration")) 
		{
			MoreTab.replaceActivity("member_registration", this, MotorClubRegistration.class, false);
		} 
		else if(clickedOn.equals("guest_registraion")) 
		{
			MoreTab.replaceActivity("guest_benefits", this, GuestBenefits.class, false);
		}
		else if(clickedOn.equals("may_be_later")) 
		{
			MoreActivityGroup.moreActivityGroup.back();
		}
		
	}


}
