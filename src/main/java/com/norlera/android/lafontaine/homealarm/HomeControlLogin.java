/*
 * Signs the user in to the home alarm service and reports the outcome in a dialog. onCreate fills
 * the fields from "HomeControlCredentials" when "keepMeLoggedIn" is set. A click or Enter runs
 * login, which saves that flag and starts HomeAlarmLoginAsyn. The task stores the credentials,
 * asks ServerCommunication for request 0 and parses a session token into
 * HomeControls.sSessionToken; when one is found, it broadcasts "homeAlarmLogin", which
 * HomeControls listens for. mDialogMessage carries the text from the task to the dialog picked by
 * the returned code, 10 or 11.
 */
package com.norlera.android.lafontaine.homealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.RootTab;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;
import com.norlera.android.lafontaine.utils.ServerCommunication;

import java.io.IOException;

import org.json.JSONException;

public class HomeControlLogin extends Activity implements View.OnClickListener, DialogInterface.OnClickListener
{
	CheckBox remember;

	EditText username;

	EditText password;

	Button loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_control_login);

		username = (EditText) findViewById(R.id.home_control_username);

		password = (EditText) findViewById(R.id.home_control_pwd);

		remember = (CheckBox) findViewById(R.id.remember_me);

		SharedPreferences homeControlPref = getSharedPreferences("HomeControlCredentials", Context.MODE_PRIVATE);

		if (homeControlPref.getBoolean("keepMeLoggedIn", false))
		{
			username.setText(homeControlPref.getString("username", ""));
			password.setText(homeControlPref.getString("pwd", ""));

			remember.setChecked(true);
		}

		loginButton = (Button) findViewById(R.id.home_control_login);

		loginButton.setOnClickListener(this);
	}

	private void login()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the password field's window token before the request starts.
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.home_control_pwd)).getWindowToken(), 0);

		SharedPreferences.Editor homeControlPref = getSharedPreferences("HomeControlCredentials", Context.MODE_PRIVATE).edit();

		// Committed before the task runs, so the flag is already saved when HomeControls later
		// reads it.
		homeControlPref.putBoolean("keepMeLoggedIn", remember.isChecked());

		homeControlPref.commit();

		// A new task per attempt, since an AsyncTask instance can run only once.
		new HomeAlarmLoginAsyn().execute();
	}

	private void toggleUI(boolean flag)
	{
		// Disables the tab bar during the request so the user cannot switch tabs mid-login;
		// onPostExecute enables it again.
		RootTab.tabHost.getTabWidget().setEnabled(flag);
	}

	class HomeAlarmLoginAsyn extends AsyncTask<Void, Void, Integer>
	{

		private ProgressBar progressBar;

		private String homeControlUserName;

		private String homeControlPassword;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loginButton.setEnabled(false);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);

			// Field text is copied here on the UI thread because doInBackground runs on a worker
			// thread.
			homeControlUserName = username.getText().toString();

			homeControlPassword = password.getText().toString();

			toggleUI(false);
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			int msgCode;
			// If either field is empty, no network call is made and code 10 comes back with a
			// prompt.
			if (TextUtils.isEmpty(homeControlPassword) || TextUtils.isEmpty(homeControlUserName))
			{

				mDialogMessage = "Please provide all information.";
				msgCode = 10;
			}
			else
			{
				SharedPreferences.Editor homeControlPref = getSharedPreferences("HomeControlCredentials", Context.MODE_PRIVATE).edit();

				homeControlPref.putString("username", homeControlUserName);
				// the password is kept on the phone only when the user asks to be remembered
				if (remember.isChecked())
					homeControlPref.putString("pwd", homeControlPassword);
				else
					homeControlPref.remove("pwd");
				// Set on every attempt that passes the empty check, whether or not the server then
				// accepts it.
				HomeControls.sPassword = homeControlPassword;

				homeControlPref.commit();

				String serverResponse;
				try
				{
					// IllegalArgumentException and IOException from this request both end as code
					// 10 with "Server Error".
					serverResponse = ServerCommunication.getInstance(HomeControlLogin.this).getInputStream(0);
				}
				catch (IllegalArgumentException e)
				{
					mDialogMessage = "Server Error";
					return 10;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					mDialogMessage = "Server Error";
					return 10;
				}

				if (!TextUtils.isEmpty(serverResponse))
				{
					try
					{
						HomeControls.sSessionToken = Parsing.getInstance().getSessionToken(serverResponse);

						if (!TextUtils.isEmpty(HomeControls.sSessionToken))
						{
							SharedPreferences.Editor booleanPref = getSharedPreferences("HomeControlCredentials", Context.MODE_PRIVATE).edit();
							booleanPref.putBoolean("booleanExtra", true);
							booleanPref.commit();

							Intent broadcastIntent=new Intent();
							broadcastIntent.setAction("homeAlarmLogin");
							sendBroadcast(broadcastIntent);
						}

						// Code 11 covers both outcomes; the OK handler in onCreateDialog tells
						// them apart by comparing this exact text, so the two strings must change
						// together.
						mDialogMessage = TextUtils.isEmpty(HomeControls.sSessionToken) ? "Login UnSuccess."
								: "Login Success.";

						msgCode = 11;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						mDialogMessage = "Server Error";
						msgCode = 10;
					}
				}
				else
				{
					mDialogMessage = "Server Error";
					msgCode = 10;
				}
			}

			return msgCode;
		}

		@Override
		protected void onPostExecute(Integer msgCode)
		{
			progressBar.setVisibility(View.GONE);
			loginButton.setEnabled(true);
			// showDialog creates each id once and then reuses it; onPrepareDialog puts the latest
			// message in.
			showDialog(msgCode);
			toggleUI(true);
			super.onPostExecute(msgCode);
		}
	}

	public void onClick(View v)
	{
		login();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Enter logs in on key down. Back is consumed on both down and up so the default back
		// handling never runs, and the activity group steps back only on key up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			login();
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
				MoreActivityGroup.moreActivityGroup.back();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	private String mDialogMessage;

	protected void onPrepareDialog(int id, Dialog dialog)
	{
		((AlertDialog) dialog).setMessage(mDialogMessage);
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case 10:
			// Built on the parent activity's context because this activity is embedded in an
			// activity group.
			dialog = new AlertDialog.Builder(getParent()).setMessage(mDialogMessage)
					.setPositiveButton("Ok", HomeControlLogin.this).setCancelable(false).create();
			break;

		case 11:
			dialog = new AlertDialog.Builder(getParent()).setMessage(mDialogMessage)

			.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Only a successful login navigates: two back() calls on MoreActivityGroup,
					// then HomeAlarm replaces the current activity under the id "homeAlarm".
					if (mDialogMessage.equals("Login Success."))
					{
						MoreActivityGroup.moreActivityGroup.back();
						MoreActivityGroup.moreActivityGroup.back();

						Intent i = new Intent(getApplicationContext(), HomeAlarm.class);

						AppUtils.getAppUtilsObject().replaceActivity("homeAlarm", 0, i);
					}
				}
			}).setCancelable(false).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// Used by dialog 10, whose OK button only closes it.
		dialog.dismiss();
	}

}
