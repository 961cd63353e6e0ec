/*
 * Runs a four-digit passcode keypad that either sets a new passcode or checks one. onCreate wires
 * ten digit views and a backspace view, and reads an optional expected passcode from the starting
 * intent. Taps reach onClick and hardware keys reach onKeyDown; both edit password, redraw the
 * bullets and act once four digits are in. With an expected passcode, a match opens RootTab and a
 * mismatch shows dialog 1. Without one, reenterpwd parks the first entry and the second is
 * compared with it: dialog 0 saves the code to default preferences, while dialog 1 restarts entry.
 */
package com.norlera.android.lafontaine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Acts as the single click listener for all eleven keypad views, which onClick tells apart only by
 * the string tag set in onCreate.
 */
public class SecurityLock extends Activity implements View.OnClickListener {

	/**
	 * Default shared preferences; dialog 0 writes the confirmed passcode here under the key
	 * "password".
	 */
	SharedPreferences prefs;
	TextView title;
	/**
	 * Digits typed in the current entry, in order. The keypad disables itself at four, so only
	 * hardware keys can push it past four.
	 */
	String password = "";
	/**
	 * First entry during setup. It stays empty until four digits are typed once, and is cleared
	 * again by the mismatch dialog.
	 */
	String reenterpassword = "";
	/**
	 * Expected passcode taken from the starting intent. If it is null or empty, the screen runs in
	 * setup mode instead of checking mode.
	 */
	String savedPasscode = "";
	/**
	 * Set to true when onCreate finds a bundle in the starting intent's EXTRA_INTENT extra.
	 */
	boolean hasExtras;
	
	/**
	 * Message for dialog 1 (mismatch); PASSWORD_SUCESS below is the message for dialog 0
	 * (success).
	 */
	String PASSWORD_MISMATCH = "There was an error entering the passcode. Please make sure you enter the same passcode.";
	String PASSWORD_SUCESS = "Passcode has been entered. Next time you lauch the application you will be asked to enter the passcode. Please do not forget this passcode as it cannot be retrived";
	AlertDialog builder;

	/**
	 * Keypad views whose tags "0" to "9" and "bk" drive onClick; they are disabled while four
	 * digits are being judged.
	 */
	ImageView digitButton1, digitButton2, digitButton3, digitButton4,
			digitButton5, digitButton6, digitButton7, digitButton8,
			digitButton9, digitButton0, backspaceButton;
	
	/**
	 * Four indicators filled left to right; the number showing the bullet drawable equals the
	 * length of password.
	 */
	ImageView bulletView1, bulletView2, bulletView3, bulletView4;
	
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alert = null;
        switch(id) {
        case 0:
        	alert = new AlertDialog.Builder(SecurityLock.this)
        	.setTitle("Password Entered")
        	.setMessage(PASSWORD_SUCESS)
        	.setPositiveButton("Ok",
        			new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog,
        						int which) {
	        					// Only this path stores a new passcode. commit writes it
	        					// synchronously, so it is saved before finish() returns RESULT_OK
	        					// to the caller.
	        					SharedPreferences.Editor editor = prefs
	        							.edit();
	        					editor.putString("password", password);
	        					editor.commit();
	        					setResult(Activity.RESULT_OK);
	        					finish();
	        				}
        			})
        			.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    	// Dismissing with back closes the whole screen, so nothing is stored.
                    	public void onCancel(DialogInterface dialog) {
                    		try{
                        		finish();
                    		} catch (Exception e) {
    							e.printStackTrace();
    						}
                        	}})
        			.create();
        	break;
        case 1:
        	
        			alert = new AlertDialog.Builder(SecurityLock.this)
        			.setTitle("Password Error")
        			.setMessage(PASSWORD_MISMATCH)
        			.setPositiveButton("Ok",
        					new DialogInterface.OnClickListener() {
        						@Override
        						public void onClick(DialogInterface dialog,
        								int which) {
        								// Clearing both strings sends setup back to the first
        								// entry, because the next four digits will again go
        								// through reenterpwd.
        								password = "";
        								reenterpassword = "";
        								title.setText("Enter a passcode");
					        			bulletView1.setImageResource(R.drawable.no_bullet);
					        			bulletView2.setImageResource(R.drawable.no_bullet);
					        			bulletView3.setImageResource(R.drawable.no_bullet);
					        			bulletView4.setImageResource(R.drawable.no_bullet);

					        			// The keypad was disabled when the fourth digit arrived,
					        			// so it must be re-enabled here or no further taps would
					        			// register.
					        			digitButton1.setEnabled(true);
					        			digitButton2.setEnabled(true);
					        			digitButton3.setEnabled(true);
					        			digitButton4.setEnabled(true);
					        			digitButton5.setEnabled(true);
					        			digitButton6.setEnabled(true);
					        			digitButton7.setEnabled(true);
					        			digitButton8.setEnabled(true);
					        			digitButton9.setEnabled(true);
					        			digitButton0.setEnabled(true);
					        			backspaceButton.setEnabled(true);
        						}
        					})
        					.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            	// Cancelling the mismatch dialog leaves the screen instead of
                            	// retrying.
                            	public void onCancel(DialogInterface dialog) {
                            		try{
                                		finish();
                            		} catch (Exception e) {
        							e.printStackTrace();
        						}
                                	}})
        					.create();

        			
        			break;
        }
        		return alert;
        	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the window feature request is
		// rejected.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lock);

		// This is the same preference store that dialog 0 writes to.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		digitButton1 = (ImageView) findViewById(R.id.btn1);
		digitButton2 = (ImageView) findViewById(R.id.btn2);
		digitButton3 = (ImageView) findViewById(R.id.btn3);
		digitButton4 = (ImageView) findViewById(R.id.btn4);
		digitButton5 = (ImageView) findViewById(R.id.btn5);
		digitButton6 = (ImageView) findViewById(R.id.btn6);
		digitButton7 = (ImageView) findViewById(R.id.btn7);
		digitButton8 = (ImageView) findViewById(R.id.btn8);
		digitButton9 = (ImageView) findViewById(R.id.btn9);
		digitButton0 = (ImageView) findViewById(R.id.btn0);
		backspaceButton = (ImageView) findViewById(R.id.backsp);
		
		bulletView1 = (ImageView) findViewById(R.id.p1);
		bulletView2 = (ImageView) findViewById(R.id.p2);
		bulletView3 = (ImageView) findViewById(R.id.p3);
		bulletView4 = (ImageView) findViewById(R.id.p4);
		
		title = (TextView)findViewById(R.id.pwdtitle);

		// These tags are the only thing onClick reads to decide which digit, if any, was pressed.
		digitButton1.setTag("1");
		digitButton2.setTag("2");
		digitButton3.setTag("3");
		digitButton4.setTag("4");
		digitButton5.setTag("5");
		digitButton6.setTag("6");
		digitButton7.setTag("7");
		digitButton8.setTag("8");
		digitButton9.setTag("9");
		digitButton0.setTag("0");
		backspaceButton.setTag("bk");
		
		// The expected passcode arrives as the "pwd" string inside a bundle stored under
		// Intent.EXTRA_INTENT. Without that bundle, savedPasscode stays "" and the screen runs
		// setup.
		Intent startingIntent = getIntent();
		if(startingIntent != null){
			Bundle extras = startingIntent.getBundleExtra(Intent.EXTRA_INTENT);
			if(extras!=null){
				hasExtras = true;
				savedPasscode = extras.getString("pwd");
			}
		}
		
		// Dims the key while it is pressed and restores it on release. Returning false leaves the
		// touch unconsumed, so the normal click still fires and reaches onClick.
		digitButton1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton1.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton1.setAlpha(255);
				}
				return false;
			}

		});
		digitButton2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton2.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton2.setAlpha(255);
				}
				return false;
			}

		});
		digitButton3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton3.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton3.setAlpha(255);
				}
				return false;
			}

		});
		digitButton4.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton4.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton4.setAlpha(255);
				}
				return false;
			}

		});
		digitButton5.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton5.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton5.setAlpha(255);
				}
				return false;
			}

		});
		digitButton6.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton6.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton6.setAlpha(255);
				}
				return false;
			}

		});
		digitButton7.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton7.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton7.setAlpha(255);
				}
				return false;
			}

		});
		digitButton8.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton8.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton8.setAlpha(255);
				}
				return false;
			}

		});
		digitButton9.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton9.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton9.setAlpha(255);
				}
				return false;
			}

		});
		digitButton0.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					digitButton0.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					digitButton0.setAlpha(255);
				}
				return false;
			}

		});
		backspaceButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					backspaceButton.setAlpha(75);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					backspaceButton.setAlpha(255);
				}
				return false;
			}

		});
		
		// All keypad views share onClick, which dispatches on the tag.
		digitButton1.setOnClickListener(this);
		digitButton2.setOnClickListener(this);
		digitButton3.setOnClickListener(this);
		digitButton4.setOnClickListener(this);
		digitButton5.setOnClickListener(this);
		digitButton6.setOnClickListener(this);
		digitButton7.setOnClickListener(this);
		digitButton8.setOnClickListener(this);
		digitButton9.setOnClickListener(this);
		digitButton0.setOnClickListener(this);
		backspaceButton.setOnClickListener(this);
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_0)
				password = password.concat("0");
			if (event.getKeyCode() == KeyEvent.KEYCODE_1)
				password = password.concat("1");
			if (event.getKeyCode() == KeyEvent.KEYCODE_2)
				password = password.concat("2");
			if (event.getKeyCode() == KeyEvent.KEYCODE_3)
				password = password.concat("3");
			if (event.getKeyCode() == KeyEvent.KEYCODE_4)
				password = password.concat("4");
			if (event.getKeyCode() == KeyEvent.KEYCODE_5)
				password = password.concat("5");
			if (event.getKeyCode() == KeyEvent.KEYCODE_6)
				password = password.concat("6");
			if (event.getKeyCode() == KeyEvent.KEYCODE_7)
				password = password.concat("7");
			if (event.getKeyCode() == KeyEvent.KEYCODE_8)
				password = password.concat("8");
			if (event.getKeyCode() == KeyEvent.KEYCODE_9)
				password = password.concat("9");
			// Shortening keeps the first length-1 digits and clears every bullet from that
			// position on. For example, "123" becomes "12" and bullets 3 and 4 show no_bullet. An
			// empty password is left unchanged.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				int length = password.length();
				if (length > 0) {
					if (length == 1) {
						password = "";
						bulletView1.setImageResource(R.drawable.no_bullet);
						bulletView2.setImageResource(R.drawable.no_bullet);
						bulletView3.setImageResource(R.drawable.no_bullet);
						bulletView4.setImageResource(R.drawable.no_bullet);
					}
					if (length == 2) {
						password = password.substring(0, 1);
						bulletView2.setImageResource(R.drawable.no_bullet);
						bulletView3.setImageResource(R.drawable.no_bullet);
						bulletView4.setImageResource(R.drawable.no_bullet);
					}
					if (length == 3) {
						password = password.substring(0, 2);
						bulletView3.setImageResource(R.drawable.no_bullet);
						bulletView4.setImageResource(R.drawable.no_bullet);
					}
					if (length == 4) {
						password = password.substring(0, 3);
						bulletView4.setImageResource(R.drawable.no_bullet);
					}
				}
			}
			
// Reached only when password holds five or more digits. The keypad is disabled, and then the same
// mode checks as the four-digit case are run.
if(password.length()>4){
				
				digitButton1.setEnabled(false);
				digitButton2.setEnabled(false);
				digitButton3.setEnabled(false);
				digitButton4.setEnabled(false);
				digitButton5.setEnabled(false);
				digitButton6.setEnabled(false);
				digitButton7.setEnabled(false);
				digitButton8.setEnabled(false);
				digitButton9.setEnabled(false);
				digitButton0.setEnabled(false);
				backspaceButton.setEnabled(false);
				
				// Checking mode: only an exact match opens RootTab and closes this screen.
				if(savedPasscode != null && !savedPasscode.equalsIgnoreCase("")){
					if (savedPasscode.equals(password)) {
						Intent hscreen = new Intent(SecurityLock.this,
								RootTab.class);
						startActivity(hscreen);
						finish();
					}						
				}else{
					// Setup mode, first entry: it is moved into reenterpassword and the keypad is
					// reset for the confirmation.
					if(reenterpassword.trim().equalsIgnoreCase("")){
						reenterpwd();						
					}else{
						// Setup mode, second entry: the comparison trims and ignores case, which
						// for digits amounts to plain equality. A match raises dialog 0 and
						// anything else raises dialog 1.
						if (password.trim().equalsIgnoreCase(reenterpassword.trim())) {
							runOnUiThread(new Runnable() {
	
								@Override
								public void run() {
									showDialog(0);										
								}
									
							});
						} else {
							runOnUiThread(new Runnable() {
	
								@Override
								public void run() {
									showDialog(1);									
								}
							});
						}	
					}						
				}
				
			}else{
				// On the main thread runOnUiThread runs the action at once, so the bullets and the
				// check below happen before this method returns.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (password.length() == 1)
							bulletView1.setImageResource(R.drawable.bullet);
						if (password.length() == 2)
							bulletView2.setImageResource(R.drawable.bullet);
						if (password.length() == 3)
							bulletView3.setImageResource(R.drawable.bullet);
						// The fourth digit disables the whole keypad, so no further taps arrive
						// while the result is shown or the next entry is prepared.
						if (password.length() == 4) {
							digitButton1.setEnabled(false);
		        			digitButton2.setEnabled(false);
		        			digitButton3.setEnabled(false);
		        			digitButton4.setEnabled(false);
		        			digitButton5.setEnabled(false);
		        			digitButton6.setEnabled(false);
		        			digitButton7.setEnabled(false);
		        			digitButton8.setEnabled(false);
		        			digitButton9.setEnabled(false);
		        			digitButton0.setEnabled(false);
		        			backspaceButton.setEnabled(false);
							bulletView4.setImageResource(R.drawable.bullet);	
														
							// In checking mode a wrong code raises dialog 1, whose OK button
							// clears the entry and re-enables the keypad for another try.
							if(savedPasscode != null && !savedPasscode.equalsIgnoreCase("")){
	        					if (savedPasscode.equals(password)) {
									Intent hscreen = new Intent(SecurityLock.this, RootTab.class);
									startActivity(hscreen);
									finish();
	        					} else {
									showDialog(1);										
								}							
							}else{
								if(reenterpassword.trim().equalsIgnoreCase("")){
									reenterpwd();
								}else{
									if (password.trim().equalsIgnoreCase(reenterpassword.trim())) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												showDialog(0);													
											}
												
										});
									} else {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												showDialog(1);												
											}
										});
									}
								}							
							}															       					
						}
					}
				});
			}

		// Always defers to the default handling afterwards, so keys such as back still work.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		// Concatenating with "" turns a missing tag into "null", which matches no branch, so a
		// view without a tag changes nothing.
		String tag = "" + v.getTag();

		if (tag.trim().equalsIgnoreCase("1"))
			password = password.concat("1");
		if (tag.trim().equalsIgnoreCase("2"))
			password = password.concat("2");
		if (tag.trim().equalsIgnoreCase("3"))
			password = password.concat("3");
		if (tag.trim().equalsIgnoreCase("4"))
			password = password.concat("4");
		if (tag.trim().equalsIgnoreCase("5"))
			password = password.concat("5");
		if (tag.trim().equalsIgnoreCase("6"))
			password = password.concat("6");
		if (tag.trim().equalsIgnoreCase("7"))
			password = password.concat("7");
		if (tag.trim().equalsIgnoreCase("8"))
			password = password.concat("8");
		if (tag.trim().equalsIgnoreCase("9"))
			password = password.concat("9");
		if (tag.trim().equalsIgnoreCase("0"))
			password = password.concat("0");

		// Backspace keeps the first length-1 digits and blanks the bullets from that position on.
		// For example, "12" becomes "1" and bullets 2 to 4 are cleared.
		if (tag.trim().equalsIgnoreCase("bk")) {
			int length = password.length();
			if (length > 0) {
				if (length == 1) {
					password = "";
					bulletView1.setImageResource(R.drawable.no_bullet);
					bulletView2.setImageResource(R.drawable.no_bullet);
					bulletView3.setImageResource(R.drawable.no_bullet);
					bulletView4.setImageResource(R.drawable.no_bullet);
				}
				if (length == 2) {
					password = password.substring(0, 1);
					bulletView2.setImageResource(R.drawable.no_bullet);
					bulletView3.setImageResource(R.drawable.no_bullet);
					bulletView4.setImageResource(R.drawable.no_bullet);
				}
				if (length == 3) {
					password = password.substring(0, 2);
					bulletView3.setImageResource(R.drawable.no_bullet);
					bulletView4.setImageResource(R.drawable.no_bullet);
				}
				if (length == 4) {
					password = password.substring(0, 3);
					bulletView4.setImageResource(R.drawable.no_bullet);
				}
			}
		}


		// With the keypad disabled at four digits, this branch is not normally reached from taps.
		// It repeats the evaluation used in onKeyDown.
		if(password.length()>4){
			
			digitButton1.setEnabled(false);
			digitButton2.setEnabled(false);
			digitButton3.setEnabled(false);
			digitButton4.setEnabled(false);
			digitButton5.setEnabled(false);
			digitButton6.setEnabled(false);
			digitButton7.setEnabled(false);
			digitButton8.setEnabled(false);
			digitButton9.setEnabled(false);
			digitButton0.setEnabled(false);
			backspaceButton.setEnabled(false);
			
			if(savedPasscode != null && !savedPasscode.equalsIgnoreCase("")){
				if (savedPasscode.equals(password)) {
					Intent hscreen = new Intent(SecurityLock.this,
							RootTab.class);
					startActivity(hscreen);
					finish();
				}						
			}else{
				if(reenterpassword.trim().equalsIgnoreCase("")){
					reenterpwd();						
				}else{
					if (password.trim().equalsIgnoreCase(reenterpassword.trim())) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showDialog(0);										
							}
								
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showDialog(1);									
							}
						});
					}	
				}						
			}
			
			
		}else{
			
			// Redraws only the bullet matching the new length; earlier bullets keep their state
			// from the previous taps.
			runOnUiThread(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (password.length() == 1)
						bulletView1.setImageResource(R.drawable.bullet);
					if (password.length() == 2)
						bulletView2.setImageResource(R.drawable.bullet);
					if (password.length() == 3)
						bulletView3.setImageResource(R.drawable.bullet);
					// Four digits complete an entry: the keypad is locked, the last bullet is
					// shown, and the entry is judged by mode.
					if (password.length() == 4) {
						digitButton1.setEnabled(false);
	        			digitButton2.setEnabled(false);
	        			digitButton3.setEnabled(false);
	        			digitButton4.setEnabled(false);
	        			digitButton5.setEnabled(false);
	        			digitButton6.setEnabled(false);
	        			digitButton7.setEnabled(false);
	        			digitButton8.setEnabled(false);
	        			digitButton9.setEnabled(false);
	        			digitButton0.setEnabled(false);
	        			backspaceButton.setEnabled(false);
						bulletView4.setImageResource(R.drawable.bullet);		
						
						// In checking mode, an exact match opens RootTab and finishes; any other
						// code raises dialog 1.
						if(savedPasscode != null && !savedPasscode.equalsIgnoreCase("")){
        					if (savedPasscode.equals(password)) {
								Intent hscreen = new Intent(SecurityLock.this, RootTab.class);
								startActivity(hscreen);
								finish();
        					} else {
								showDialog(1);										
							}							
						}else{
							// An empty reenterpassword means this was the first setup entry, so it
							// is stored for confirmation. Otherwise this entry is the confirmation
							// and is compared with it.
							if(reenterpassword.trim().equalsIgnoreCase("")){
								reenterpwd();
							}else{
								if (password.trim().equalsIgnoreCase(reenterpassword.trim())) {
									showDialog(0);
								} else {
									showDialog(1);												
								}
							}							
						}										
					}
				}
			});
		}
	
	}

	/**
	 * Switches setup from the first to the second entry. It saves the typed digits, clears
	 * password, relabels the title, blanks all bullets and re-enables the keypad.
	 */
	private void reenterpwd(){
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The copy must happen before password is cleared, or the first entry would be
				// lost and reenterpassword would stay empty, looping back here.
				reenterpassword = password;
				password = "";
				title.setText("Re-enter your passcode");
				bulletView1.setImageResource(R.drawable.no_bullet);
    			bulletView2.setImageResource(R.drawable.no_bullet);
    			bulletView3.setImageResource(R.drawable.no_bullet);
    			bulletView4.setImageResource(R.drawable.no_bullet);

    			digitButton1.setEnabled(true);
    			digitButton2.setEnabled(true);
    			digitButton3.setEnabled(true);
    			digitButton4.setEnabled(true);
    			digitButton5.setEnabled(true);
    			digitButton6.setEnabled(true);
    			digitButton7.setEnabled(true);
    			digitButton8.setEnabled(true);
    			digitButton9.setEnabled(true);
    			digitButton0.setEnabled(true);
    			backspaceButton.setEnabled(true);
				
			}
		});
	}
}
