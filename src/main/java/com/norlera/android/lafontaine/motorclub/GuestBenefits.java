/*
 * Shows the guest membership benefits screen: a fixed heading, HTML-formatted body text from a
 * string resource, and two image buttons whose layout tags decide the action. "cancel" asks
 * MoreTab to remove the current view, and "next" moves on to the guest registration screen under
 * the key "guest_reg".
 */
package com.norlera.android.lafontaine.motorclub;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlera.android.lafontaine.MoreTab;
import com.norlera.android.lafontaine.R;

public class GuestBenefits extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because a window feature can no longer be requested
		// once the content is set.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guest_benefits);
		
		ImageView button = (ImageView) this.findViewById(R.id.Button01);
		button.setOnClickListener(this);
		button = (ImageView) this.findViewById(R.id.Button02);
		button.setOnClickListener(this);
		
		//Setting text/html string
		TextView text = (TextView) this.findViewById(R.id.TextView01);
		text.setText("Guest Membership");
		text = (TextView) this.findViewById(R.id.TextView02);
		text.setText(Html.fromHtml(getResources().getString(R.string.MotorClub_GuestBenefits)));		
	}

	@Override
	public void onClick(View v) 
	{
		String clickedOn = v.getTag().toString();
		
		if(clickedOn.equals("cancel")) 
		{
			MoreTab.removeView();
		} else if(clickedOn.equals("next")) 
		{
			MoreTab.replaceActivity("guest_reg", this, GuestRegistraion.class, false);
		}
	}

}
