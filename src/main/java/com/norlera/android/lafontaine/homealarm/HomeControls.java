/*
 * Shows the home alarm buttons and talks to the alarm server for them, as one shared
 * RelativeLayout built by getInstance. InitializeViews fetches a session token with request 0 when
 * none is held and the arming states with request 1. updateUI then enables the buttons that the
 * first ArmingState allows and sets the status icon. This refresh runs at construction when
 * "keepMeLoggedIn" is set and on each "homeAlarmLogin" broadcast. An arm or disarm click builds a
 * send and a verify request string, which SendCommand posts in that order before reloading the
 * states. sSessionToken is written both by HomeControlLogin and here, and armingStateList is
 * shared by the tasks and the click handler; a translucent overlay covers the buttons while a task
 * runs.
 */
package com.norlera.android.lafontaine.homealarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.RootTab;
import com.norlera.android.lafontaine.TabHost;
import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.modelclass.ArmingState;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.ServerCommunication;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The singleton class that does the UI initialization, and defines the behavior 
 * for the buttons.
 *
 */
public class HomeControls extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Codes sent as DesiredArmingState and matched against validArmingStates in updateUI.
	 */
	private static final int ARMED_AWAY = 3;

	private static final int ARMED_STAY = 2;

	private static final int DISAARMED = 1;

	private static final String sHaiku = "In the haiku zone. Writing like kabuki queens. Black shirts in the bar.";

	private View rootControl;

	private ProgressBar pb;
	
	private Button armAway;
	
	private Button armStay;
	
	private Button disArm;
	
	private Button refresh;
	
	/**
	 * Null means no login yet, and onClick then shows root dialog 0 instead of sending anything.
	 */
	public static String sSessionToken = null;

	/** The password of the last login from HomeControlLogin; the preferences keep it only when the user asks to be remembered. */
	public static String sPassword = null;

	/**
	 * Only element 0 is read, for the valid states, the status icon index and the customer id.
	 */
	public static ArrayList<ArmingState> armingStateList;

	private View transparentPanel;

	private RelativeLayout statusLayout;

	private Activity mActivity;

	private TextView mArmStatus;

	/**
	 * Set by HomeAlarm: true when the screen pauses, false when it resumes.
	 */
	public boolean resetFlag;

	
	public static HomeControls sGlobalInstance = null;
	/**
	 * Lazily creates the single instance; the view keeps the context from the first call and
	 * ignores later arguments.
	 */
	public static HomeControls getInstance(Context appContext)
	{
		if(sGlobalInstance != null){
			return sGlobalInstance;
		}
		sGlobalInstance = new HomeControls(appContext, null);
		return sGlobalInstance;
	}
	
	private HomeControls(Context context, AttributeSet attrs)
	{
	
		super(context, attrs);

		// With attachToRoot true, inflate returns this layout itself, so rootControl is this view.
		rootControl = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.home_controls, this, true);


		armAway = (Button) findViewById(R.id.arm_away);

		armStay = (Button) findViewById(R.id.arm_stay);

		disArm = (Button) findViewById(R.id.disarm);

		refresh = (Button) findViewById(R.id.system_status);

		armAway.setOnClickListener(this);

		armStay.setOnClickListener(this);

		disArm.setOnClickListener(this);

		refresh.setOnClickListener(this);

		Button poweredBy = (Button) findViewById(R.id.powered_by);

		poweredBy.setOnClickListener(this);
		
		HomeAlarmLoginReceiver loginReceiver = new HomeAlarmLoginReceiver();
		// Refresh the controls once a login broadcast arrives
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("homeAlarmLogin");

		// Registered once, on the first context, for the singleton's lifetime; each login
		// broadcast triggers a full refresh.
		context.registerReceiver(loginReceiver, intentFilter);
	
		// Inflated once without a parent; toggleStatusLayout attaches and detaches it as each task
		// starts and ends.
		transparentPanel = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.transparent_root_panel, null);

		SharedPreferences homeControlPref = ViperApplication.sAppContext.getSharedPreferences("HomeControlCredentials", Context.MODE_PRIVATE);
		
		pb = (ProgressBar) transparentPanel.findViewById(R.id.ProgressBar01);
		
		
		
		// Refreshes at once only for a remembered login; otherwise the view waits for the login
		// broadcast.
		if (homeControlPref.getBoolean("keepMeLoggedIn", false))
		{
			new InitializeViews().execute();
		}

	}

	/**
	 * Must be set before the Powered By button is clicked, since onClick starts PoweredBy through
	 * this activity.
	 */
	public void setActivity(Activity activity)
	{
		mActivity = activity;
	}

	private void updateUI()
	{
		Button systemStatus = (Button) findViewById(R.id.system_status);

		// updateUI only enables buttons, and blockUI has already disabled them all, so any state
		// missing from the list leaves its button disabled. For validArmingStates [1, 3], Disarm
		// and Arm Away come back while Arm Stay stays off.
		if (HomeControls.armingStateList != null && !HomeControls.armingStateList.isEmpty())
		{
			for (Integer validState : HomeControls.armingStateList.get(0).validArmingStates)
			{
				switch (validState)
				{
				case ARMED_AWAY:
					toggleEnable(armAway, true);
					break;
				case ARMED_STAY:

					toggleEnable(armStay, true);
					break;

				case DISAARMED:
					toggleEnable(disArm, true);
					break;
				}
			}
			
			TypedArray icons = this.getResources().obtainTypedArray(R.array.system_status);
			
			// armingState serves as an index into the system_status drawable array, so state 2
			// shows item 2.
			systemStatus.setBackgroundDrawable(icons.getDrawable(armingStateList.get(0).armingState));
		}

		// Refresh is enabled even when no states loaded, so the user can retry after a failed
		// fetch.
		toggleEnable(refresh, true);
	}

	public class HomeAlarmLoginReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			new InitializeViews().execute();
		}
	}


	private class InitializeViews extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			blockUI();
			toggleStatusLayout(true, ViperApplication.sAppContext.getString(R.string.home_control_updatin_status));

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			try
			{
				// The login request is repeated only when no token is held; an empty token skips
				// the state fetch.
				if (HomeControls.sSessionToken == null)
				{

					HomeControls.sSessionToken = Parsing.getInstance().getSessionToken(
							ServerCommunication.getInstance(ViperApplication.sAppContext).getInputStream(0));
				}
				
				if (!TextUtils.isEmpty(HomeControls.sSessionToken))
				{
					
					String serverResponse =  ServerCommunication.getInstance(ViperApplication.sAppContext).getInputStream(1);
					
					HomeControls.armingStateList = Parsing.getInstance().getArmingStates(serverResponse);
				}

			}
			catch (JSONException e)
			{
				// Failures are only logged; armingStateList then keeps its previous value and
				// onPostExecute still redraws from it.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			toggleStatusLayout(false, null);

			updateUI();

			super.onPostExecute(result);
		}
	}

	private class SendCommand extends AsyncTask<String, Boolean, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			try
			{
				toggleStatusLayout(true, "Receiving Arm State");

				blockUI();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			super.onPreExecute();
		}
	
		@Override
		protected Boolean doInBackground(String... postHeader)
		{
			// The send result is published at once, so the user sees whether the command was
			// accepted before the verify step runs.
			Boolean result = sendCommand(postHeader[0]);
			
			publishProgress(result);
			
			// Verification and the state reload run only after an accepted send. The verify result
			// becomes the task's result, while the states are reloaded whatever it is.
			if (result)
			{
				result =  sendCommand(postHeader[1]);
				try
				{
					HomeControls.armingStateList = Parsing.getInstance().getArmingStates(
							ServerCommunication.getInstance(ViperApplication.sAppContext).getInputStream(1));
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Boolean... values)
		{
			if (values[0])
			{
				RootTab.sDialogMessage = "Arming command received.";
			}
			else
			{
				RootTab.sDialogMessage = "Sending Arm command failed.";
			}
			
			// Dialog 1 is requested from the root activity only when one is registered;
			// RootTab.sDialogMessage is set just before.
			if(AppUtils.sRootActivityContext != null){
				AppUtils.sRootActivityContext.showDialog(1);
			}
			
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{

			if (result)
			{
				RootTab.sDialogMessage = "Arming command received";
			}
			else
			{
				RootTab.sDialogMessage = "Error Sending command";
			}
			
			// The overlay is removed and the buttons are redrawn from the reloaded states; after a
			// rejected send the old states are used.
			toggleStatusLayout(false, null);
			
			if(AppUtils.sRootActivityContext != null){
				AppUtils.sRootActivityContext.showDialog(1);
			}
			
			updateUI();

			super.onPostExecute(result);
		}
	}

	
	
	/**
	 *Toggles the display of a translucent layout with a progress bar
	 * 
	 */
	private void toggleStatusLayout(boolean isVisible, String title)
	{
		if (isVisible)
		{
			// Looked up on each show. The panel is then removed and added again to rootControl,
			// since addView throws for a child that already has a parent and the child added last
			// is drawn on top.
			statusLayout = (RelativeLayout) transparentPanel.findViewById(R.id.RelativeLayout01);

			statusLayout.bringToFront();

			mArmStatus = (TextView) transparentPanel.findViewById(R.id.arm_status);

			mArmStatus.setText(title);

			((RelativeLayout) rootControl).removeView(transparentPanel);

			((RelativeLayout) rootControl).addView(transparentPanel);
			
			resumeProgressBarAnimation();
		}
		else
		{
			((ViewGroup) rootControl).removeView(transparentPanel);
		}
	}

	public void onClick(View v)
	{
		int viewId = v.getId();

		if (viewId == R.id.powered_by)
		{
			TabHost.HomeTapClicked = false;
			mActivity.startActivityForResult(new Intent(ViperApplication.sAppContext, PoweredBy.class), -1);
		}
		else
		{
			if (sSessionToken != null)
			{
				int customerId = getCustomerId();
				
				// customerId is -1 until arming states load, so command buttons do nothing then
				// while the status button still refreshes.
				if(customerId == -1 && viewId != R.id.system_status)
				{
					return;
				}
				
				String[] postHeader = new String[2];

				switch (viewId)
				{

				case R.id.arm_away:
					RootTab.sDialogTitle = "Arm Away Action";
					// Each button uses the same action pair and differs only in the desired state;
					// partition is always 1.
					postHeader[0] = getSendArmingCommandPostHeader("ThirdPartySendArmingCommand", customerId, ARMED_AWAY, getPartition());
					postHeader[1] = getSendArmingCommandPostHeader("ThirdPartyVerifyArmingCommand", customerId, ARMED_AWAY, getPartition());
					new SendCommand().execute(postHeader);
					break;
				case R.id.arm_stay:
					RootTab.sDialogTitle = "Arm Stay Action";
					postHeader[0] = getSendArmingCommandPostHeader("ThirdPartySendArmingCommand", customerId, ARMED_STAY, getPartition());
					postHeader[1] = getSendArmingCommandPostHeader("ThirdPartyVerifyArmingCommand", customerId, ARMED_STAY, getPartition());
					new SendCommand().execute(postHeader);
					break;
				case R.id.disarm:
					RootTab.sDialogTitle = "Disarm Action";
					postHeader[0] = getSendArmingCommandPostHeader("ThirdPartySendArmingCommand", customerId, DISAARMED, getPartition());
					postHeader[1] = getSendArmingCommandPostHeader("ThirdPartyVerifyArmingCommand", customerId, DISAARMED, getPartition());
					new SendCommand().execute(postHeader);
					break;
				case R.id.system_status:
					new InitializeViews().execute();
					break;

				}
			}
			else
			{
				AppUtils.sRootActivityContext.showDialog(0);
			}

		}
	}

	/**
	 * Returns the first ArmingState's customer id, or -1 when there is no token or no states.
	 */
	private int getCustomerId() throws NullPointerException
	{
		int customerId = -1;
		
		if(sSessionToken != null && armingStateList != null && !armingStateList.isEmpty())
		{
			customerId = armingStateList.get(0).customerId;
		}
			
		return customerId;
	}

	private int getPartition()
	{
		return 1;
	}

	private String getSendArmingCommandPostHeader(String action, int customerId, int desiredArmingState, int partition)
	{
		// For customer 42 arming away this yields
		// Action=ThirdPartySendArmingCommand&SessionToken=<token>&ApplicationBuildNumber=1&Haiku=<sHaiku>&CustomerId=42&DesiredArmingState=3&Partition=1.
		String format = "Action=%s&SessionToken=%s&ApplicationBuildNumber=%d&Haiku=%s&CustomerId=%d&DesiredArmingState=%d&Partition=%d";
		return String.format(format, action, sSessionToken, 1, sHaiku,customerId, desiredArmingState, partition);
	}

	private boolean sendCommand(String postHeader)
	{
		boolean result = false;
		if (postHeader != null)
		{
			try
			{
				String serverResponse = ServerCommunication.getInstance(
						ViperApplication.sAppContext).getInputStream(postHeader);
				
				// True only when the parser returns Boolean.TRUE; false, null, a null header or
				// any caught exception all give false.
				result = Boolean.TRUE.equals(Parsing.getInstance().getSendArmingCommanResponse(serverResponse));
				
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Disables all four action buttons while a task runs; updateUI re-enables them by state.
	 */
	private void blockUI()
	{
		toggleEnable(armAway, false);
		toggleEnable(armStay, false);
		toggleEnable(disArm, false);
		toggleEnable(refresh, false);

	}
	
	private void toggleEnable(Button view, boolean enabled){
		view.setEnabled(enabled);
	}
	
	/**
	 * When the bar is already visible, cycling it through INVISIBLE makes it redraw its animation
	 * after the overlay is attached again.
	 */
	public void resumeProgressBarAnimation()
	{
		if(pb.getVisibility() == View.VISIBLE)
		{
			pb.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.VISIBLE);
		}
	}
}
