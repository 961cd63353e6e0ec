/*
 * Shows the SmartStart login form, filled in from the "credentials" preferences, and signs the
 * user in on a background thread. makeLoginCall reads both fields and, when the network check
 * passes and neither field is empty, calls ServerCommunication.login on a new thread. A String
 * result becomes the shared HomeTab.sessionid and sets HomeTab.isregistered. On success the
 * credentials are saved, car_finder rows with a null air_id are deleted, and the login is stored
 * in the login table; either the terms dialog or the device-list fetch follows on the UI thread.
 * The isregistered flag then decides which password buttons are enabled.
 */
package com.norlera.android.lafontaine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.modelclass.AlertData;
import com.norlera.android.lafontaine.utils.AppUtils;
import net.iharder.Base64;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.ViperActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * <h3>Description</h3> This activity creates the SmartStart login form. It consists of
 * <ul>
 * <li>Password option</li>
 * <li>SmartStart login</li>
 * </ul>
 * 
 */
public class SmartStartLogin extends ViperActivity implements View.OnClickListener,
		CustomActivity {
	/**
	 * Kept as fields because their enabled state changes from runnables posted by the login thread
	 * and from doAction.
	 */
	private Button changePassword;
	private Button forgotPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartstart_login);
		initializeView();
	}

	/**
	 * Method for initializing the view
	 */
	private void initializeView() {
		this.forgotPassword = (Button) findViewById(R.id.forgot_password);
		this.forgotPassword.setOnClickListener(this);
		this.changePassword = (Button) findViewById(R.id.change_password);
		this.changePassword.setOnClickListener(this);
		Button carControlsLogin = (Button) findViewById(R.id.carControlsLogin);
		carControlsLogin.setOnClickListener(this);
		userNameEditText = (EditText) findViewById(R.id.username);
		SharedPreferences prefs = getSharedPreferences("credentials", Context.MODE_PRIVATE);
		String termsAccepted = prefs.getString("terms", null);
		String username = prefs.getString("username", null);
		String password = prefs.getString("pwd", null);
		// Dialog 6 opens at start only when "terms" is stored as "no" and Helper.selectflag is
		// false for the stored username. A null or empty "terms" value skips it, because
		// TextUtils.isEmpty is checked first.
		if (!TextUtils.isEmpty(termsAccepted) && termsAccepted.equalsIgnoreCase("no") && !Helper.getInstance(this.getApplicationContext()).selectflag(username)) {
			showDialog(6);
		}
		// Both fields are filled only when username and password are both stored; if either is
		// missing, both stay blank.
		if (username != null && password != null) {
			userNameEditText.setText(username);
			((EditText) findViewById(R.id.password)).setText(password);
		}
		// When registered, change-password is on and forgot-password is off. Otherwise
		// forgot-password follows selectflag for the shown username, and change-password ends
		// disabled whichever way the last-login comparison goes.
		if (HomeTab.isregistered) {
			changePassword.setEnabled(true);
			forgotPassword.setEnabled(false);
		} else {
			if (Helper
					.getInstance(getApplicationContext())
					.selectflag(userNameEditText.getText().toString()))
				forgotPassword.setEnabled(true);
			else
				forgotPassword.setEnabled(false);
			String lastLoginUser = getSharedPreferences("credentials", Context.MODE_PRIVATE)
					.getString("loginc", "user");
			if (!lastLoginUser.equalsIgnoreCase("user")&& lastLoginUser.equalsIgnoreCase(userNameEditText.getText().toString()))
				changePassword.setEnabled(false);
			else
				changePassword.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.carControlsLogin:
			makeLoginCall();
			break;

		case R.id.forgot_password:
			showDialog(5);
			break;

		case R.id.change_password:
			showDialog(4);
			break;
		}
	}

	/**
	 * Always returns true. The login button is disabled first so a second tap cannot start another
	 * thread. It is re-enabled right away when the network check fails or a field is empty, and
	 * otherwise by the final UI runnable of the login thread.
	 */
	private boolean makeLoginCall() {
		((Button) findViewById(R.id.carControlsLogin)).setEnabled(false);
		if (AppUtils.checkNetworkStatus(SmartStartLogin.this)) {
			final String userNameStr = ((EditText) findViewById(R.id.username))
					.getText().toString();
			final String passwordStr = ((EditText) findViewById(R.id.password))
					.getText().toString();
			if (!TextUtils.isEmpty(userNameStr)
					&& !TextUtils.isEmpty(passwordStr)) {
				final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.password))
						.getWindowToken(), 0);
				progressBar.setVisibility(View.VISIBLE);
				Thread viperLoginThread = new Thread(new Runnable() {
					public void run() {
						final AlertData alertData = new AlertData();
						alertData.login = userNameStr;
						alertData.pwd = passwordStr;
						// Runs off the UI thread. A String result is taken as the session id; any
						// other result is treated as failure, and the failure branch casts it to
						// Integer to build the error message.
						final Object returnedValue = ServerCommunication
								.getInstance(getApplicationContext()).login(
										alertData.login, alertData.pwd);
						if (returnedValue instanceof String) {
							// HomeTab.sessionid and HomeTab.isregistered are static and shared
							// with other screens, and they are written here from the background
							// thread.
							HomeTab.sessionid = (String) returnedValue;
						} else {
							HomeTab.sessionid = null;
						}
						if (HomeTab.sessionid != null) {
							HomeTab.isregistered = true;
							// the login is kept for the next start only once the server has accepted it
							SharedPreferences.Editor editor = getSharedPreferences(
									"credentials", 0).edit();
							editor.putString("username", alertData.login);
							editor.putString("pwd", alertData.pwd);
							editor.commit();
							// This thread opens its own database helper and runs concurrently with
							// insertdata below. Only SQLException is caught, and the close calls
							// sit after the catch so they also run when the delete fails.
							Thread deleteDemoUserDataInDB = new Thread(new Runnable() {
								public void run() {
									Databaseconstants db = null;
									SQLiteDatabase inst = null;
									try{
										db = new Databaseconstants(
												getApplicationContext(),
												"db", null,
												Databaseconstants.DATABASE_VERSION);
										inst = db.getReadableDatabase();
										String deleteStatement = "DELETE FROM car_finder WHERE air_id IS NULL";
										SQLiteStatement SQLStmt = inst
												.compileStatement(deleteStatement);
										SQLStmt.execute(); 
									} catch(SQLException e) {
										e.printStackTrace();

									}									
									if (inst != null) {
										inst.close();
									} 
									if (db != null) {
										db.close();
									}
								}
							});
							deleteDemoUserDataInDB.start();
							// The password is Base64-encoded from the platform's default-charset
							// bytes; for example, "abc" becomes "YWJj". It goes into
							// alertData.date because insertdata binds date as the password column.
							String encodedPassword = Base64.encodeBytes(alertData.pwd
									.getBytes());
							alertData.date = encodedPassword;
							insertdata(alertData);
							// For a user without the flag, "terms" is set to "no" before dialog 6
							// opens, so initializeView shows the same dialog on the next visit
							// until the flag is set.
							if (!Helper
									.getInstance(getApplicationContext())
									.selectflag(userNameStr)) {
								runOnUiThread(new Runnable() {
									public void run() {
										SharedPreferences.Editor saveTermsAcceptedOrNot = getSharedPreferences(
												"credentials", 0).edit();
										saveTermsAcceptedOrNot.putString(
												"terms", "no");
										saveTermsAcceptedOrNot.commit();
										showDialog(6);
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										// getDeviceListAndPlan runs on the UI thread. When it
										// returns true, car info is refreshed and the first tab is
										// selected; otherwise the offline message is shown in
										// dialog 0.
										if (AppUtils.getAppUtilsObject().getDeviceListAndPlan(
												getApplicationContext())) {
											Helper.getInstance(
										    		getApplicationContext()).updateCarInfo();
											RootTab.tabHost.setCurrentTab(0);
										} else {
											sDialogMessage = getString(R.string.offline_message);
											showDialog(0);
										}
									}
								});
							}
						} else {
							HomeTab.isregistered = false;
							runOnUiThread(new Runnable() {
								public void run() {
									if (Helper
											.getInstance(getApplicationContext())
											.selectflag(alertData.login))
										forgotPassword.setEnabled(true);
									else
										forgotPassword.setEnabled(false);
									// The message comes from the returned error code, and a
									// logged-out broadcast is sent. The progress bar is hidden
									// only on this failure path.
									sDialogTitle = null;
									sDialogMessage = AppUtils.getAppUtilsObject().getUserFriendlyErrorMessage(
											getApplicationContext(),
											(Integer) returnedValue, null);
									AppUtils.getAppUtilsObject().sendLoginBroadCast(
									"com.package.ACTION_LOGGED_OUT");
									showDialog(0);
									progressBar.setVisibility(View.INVISIBLE);
								}
							});
						}
						// Posted after the branch's own runnable, so it runs after it on the UI
						// thread. It sets the password buttons from the final isregistered value
						// and re-enables the login button.
						runOnUiThread(new Runnable() {
							public void run() {
								if (HomeTab.isregistered) {
									changePassword.setEnabled(true);
									forgotPassword.setEnabled(false);
								} else {
									changePassword.setEnabled(false);
								}
								((Button) findViewById(R.id.carControlsLogin)).setEnabled(true);
							}
						});
					}
				});
				viperLoginThread.start();
				return true;
			}
		}
		((Button) findViewById(R.id.carControlsLogin)).setEnabled(true);
		return true;

	}
	@Override
	protected void loginSetUp() {

	}

	@Override
	protected void notifyCars() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter only hides the keyboard, when either field has text; it does not start a login and
		// still passes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			final String userNameStr = ((EditText) findViewById(R.id.username))
					.getText().toString();
			final String passwordStr = ((EditText) findViewById(R.id.password))
					.getText().toString();
			if (!TextUtils.isEmpty(userNameStr)
					|| !TextUtils.isEmpty(passwordStr)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.password))
						.getWindowToken(), 0);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back is consumed on both down and up, and the activity group steps back only on
			// ACTION_UP, so one press goes back once.
			if (event.getAction() == KeyEvent.ACTION_UP)
				MoreActivityGroup.moreActivityGroup.back();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Always returns 0L. "insert or ignore" skips a row that clashes with a table constraint
	 * instead of failing. insertrecent runs even then, and only SQLiteException is caught before
	 * db.close.
	 */
	public long insertdata(AlertData alertdata) {
		Databaseconstants db = new Databaseconstants(getApplicationContext(),
				"db", null, Databaseconstants.DATABASE_VERSION);
		try {
			SQLiteDatabase inst = db.getWritableDatabase();
			String sqlStatement = "insert or ignore into login(login,password) VALUES (?,?)";
			SQLiteStatement sqlStmt = inst.compileStatement(sqlStatement);
			sqlStmt.bindString(1, alertdata.login);
			sqlStmt.bindString(2, alertdata.date);
			sqlStmt.executeInsert();
			insertrecent(alertdata.login);
			inst.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		db.close();
		return 0L;
	}

	private void insertrecent(String login) {
		Databaseconstants db;
		SQLiteDatabase inst;
		try {
			db = new Databaseconstants(getApplicationContext(),
					"db", null,
					Databaseconstants.DATABASE_VERSION);
			inst = db.getWritableDatabase();
			// mark this login as the most recent one, all others as not recent
			String sqlStatement = "update login set recentlogin='TRUE' where login=?";
			SQLiteStatement sqlQuery = inst.compileStatement(sqlStatement);
			sqlQuery.bindString(1, login);
			sqlQuery.execute();
			String sqlStatement1 = "update login set recentlogin='FALSE' where login!=?";
			sqlQuery = inst.compileStatement(sqlStatement1);
			sqlQuery.bindString(1, login);
			sqlQuery.execute();
			inst.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 when updatePassword throws one of the caught exceptions, otherwise its code. The
	 * old password comes from "pwd" and is sent as "" when none is stored.
	 */
	int changepassword(String newpassword) {

		SharedPreferences prefs;
		int result = -1;
		String oldPassword = null;
		prefs = getSharedPreferences("credentials", Context.MODE_PRIVATE);
		oldPassword = prefs.getString("pwd", null);
		if (oldPassword == null) {
			oldPassword = "";
		}
		try {

			result = ServerCommunication.getInstance(getApplicationContext())
					.updatePassword(newpassword, oldPassword);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Hands the result to the activity at the end of the group's history, so the history must not
	 * be empty; with no entries, get(-1) throws.
	 */
	@Override
	public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
		((CustomActivity)MoreActivityGroup.moreActivityGroup.localActivityManager
		.getActivity(MoreActivityGroup.moreActivityGroup.historyArray
		.get(MoreActivityGroup.moreActivityGroup.historyArray.size() - 1).id)).onCustomActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A result of 0 counts as success. It clears the session and swaps the button states; any
	 * other code only sets the error dialog texts.
	 */
	@Override
	public void doAction(String newpassword) {
		int result = changepassword(newpassword);
		if (result == 0) {
			sDialogTitle = "Change Password Succeeded";
			sDialogMessage = "The password was changed. Please quit SmartStart and login in with your new password.";
			HomeTab.sessionid = null;
			changePassword.setEnabled(false);
			forgotPassword.setEnabled(true);
		} else {
			sDialogTitle = "Error Changing Password";
			sDialogMessage = "There was an error changing the password. Please make sure that passwords entered are the same and none of the fields are left blank";
		}
	}
}
