/*
 * Base activity for the app's screens, which builds and refreshes every managed dialog from one
 * switch on AppConstants ids and hands each confirming button to the subclass through doAction.
 * Callers, including background threads, put text into sDialogTitle and sDialogMessage before
 * calling showDialog, and onCreateDialog and onPrepareDialog read those fields. Most dialogs are
 * built on getParent(), so a subclass must run inside a parent activity. Subclasses supply
 * doAction, loginSetUp and notifyCars, and call registerListener to receive the app's broadcasts,
 * which onDestroy unregisters. Small SQLite helpers read the recent login, set the login flag and
 * store the car list after the terms are accepted.
 */
package com.norlera.android.lafontaine.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlera.android.lafontaine.CarTab;
import com.norlera.android.lafontaine.FindACar;
import com.norlera.android.lafontaine.HomeTab;
import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.RootTab;
import com.norlera.android.lafontaine.TabHost;
import com.norlera.android.lafontaine.ViperApplication;
import com.norlera.android.lafontaine.carfinder.MakeANote;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.modelclass.Cars;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Also acts as the shared click listener for passive buttons (Ok, No, Cancel): every dialog that
 * passes this gets a plain dismiss from onClick below.
 */
public abstract class ViperActivity extends Activity implements DialogInterface.OnClickListener
{
	/**
	 * Created and shown by subclasses. onPause dismisses it if it is showing.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Shared with onCreateDialog and onPrepareDialog. It must be set before showDialog, because a
	 * cached dialog only picks up new text when onPrepareDialog copies it in.
	 */
	protected String sDialogTitle;
	/**
	 * Written from worker threads in the forgot-password, terms and session-renewal flows. Each of
	 * those flows posts showDialog to the UI thread only after writing this field.
	 */
	protected String sDialogMessage;
	/**
	 * Non-null only after registerListener has run. onDestroy uses that to decide whether to
	 * unregister.
	 */
	protected AlertsBroadCastReceiver alertsBroadCastReceiver;
	/**
	 * Fixed text for the dialog with literal id 8.
	 */
	String login_failed = "User name and or password was incorrect. Please re-enter the user name and password";
	/**
	 * Must be bound by the subclass before the terms dialog's Accept runs. The worker thread reads
	 * its text up to four times, for loginc, the car rows, loginid and the login flag.
	 */
	protected EditText userNameEditText;
	/**
	 * Must be non-null when the SYSTEM_BRAND dialog is first created, because it is compared with
	 * equalsIgnoreCase to preselect the spinners. The dialog's Ok button overwrites it.
	 */
	protected String brand;
	
	/**
	 * Optional header. The broadcast receiver refreshes its thumbnail only when it is non-null.
	 */
	protected AppHeader appHeader;
	String lockSuccessDialog = "Lock Command received at vehicle. Saving parking spot to memory.";
	/**
	 * Set when the terms dialog is created. The Accept button shows it, and the nested
	 * WebViewClient toggles it, null-checking it first.
	 */
	private ProgressBar webViewProgressBar;

	/**
	 * Android caches a managed dialog after its first creation and calls this method before every
	 * show. Here the current title and message fields are copied into the ids whose text changes.
	 * Without this, a second GENERAL_DIALOG_WITH_OK would still display its first message.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case AppConstants.VEHICLE_NAME_CHANGE_DIALOG:
			break;
		case AppConstants.GENERAL_DIALOG_WITH_OK:
			((AlertDialog) dialog).setMessage(sDialogMessage);
			((AlertDialog) dialog).setTitle(sDialogTitle);
			break;
		case AppConstants.TRUNK_CONFIRM_DIALOG:
			((AlertDialog) dialog).setTitle(sDialogTitle);
			((AlertDialog) dialog).setMessage(sDialogMessage);
			break;
		case AppConstants.SUCCESS_ID:
			break;
		case AppConstants.GENERAL_DIALOG_WITHOUT_OK:
			((AlertDialog) dialog).setMessage(sDialogMessage);
			((AlertDialog) dialog).setTitle(sDialogTitle);
			break;
		// When ServerCommunication.isActive() is true, the extra row, the image and the title are
		// shown. Otherwise they are hidden. The message text set at creation is not refreshed
		// here.
		case AppConstants.LOCK_DIALOG_SMARTPARK_ON:
			if (ServerCommunication.isActive())
			{
				((LinearLayout) dialog.findViewById(R.id.LinearLayout03))
						.setVisibility(View.VISIBLE);
				((ImageView) dialog.findViewById(R.id.ImageView02))
						.setVisibility(View.VISIBLE);
				((TextView) dialog.findViewById(R.id.alertTitle))
						.setText(sDialogTitle);
			}
			else
			{
				((LinearLayout) dialog.findViewById(R.id.LinearLayout03))
						.setVisibility(View.GONE);
				((ImageView) dialog.findViewById(R.id.ImageView02))
						.setVisibility(View.GONE);
			}
			break;
		case AppConstants.SESSION_TIMEOUT:
			break;
		// Only the message is refreshed, because this dialog is built without a title.
		case AppConstants.ALERT_TAB_CLEAR:
			((AlertDialog) dialog).setMessage(sDialogMessage);
			break;
			
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Runs once per id, the first time showDialog asks for it. An id not listed leaves
	 * createdDialog null. Each case builds its buttons around the shared fields and the doAction
	 * hook.
	 */
	@Override
	protected Dialog onCreateDialog(final int dialogId)
	{
		Dialog createdDialog = null;

		// The positions in these three arrays are the item indices switched on in the SHARE,
		// CONTACT_US and FIND_CAR click handlers. Reordering an array means renumbering its cases.
		final CharSequence[] items =
		{ "Send Email", "Send Message", "Cancel" };
		final CharSequence[] items_contactus =
		{ "Service Department", "Sales Department", "Parts Department",
				"Email Us", "Cancel" };
		final CharSequence[] items_findacar =
		{ "New Cars", "Used Cars", "Value Your Trade-in", "Cancel" };
		
		switch (dialogId)
		{
		case AppConstants.GENERAL_DIALOG_WITH_OK:
			// Built on the parent activity, so the dialog belongs to the parent's window. The Ok
			// button only dismisses, through this.onClick.
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setMessage(sDialogMessage)
					.setPositiveButton("Ok", this).setCancelable(true)
					.setTitle(sDialogTitle).create();
			break;

		case AppConstants.TRUNK_CONFIRM_DIALOG:
			// Built on this activity, unlike most cases. Yes calls doAction(null), and No only
			// dismisses.
			createdDialog = new AlertDialog.Builder(this)
					.setMessage(sDialogMessage)
					.setTitle(sDialogTitle)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which)
								{
									doAction(null);
								}
							}).setNeutralButton("No", this).create();
			break;
		// The edit box is filled from CarTab.deviceInfo.carName only here, at creation.
		// onPrepareDialog does nothing for this id, so later shows keep whatever text the box last
		// held.
		case AppConstants.VEHICLE_NAME_CHANGE_DIALOG:

			LayoutInflater factory2 = LayoutInflater.from(this);
			final View view = factory2.inflate(
					R.layout.alert_dialog_single_entry, null);
			TextView textdesc = ((TextView) view.findViewById(R.id.username_view));
			textdesc.setText("Car Name");
			EditText text = ((EditText) view.findViewById(R.id.username_edit));
			text.setText(CarTab.deviceInfo.carName);

			createdDialog = new AlertDialog.Builder(this.getParent())
					.setTitle("Edit Car Name")
					.setView(view)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									EditText carName = ((EditText) view
											.findViewById(R.id.username_edit));

									// The subclass receives the edited name exactly as typed,
									// possibly empty.
									doAction(carName.getText().toString());

								}
							}).setNegativeButton("Cancel", this).create();
			break;
		// Item 0 opens a send chooser with the share text, item 1 opens the messaging app with the
		// same text, and item 2 (Cancel) dismisses the dialog.
		case AppConstants.SHARE_DIALOG:
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setTitle("").setItems(items, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int item)
						{
							switch (item)
							{
							case 0:
								final Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										"Here\u2019s a great app I thought you would like");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										"http://market.android.com/search?q=pname:com.norlera.android.smartstart");
								startActivity(Intent.createChooser(emailIntent, null));
								break;
							case 1:
								Intent smsIntent = new Intent(Intent.ACTION_VIEW);
								smsIntent
										.putExtra("sms_body",
												"Here\u2019s a great app I thought you would like\n\nhttp://market.android.com/search?q=pname:com.norlera.android.smartstart");
								smsIntent.setType("vnd.android-dir/mms-sms");
								startActivity(smsIntent);
								break;
							case 2:
								dismissDialog(dialogId);
								break;
							}
						}
					}).create();
			break;
		// When AppUtils.checkNetworkStatus is false, Ok does nothing, and the typed values stay in
		// the fields.
		case AppConstants.CHANGE_PASSWORD_DIALOG:

			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_text_entry, null);
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setTitle("Change Password")
					.setView(textEntryView)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									if(AppUtils.checkNetworkStatus(getApplicationContext()))
									{
										EditText new_password = (EditText) textEntryView
												.findViewById(R.id.username_edit);
										EditText confirm_password = (EditText) textEntryView
												.findViewById(R.id.password_edit);
										String newPassword = new_password
												.getText().toString();
										String confirmPassword = confirm_password
												.getText().toString();
										// The comparison is exact and case-sensitive, so two empty
										// fields count as equal and reach doAction with an empty
										// string.
										if (newPassword.equals(confirmPassword))
										{
											doAction(newPassword);
		
										}
										else
										{
											sDialogTitle = "Error Changing Password";
											sDialogMessage = "There was an error changing the password. Please make sure that passwords entered are the same and none of the fields are left blank";
		
										}
										// Shown in both branches. On a match it displays whatever
										// title and message the fields hold after doAction, so
										// doAction is where the success text has to be set.
										showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
										// Both boxes are cleared because the cached dialog reopens
										// with the same views.
										new_password.setText("");
										confirm_password.setText("");
									}
								}
							}).setNegativeButton("Cancel", this).create();
			break;
		// Like the password dialog, nothing happens without a network. The stored recent user is
		// looked up on the UI thread before any request starts.
		case AppConstants.FORGOT_PASSWORD_DIALOG:

			LayoutInflater factory1 = LayoutInflater.from(this);
			final View textEntryView1 = factory1.inflate(
					R.layout.alert_dialog_single_entry, null);
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setTitle("Enter UserName")
					.setView(textEntryView1)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									if(AppUtils.checkNetworkStatus(getApplicationContext()))
									{
										String recentUserName = selectusername();
										EditText usernameEdit = (EditText) textEntryView1
												.findViewById(R.id.username_edit);
										String username = usernameEdit.getText().toString();
										// only the most recently logged-in user may reset the password
										if (username.equalsIgnoreCase(recentUserName))
										{
											// the request waits for the server, so it runs off the UI thread
											new Thread(new Runnable()
											{
												public void run()
												{
		
													// Reached only when the typed name matched the
													// stored recent login, so it is empty only if that
													// stored value is empty.
													if (TextUtils.isEmpty(username))
													{
														sDialogTitle = "Forgot Password Failed";
														sDialogMessage = "There was an error trying to send the forgot password command.";
													}
													else
													{
														// Starts at -1 so that any of the three caught
														// exceptions leaves a non-zero code, which is
														// reported as failure. Only 0 counts as success.
														int statusCode = -1;
														try
														{
															statusCode = ServerCommunication
																	.getInstance(
																			getApplicationContext())
																	.forgorPassword(
																			username);
														}
														catch (ClientProtocolException e)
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
														if (statusCode == 0)
														{
															sDialogTitle = "Forgot Password Succeeded";
															sDialogMessage = "You will receive an email with your new password and instructions on how to login with the new password.";
														}
														else
														{
															sDialogTitle = "Forgot Password Failed";
															sDialogMessage = "There was an error trying to send the forgot password command.";
														}
													}
													// Both outcomes write the fields before this post,
													// so onPrepareDialog copies the right text into the
													// cached dialog.
													runOnUiThread(new Runnable()
													{
														public void run()
														{
															showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
														}
													});
												}
											}).start();
										}
										// Cleared whether or not the name matched, so a wrong name
										// gets no message and just an empty box.
										usernameEdit.setText("");
									}
								}
							}).setNegativeButton("Cancel", this).create();
			break;
		// The WebView, its container and the progress bar come from one inflated view. The
		// progress bar is kept in the field so the WebViewClient and the Accept handler can reach
		// it.
		case AppConstants.TERMS_CONDITIONS_DIALOG:
			LayoutInflater factory3 = LayoutInflater.from(this);
			final View termsView = factory3.inflate(
					R.layout.alert_dialog_text_view, null);
			WebView webview = ((WebView) termsView.findViewById(R.id.tc));

			RelativeLayout main = ((RelativeLayout) termsView
					.findViewById(R.id.main));
			webViewProgressBar = (ProgressBar) termsView
					.findViewById(R.id.pb1);

			String data = "Welcome to Viper SmartStart, the world's first smartphone-based remote start system from Northwind Devices. <BR><BR>If you haven\u2019t already visited our Customer Service Portal to activate your new Viper SmartStart service plan, please go to  <a href=\"www.portal.example\">www.portal.example</a> to do so now. <B>Until you have activated your service plan, you will not be able to control the vehicle using your SmartStart app.</B><BR><BR>If you\u2019ve already activated your service plan, just click through this note to start using Viper SmartStart. Once you\u2019re logged in, you will see your active vehicles on the Cars tab. Just select the vehicle you wish to control, or use the menu buttons to personalize your vehicle name or add an image.<BR><BR>For more information on Viper SmartStart, please visit  <a href=\"www.product.example/SmartStart\">www.product.example/SmartStart </a> .<BR><BR>";

			// This is the nested private WebViewClient declared in this activity, whose name
			// shadows the framework class.
			webview.setWebViewClient(new WebViewClient());

			// A null base URL loads the HTML string directly as UTF-8 text.
			webview.loadDataWithBaseURL(null, data, "text/html",
					Xml.Encoding.UTF_8.toString(), null);
			main.setBackgroundColor(Color.WHITE);
			// Not cancelable and with a single Accept button, so accepting is the only way to
			// close it.
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setTitle("Terms and Conditions")
					.setView(termsView)
					.setPositiveButton("Accept",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									// Shown on the UI thread before the worker starts, so progress
									// is visible while the server calls run.
									webViewProgressBar
											.setVisibility(View.VISIBLE);
									webViewProgressBar.bringToFront();
									// the device token and the car list wait for the server, so they are sent off the UI thread
									Thread deviceListThread = new Thread(
											new Runnable()
											{
												public void run()
												{
													// Steps run in order: register the device token,
													// save the typed name as loginc, mark terms as
													// accepted, then fetch the device list and plan.
													// Only a true result stores the cars, saves loginid
													// and sets the login flag.
													ServerCommunication
															.getInstance(
																	getApplicationContext())
															.registerDeviceToken();
													SharedPreferences.Editor loginc = getSharedPreferences(
															"credentials",
															Activity.MODE_PRIVATE)
															.edit();
													loginc
															.putString(
																	"loginc",
																	userNameEditText
																			.getText()
																			.toString());
													loginc.commit();
													// Writes to the same credentials file as loginc
													// above, in a separate commit.
													SharedPreferences.Editor editor = getSharedPreferences(
															"credentials",
															Activity.MODE_PRIVATE)
															.edit();
													editor.putString("terms",
															"yes");
													editor.commit();
													boolean keepGoing = AppUtils
															.getAppUtilsObject()
															.getDeviceListAndPlan(
																	getApplicationContext());
													if (keepGoing)
													{
														insertcardata(
																ViperApplication.cars,
																userNameEditText
																		.getText()
																		.toString());
														SharedPreferences.Editor loginid1 = getSharedPreferences(
																"credentials",
																Activity.MODE_PRIVATE)
																.edit();
														loginid1
																.putString(
																		"loginid",
																		userNameEditText
																				.getText()
																				.toString());
														loginid1.commit();
														updateflag(userNameEditText
																.getText()
																.toString());
													}
													else
													{
														// Only the message is replaced, so the Ok dialog
														// shows whatever title was last set.
														sDialogMessage = getString(R.string.offline_message);
														runOnUiThread(new Runnable()
														{
	
															@Override
															public void run()
															{
																showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
															}
														});
													}
													// Runs on both branches, so the home tab is selected
													// even when the device list could not be fetched.
													TabHost.HomeTapClicked = true;
													runOnUiThread(new Runnable()
													{
	
														@Override
														public void run()
														{
															RootTab.tabHost
																	.setCurrentTab(0);
	
														}
													});
												}
											});
									deviceListThread.start();
								}
							}).setCancelable(false).create();
			break;
		// Matched as the literal 8 rather than a named constant. The dialog is built on this
		// activity with the fixed login_failed text.
		case 8:
			createdDialog = new AlertDialog.Builder(this).setTitle(
					"Login Failed").setMessage(login_failed).setPositiveButton(
					"Ok", this).create();
			break;
		// onPrepareDialog leaves this id alone, so the message is fixed at first creation. It is
		// not cancelable, so Ok, which calls doAction(null), is the only exit.
		case AppConstants.SUCCESS_ID:
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setMessage(sDialogMessage)
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which)
								{
									doAction(null);
								}
							}).create();
			break;

		case AppConstants.GENERAL_DIALOG_WITHOUT_OK:
			// It has no buttons and cannot be cancelled, so code must dismiss it, as the timer in
			// showCustomDialog does.
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setMessage(sDialogMessage).setCancelable(false)
					.setTitle(sDialogTitle).create();
			break;
			
		case AppConstants.LOCK_DIALOG_SMARTPARK_ON:
			// A plain Dialog with a custom layout instead of an AlertDialog. This lets
			// onPrepareDialog reach the row, image and title by view id.
			final Dialog lockDialog = new Dialog(this);
			lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			lockDialog.setContentView(R.layout.lock_dialog);
			TextView message = (TextView) lockDialog
					.findViewById(R.id.TextView01);
			message.setText(sDialogMessage);
			TextView message1 = (TextView) lockDialog
					.findViewById(R.id.alertTitle);
			message1.setText(sDialogTitle);
			Button okButton2 = (Button) lockDialog.findViewById(R.id.Button01);
			Button takePicButton2 = (Button) lockDialog
					.findViewById(R.id.Button02);
			Button makeNoteButton2 = (Button) lockDialog
					.findViewById(R.id.Button03);
			okButton2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					lockDialog.dismiss();
				}
			});
			// The two request codes let onActivityResult tell a returning camera capture from a
			// returning note screen.
			takePicButton2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent cameraIntent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, AppConstants.CAMERA);
				}
			});
			makeNoteButton2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent makeNoteIntent = new Intent(
							getApplicationContext(), MakeANote.class);
					startActivityForResult(makeNoteIntent, AppConstants.MAKEANOTE);
				}
			});
			createdDialog = lockDialog;
			break;
		case AppConstants.SESSION_TIMEOUT:
			// Ok starts sessionRenewal on a new thread because the login call waits for the
			// server.
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setMessage(sDialogMessage).setPositiveButton("Ok",
							new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog,
										int which)
								{
									// the login waits for the server, so it runs off the UI thread
									new Thread(new Runnable()
									{
										public void run()
										{
											sessionRenewal();
										}
									}).start();

								}
							}).setCancelable(true).setTitle(sDialogTitle)
					.create();
			break;
		case AppConstants.ALERT_TAB_CLEAR:
			// Not cancelable. YES calls doAction(null), and NO only dismisses.
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setMessage(sDialogMessage)
					.setCancelable(false)
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which)
								{
									doAction(null);
								}
							}).setNegativeButton("NO", this).create();
			break;
		// Inflated through the parent's inflater service into two spinners: the main brand list
		// and a sub-brand list. The sub-brand list is meaningful only when the main spinner sits
		// on position 3.
		case AppConstants.SYSTEM_BRAND:
			LayoutInflater inflater = (LayoutInflater) getParent()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.demo_brand_select, null,
					true);
			final Spinner autostart_brand = (Spinner) layout.findViewById(R.id.Spinner01);
			ArrayAdapter<CharSequence> auto_adapter = ArrayAdapter
					.createFromResource(getApplicationContext(),
							R.array.autostart_brandnames,
							android.R.layout.simple_spinner_item);
			auto_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			autostart_brand.setAdapter(auto_adapter);

			final Spinner spinner = (Spinner) layout.findViewById(R.id.Spinner02);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(getApplicationContext(),
							R.array.brandnames,
							android.R.layout.simple_spinner_item);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// the sub-brand spinner is only shown for the Autostart family
			spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id)
						{
							if (parent.getItemAtPosition(pos).toString()
									.equalsIgnoreCase("Astrostart")) 
							{
								autostart_brand.setVisibility(View.GONE);

							} 
							else if (parent.getItemAtPosition(pos).toString()
									.equalsIgnoreCase("Automate")) 
							{
								autostart_brand.setVisibility(View.GONE);

							}
							else if (parent.getItemAtPosition(pos).toString()
									.equalsIgnoreCase("Autostart")) 
							{
								autostart_brand.setVisibility(View.VISIBLE);
							}
							else if (parent.getItemAtPosition(pos).toString()
									.equalsIgnoreCase("Clifford")) 
							{
								autostart_brand.setVisibility(View.GONE);

							}
							else if (parent.getItemAtPosition(pos).toString()
									.equalsIgnoreCase("Python")) 
							{
								autostart_brand.setVisibility(View.GONE);

							}
							else 
							{
								autostart_brand.setVisibility(View.GONE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0)
						{
						}
					});

			// The positions are fixed to the order of R.array.brandnames and
			// R.array.autostart_brandnames. For example, a stored brand hitting the fifth
			// sub-brand branch selects main position 3 and sub-brand position 4. Any unmatched
			// brand falls back to main position 0 with the sub-brand spinner hidden.
			if (brand.equalsIgnoreCase("Astrostart")) 
			{
				autostart_brand.setVisibility(View.GONE);
				spinner.setSelection(1);
			} 
			else if (brand.equalsIgnoreCase("Automate")) 
			{
				autostart_brand.setVisibility(View.GONE);
				spinner.setSelection(2);

			}
			else if (brand.equalsIgnoreCase("Autostart")) 
			{
				autostart_brand.setVisibility(View.VISIBLE);
				autostart_brand.setSelection(0);
				spinner.setSelection(3);
			}
			else if (brand.equalsIgnoreCase("Clifford")) 
			{
				autostart_brand.setVisibility(View.GONE);
				spinner.setSelection(4);

			}
			else if (brand.equalsIgnoreCase("Python")) 
			{
				autostart_brand.setVisibility(View.GONE);
				spinner.setSelection(5);

			}
			else if (brand.equalsIgnoreCase("PolarStart")) 
			{
				autostart_brand.setVisibility(View.VISIBLE);
				autostart_brand.setSelection(1);
				spinner.setSelection(3);
			} 
			else if (brand.equalsIgnoreCase("Nordic Start")) 
			{
				autostart_brand.setVisibility(View.VISIBLE);
				autostart_brand.setSelection(2);
				spinner.setSelection(3);
			} 
			else if (brand.equalsIgnoreCase("Command Start")) 
			{
				autostart_brand.setVisibility(View.VISIBLE);
				autostart_brand.setSelection(3);
				spinner.setSelection(3);
				
			} 
			else if (brand.equalsIgnoreCase("Orbit")) 
			{
				autostart_brand.setVisibility(View.VISIBLE);
				autostart_brand.setSelection(4);
				spinner.setSelection(3);

			} 
			else if (brand.equalsIgnoreCase("Premier Defense")) 
			{
				autostart_brand.setVisibility(View.VISIBLE);
				autostart_brand.setSelection(5);
				spinner.setSelection(3);
				
			} 
			else if (brand.equalsIgnoreCase("prostart")) 
			{

				autostart_brand.setVisibility(View.VISIBLE);
				autostart_brand.setSelection(6);
				spinner.setSelection(3);

			} 
			else if (brand.equalsIgnoreCase("Xtreme"))
			{
				autostart_brand.setVisibility(View.VISIBLE);
				autostart_brand.setSelection(7);
				spinner.setSelection(3);
				
			}
			else 
			{
				autostart_brand.setVisibility(View.GONE);
				spinner.setSelection(0);
			}
			// Ok resolves brand from the sub-brand spinner when the main selection is the family
			// entry, and otherwise from the main spinner. With an active server session it calls
			// loginSetUp. Otherwise it saves the brand as carbrand in the demomode preferences.
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setTitle("Please select a Brand Name").setView(layout)
					.setNegativeButton("Cancel", this).setPositiveButton("Ok",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									if ( spinner.getSelectedItem().toString().equalsIgnoreCase("autostart"))
									{
										brand = autostart_brand.getSelectedItem().toString();
									}
									else
									{
										brand = spinner.getSelectedItem().toString();
									}
									
									if (ServerCommunication.isActive())
										loginSetUp();
									else
									{
										SharedPreferences settings = getSharedPreferences(
												"demomode",
												Activity.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("carbrand", brand);
										editor.commit();
									}
								}
							})
                            .create();
			break;
		case AppConstants.CONCIERGE:
			// YES places a direct call, and ActivityNotFoundException is swallowed, so with no
			// dialer nothing happens. NO only dismisses.
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setMessage(
							"This Will contact our concierge service.  Would you like to continue?")
					.setCancelable(false).setPositiveButton("YES",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which)
								{
									try
									{
										Intent callIntent = new Intent(
												Intent.ACTION_CALL);
										callIntent.setData(Uri
												.parse("tel:5555550100"));
										startActivity(callIntent);
									}
									catch (ActivityNotFoundException e){};

								}

							}).setNegativeButton("NO", this).create();
			break;
			
		case AppConstants.CONTACT_US_DIALOG:
			// Items 0 to 2 each place the same call. Item 3 opens a send chooser pre-addressed to
			// the feedback address with a fixed subject, and item 4 dismisses the dialog.
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setTitle("").setItems(items_contactus, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int item)
						{
							switch (item)
							{
							case 0:
								try{
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								callIntent.setData(Uri
										.parse("tel:5555550100"));
								startActivity(callIntent);
								}
								catch (ActivityNotFoundException e){};
								break;
							case 1:
								try{
									Intent callIntent = new Intent(
											Intent.ACTION_CALL);
									callIntent.setData(Uri
											.parse("tel:5555550100"));
									startActivity(callIntent);
									}
									catch (ActivityNotFoundException e){};
								break;
							case 2:
								try{
									Intent callIntent = new Intent(
											Intent.ACTION_CALL);
									callIntent.setData(Uri
											.parse("tel:5555550100"));
									startActivity(callIntent);
									}
									catch (ActivityNotFoundException e){};
								break;
							
							case 3:
								String[] strToField = { "feedback@maplewood.example" };
								final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact Maplewood");
								emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, strToField);
								startActivity(Intent.createChooser(emailIntent, null));
								break;
							
							case 4:
								dismissDialog(dialogId);
								break;
							}
						}
					}).create();
			break;
			
			
		case AppConstants.FIND_CAR_DIALOG:
			// Each site option first sets the static FindACar.sWebUrl and then starts FindACar, so
			// the URL has to be set before the activity starts. Without a network the option does
			// nothing.
			createdDialog = new AlertDialog.Builder(this.getParent())
					.setTitle("").setItems(items_findacar, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int item)
						{
							Intent web_Intent = null;
							switch (item)
							{
							case 0:
								if(AppUtils.checkNetworkStatus(getApplicationContext()))
								{
									FindACar.sWebUrl = "http://www.dealer.example/search/search_filter/type/new/sort/price/order/desc";
									web_Intent = new Intent(
											getApplicationContext(),
											FindACar.class);
									startActivity(web_Intent);
								}
								break;
							case 1:
								if(AppUtils.checkNetworkStatus(getApplicationContext()))
								{
									FindACar.sWebUrl = "http://www.dealer.example/search/search_filter/type/used/sort/price/order/desc";
									web_Intent = new Intent(
											getApplicationContext(),
											FindACar.class);
									startActivity(web_Intent);
								}
								break;
							case 2:
								if(AppUtils.checkNetworkStatus(getApplicationContext()))
								{
									FindACar.sWebUrl = "http://i.kbb.com/usedcar";
									web_Intent = new Intent(
											getApplicationContext(),
											FindACar.class);
									startActivity(web_Intent);
								}
								break;
																							
							case 3:
								dismissDialog(dialogId);
								break;
							}
						}
					}).create();
			break;

		}
		return createdDialog;

	}

	/**
	 * One hook for every dialog. It receives typed text from the car-name and password dialogs and
	 * null from the trunk, success and clear-alerts confirmations, so implementations must track
	 * which dialog was shown.
	 */
	public abstract void doAction(String dialogContentText);

	/**
	 * Shared handler for the passive buttons that pass this as their listener. It only closes the
	 * dialog.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
	}

	/**
	 * Called by the broadcast receiver on login and logout, and by the brand dialog's Ok button
	 * when the server session is active.
	 */
	protected abstract void loginSetUp();

	/**
	 * Runs on a worker thread started from the session-timeout dialog. It logs in again with the
	 * stored username and pwd preferences, and does nothing if either is missing.
	 */
	public void sessionRenewal() {
		SharedPreferences cred = getSharedPreferences("credentials",
				Activity.MODE_PRIVATE);
		String usern = cred.getString("username", null);
		String password = cred.getString("pwd", null);
		if (usern != null && password != null) {
			Object returnedValue = ServerCommunication.getInstance(
					getApplicationContext()).login(usern, password);
			// a String result is the new session id, anything else is an error code
			if (returnedValue instanceof String) {
				HomeTab.sessionid = (String) returnedValue;
			} else {
				// With the title set to null, the error dialog shows only the message. The
				// logged-out broadcast is sent before the dialog is posted to the UI thread.
				sDialogTitle = null;
				sDialogMessage = AppUtils
						.getAppUtilsObject()
						.getUserFriendlyErrorMessage(getApplicationContext(),
								(Integer) returnedValue, null);
				AppUtils.getAppUtilsObject().sendLoginBroadCast(
						"com.package.ACTION_LOGGED_OUT");
				runOnUiThread(new Runnable() {
					public void run() {
						showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
					}
				});
			}
		}
	}

	/**
	 * Called after the header thumbnails are refreshed on a NOTIFY_CARS broadcast.
	 */
	protected abstract void notifyCars();

	/**
	 * Inner class so it can call the activity's loginSetUp, notifyCars and appHeader. With the
	 * filters from registerListener, IMAGE_CHANGE reaches the final else branch, which only
	 * refreshes thumbnails.
	 */
	public class AlertsBroadCastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			String action = intent.getAction();
			if ((action.equals("com.package.ACTION_LOGGED"))
					|| (action.equals("com.package.ACTION_LOGGED_OUT")))
			{
				loginSetUp();
			}
			else if (action.equals("com.package.NEW_ALERTS"))
			{
				loginSetUp();
			}
			else if (action.equals("com.package.NOTIFY_CARS"))
			{
				HomeTab.appHeader.setThumbImage();
				if(appHeader != null)
					appHeader.setThumbImage();
				notifyCars();
			}
			else
			{
				HomeTab.appHeader.setThumbImage();
				if(appHeader != null)
					appHeader.setThumbImage();
			}
		}
	}
	
	/**
	 * One receiver instance is registered under four filters. The single unregisterReceiver call
	 * in onDestroy removes all of them.
	 */
	protected void registerListener()
	{
		alertsBroadCastReceiver = new AlertsBroadCastReceiver();
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("com.package.ACTION_LOGGED");
		registerReceiver(alertsBroadCastReceiver, loginFilter);
		IntentFilter logoutFilter = new IntentFilter();
		logoutFilter.addAction("com.package.ACTION_LOGGED_OUT");
		registerReceiver(alertsBroadCastReceiver, logoutFilter);
		IntentFilter alertsFilter = new IntentFilter();
		alertsFilter.addAction("com.package.IMAGE_CHANGE");
		registerReceiver(alertsBroadCastReceiver, alertsFilter);
		
		IntentFilter notifyCars = new IntentFilter();
		notifyCars.addAction("com.package.NOTIFY_CARS");
		registerReceiver(alertsBroadCastReceiver, notifyCars);
	}

	/**
	 * For status 0 the caller must already have set the success text. The userconfirmation
	 * preference, true by default, chooses between a dialog with Ok and a three-second dialog
	 * without buttons. Any other status takes its title from sysID and its message from
	 * AppUtils.getUserFriendlyErrorMessage. Status 20 shows SESSION_TIMEOUT, whose Ok renews the
	 * session.
	 */
	protected void showCustomDialog(int status, String sysID)
	{
		if (status == 0)
		{
			boolean userconf = getSharedPreferences("credentials",
					Activity.MODE_PRIVATE).getBoolean("userconfirmation", true);
			if (userconf)
				showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
			else
			{
				// show a short-lived confirmation that closes itself after three seconds
				showDialog(AppConstants.GENERAL_DIALOG_WITHOUT_OK);
				// A 3000 ms timer ticking every 1000 ms. The ticks do nothing, and onFinish
				// dismisses the dialog after about three seconds.
				new CountDownTimer(3000, 1000)
				{

					@Override
					public void onTick(long millisUntilFinished)
					{

					}

					@Override
					public void onFinish()
					{
						dismissDialog(AppConstants.GENERAL_DIALOG_WITHOUT_OK);
					}
				}.start();
			}
		}
		else
		{
			sDialogTitle = sysID;
			sDialogMessage = AppUtils.getAppUtilsObject()
					.getUserFriendlyErrorMessage(getApplicationContext(),
							status, sysID);
			if(status==20)
				showDialog(AppConstants.SESSION_TIMEOUT);
			else
				showDialog(AppConstants.GENERAL_DIALOG_WITH_OK);
		}
	}
	
	/**
	 * Returns the login of the first row whose recentlogin is 'TRUE'. It returns null if there is
	 * no such row, or if the query or the column lookup throws, since both exceptions are printed
	 * and swallowed.
	 */
	private String selectusername()
	{
		Databaseconstants db = new Databaseconstants(getApplicationContext(),
				"db", null, Databaseconstants.DATABASE_VERSION);

		String login = null;
		Cursor cursor = null;
		String selectusername = "select login from login where recentlogin = 'TRUE'";
		try
		{
			SQLiteDatabase inst = db.getReadableDatabase();
			cursor = inst.rawQuery(selectusername, null);
			final int idxlogin = cursor.getColumnIndexOrThrow("login");
			if (cursor.moveToFirst())
			{
				login = cursor.getString(idxlogin);
			}
			inst.close();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		// The cursor and helper are closed outside the try, so they are released even when the
		// query failed.
		if (cursor != null)
		{
			cursor.close();
		}
		db.close();
		return login;
	}

	/**
	 * Sets loginflag to 'true' on rows matching loginid. If no row matches, nothing changes. Any
	 * exception is printed and swallowed.
	 */
	private void updateflag(String loginid)
	{
		try
		{
			Databaseconstants db = new Databaseconstants(getApplicationContext(),
					"db", null, Databaseconstants.DATABASE_VERSION);
			SQLiteDatabase inst = db.getWritableDatabase();
			String sqlstmt = "update login set loginflag='true' where login=?";
			SQLiteStatement stm = inst.compileStatement(sqlstmt);
			stm.bindString(1, loginid);
			stm.execute();
			inst.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes every car in the list under one username with the same lastupdated value, the current
	 * time in milliseconds as text. A null list writes nothing. Each carName, airId, assetId and
	 * deviceId must be non-null, because SQLiteStatement.bindString rejects null.
	 */
	public long insertcardata(ArrayList<Cars> carsObjects,
			String username)
	{
		Date d = new Date();
		final String lastUpdatedTime = String.valueOf(d.getTime());

		long status = 0;
		Databaseconstants db = new Databaseconstants(getApplicationContext(),
				"db", null, Databaseconstants.DATABASE_VERSION);
		SQLiteDatabase inst = db.getWritableDatabase();
		String sqlstmt = "insert or replace into cars(name,air_id,asset_id,Flag,login,device_id,lastupdated) VALUES (?,?,?,?,?,?,?);";
		SQLiteStatement stm = inst.compileStatement(sqlstmt);
		if (carsObjects != null)
		{
			// The compiled statement is reused. Each pass rebinds all seven parameters before
			// executeInsert, so no value carries over from the previous car.
			for (int i = 0; i < carsObjects.size(); i++)
			{
				stm.bindString(1, carsObjects.get(i).carName);
				stm.bindString(2, carsObjects.get(i).airId);
				stm.bindString(3, carsObjects.get(i).assetId);
				// the first car in the list is flagged as the selected one
				stm.bindString(4, i == 0 ? "true" : "false");
				stm.bindString(5, username);
				stm.bindString(6, carsObjects.get(i).deviceId);
				stm.bindString(7, lastUpdatedTime);
				stm.executeInsert();
			}
		}

		inst.close();
		db.close();
		return status;
	}

	
	
	/**
	 * Keeps the terms progress bar in step with page loading: visible when a page starts loading
	 * and invisible when it finishes.
	 */
	private class WebViewClient extends android.webkit.WebViewClient
	{
		@Override
		public void onPageStarted(final WebView view, final String url,
				final Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			if (webViewProgressBar != null)
				webViewProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Links tapped in the terms text load inside the same WebView.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(final WebView view, final String url)
		{
			super.onPageFinished(view, url);
			if (webViewProgressBar != null)
				webViewProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Only a receiver registered by registerListener is unregistered here.
		if (alertsBroadCastReceiver != null)
			unregisterReceiver(alertsBroadCastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// The progress dialog is closed before the activity goes to the background, so it does not
		// stay attached to a paused window.
		dismissPopUp();
		super.onPause();
	}

	private void dismissPopUp()
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
}
