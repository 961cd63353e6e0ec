/*
 * Base screen for editing a device's alert schedule. It loads a ScheduleDataSet from
 * TrackDatabase, shows its start and end dates, and lets the user change them with a date/time
 * picker dialog and with repeat and weekday screens whose results arrive in onActivityResult.
 * Dates sit in dataSet as strings in a fixed GMT-8 storage format and are converted to the device
 * time zone for display, date-only for weekly schedules. The picker's Set handler checks each
 * pick, stores it in the mYear to mMinute fields and calls updateDate, which writes both the
 * stored and the shown form. getAlertDataFromDatabase must run first, because the other methods
 * read dataSet, and startOrEndDate must name the target before the picker is shown.
 */
package com.norlera.android.lafontaine.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.modelclass.ScheduleDataSet;
import com.norlera.android.lafontaine.track.SmartFenceMap;
import com.norlera.android.lafontaine.track.TrackDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Acts as the Ok-button listener for the two message dialogs built in onCreateDialog.
 */
public abstract class ScheduleActivity extends ViperActivity implements DialogInterface.OnClickListener {
	/**
	 * Sentinel for displayDate meaning "use the current time" instead of the picked fields;
	 * updateDate passes it only while startOrEndDate is still -1.
	 */
	private static final String CURRENT = "current";
	/**
	 * Last accepted picker values; displayDate builds the chosen date from these five fields.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
	protected TextView startDateView;
	protected TextView endDateView;
	protected ToggleButton speedAlertToggle;
	protected ToggleButton scheduleAlertToggle;
	/**
	 * Day label ids in Monday-first order; index i matches the i-th flag of the hyphen-separated
	 * days string and the indexes returned by the weekday screen.
	 */
	protected int[] daysInTextView = { R.id.monday, R.id.tuesday, R.id.wednesday,
									   R.id.thursday, R.id.friday, R.id.saturday, 
									   R.id.sunday };
	protected final int BLUE_COLOR = Color.rgb(16, 134, 214); 
	protected String[] wheelArray;
	
	protected String deviceId;
	protected String radius;
	/**
	 * Targets for startOrEndDate; only START_DATE gets start handling, and any other value makes
	 * the Set handler check the pick as an end date.
	 */
	protected static final int START_DATE = 2;
	protected static final int END_DATE = 3;
	protected static final int START_TIME = 4;
	protected static final int END_TIME = 5;
	/**
	 * -1 means no target has been chosen; updateDate then passes CURRENT and displayDate updates
	 * neither view.
	 */
	protected int startOrEndDate = -1;
	protected int startOrEndTime = -1;
	protected ScheduleDataSet dataSet;
	/**
	 * Stored-format dates stashed when weekly is chosen between 23:30 and 23:59, and restored when
	 * repeat later changes away from weekly.
	 */
	protected String startDate;
	protected String endDate;
	protected TextView repeatView;
	/**
	 * Picker dialog kept so the Set handler can reset it after a rejected pick.
	 */
	private Dialog dialog;
	/**
	 * Selects which alert record getAlertDataFromDatabase loads; value 1 also leaves the wheel
	 * value out of getVerificationData.
	 */
	protected int alertType = 0;
	protected String verificationData = "";
	protected boolean isAlertOn = false;
	/**
	 * Set when weekly was chosen with the hour at 23 and the minute at least 30;
	 * getSavedDateInDisplayFormat then shows weekly dates one day earlier.
	 */
	protected boolean isGreaterThanElevanThirty = false;
	
	
	/**
	 * Loads the saved alert for alertType and deviceId. The picker position is reset to 0 when the
	 * saved units differ from the current units preference, because the index would point into the
	 * other unit's list. Metric units are saved as "kmph", the form sent to the server.
	 */
	protected void getAlertDataFromDatabase() {
		TrackDatabase db = TrackDatabase.getInstance(getApplicationContext());
		dataSet = db.getAlertData(alertType, deviceId);	
		isAlertOn = dataSet.speedAlertToggleValue;
		String units = AppUtils.getAppUtilsObject().getUnitsPref(1);
		// Example: with the preference at "km/h" and a record saved as "kmph" the position is
		// kept; a record saved with any other units string drops to 0.
		if(!dataSet.units.equals(units.equals("km/h") ? "kmph" : units)) {
			dataSet.position = 0;
		}
	
	}
	
	
	/**
	 * Fills both date views from the stored GMT-8 strings; isWeekly gives the date-only display.
	 */
	private void showTime(boolean isWeekly) throws ParseException {
		String start = getSavedDateInDisplayFormat(dataSet.startDate, isWeekly);
		String end = getSavedDateInDisplayFormat(dataSet.endDate, isWeekly);
		startDateView.setText(start);
		endDateView.setText(end);
	}

	/**
	 * Shows the repeat mode and, for weekly schedules, reveals the day row and colours each day
	 * whose flag is "1", so "1-0-1-0-0-0-0" highlights Monday and Wednesday. The days string must
	 * hold seven flags.
	 */
	protected void loadScheduleData() throws ParseException {
		repeatView.setText(dataSet.repeat);
		boolean isWeekly = false;
		if(dataSet.repeat.equals("Weekly")) {
			isWeekly = true;
			RelativeLayout weeklyLayout = (RelativeLayout)findViewById(R.id.weekly);
			weeklyLayout.setVisibility(RelativeLayout.VISIBLE);
			String[] selectedDays = dataSet.days.split("-");
			int size = daysInTextView.length;
			for(int i = 0; i<size; i++) {
				if(selectedDays[i].equals("1")) {
					TextView dayView = (TextView)findViewById(daysInTextView[i]);
					dayView.setTextColor(BLUE_COLOR);
				}
			}
		 
		} 
		
		showTime(isWeekly);
	}
	
	

	/**
	 * Concatenates the current settings into one string: speed toggle, the selected wheel value
	 * unless alertType is 1, schedule toggle, then the shown dates and repeat mode only when
	 * scheduling is on, and SmartFenceMap.isEqualAddress last. With speed on, wheel value "60" and
	 * schedule off the result starts "true60false". Returns "" when dataSet is null.
	 */
	protected String getVerificationData() throws ParseException {
		
		String data = "";
		if(dataSet != null) {
			data += dataSet.speedAlertToggleValue;
			String time = "" + dataSet.scheduleToggleValue;
			if(dataSet.scheduleToggleValue) {
				time += (String)startDateView.getText();
				time += (String)endDateView.getText();
				time += dataSet.repeat;
			}
			time += SmartFenceMap.isEqualAddress;
			if(alertType != 1) {
				data += dataSet.wheelArray[dataSet.position] + time;
			} else {
				data += time;
			}
		}
		
		return data;
		
	}
	

	
	/**
	 * Parses a stored GMT-8 string and reformats it in the device zone: date-only when isToday
	 * (passed true for weekly), otherwise with time in 24-hour or 12-hour form per preference. A
	 * stored 22:00 shows as 01:00 the next day on a GMT-5 device.
	 */
	private String getSavedDateInDisplayFormat(String serverFormat, boolean isToday) throws ParseException {
		
	       // Saved dates are kept in GMT-8
	       SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
	       displayFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
	       Date date = displayFormat.parse(serverFormat);
	       
	       if(isToday) {
	    	   displayFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");
	    	   displayFormat.setTimeZone(TimeZone.getDefault());
	    	   // A weekly start chosen late at night was stored one day ahead in onActivityResult,
	    	   // so one day is taken off here to show today's date.
	    	   if(isGreaterThanElevanThirty) {
	    		   Calendar calendar = Calendar.getInstance();
	    		   calendar.setTime(date);
	    		   calendar.add(Calendar.DATE, -1);
	    		   date = calendar.getTime();
	    	   }
	       } else {
	    	   if(AppUtils.getAppUtilsObject().is24hour()) {
	    		   displayFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
	    	   } else {
	    		   displayFormat = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a");
	    	   }
	       	   displayFormat.setTimeZone(TimeZone.getDefault());
	       }
	       
	       return displayFormat.format(date);
		
	
	}

	
	/**
	 * Returns the date in the saved GMT-8 storage format.
	 */
	private String getTimeInSavedFormat(Date date) {
		// A fixed GMT-8 offset, so stored strings do not shift with daylight saving.
		SimpleDateFormat datePST = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		datePST.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		
		return datePST.format(date);
	}

	/**
	 * Dialogs are built on getParent(), the hosting activity, so this screen is expected to run
	 * embedded in an activity group.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		switch (id) {
		// This is the date/time picker. The dialog is also kept in this.dialog so the Set handler
		// can reset the picker when a pick is rejected.
		case AppConstants.CUSTOMIZED_DATE_TIME_PICKER:
			
			final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
	        final DateTimePicker mDateTimePicker = (DateTimePicker)mDateTimeDialogView.findViewById(R.id.DateTimePicker);
	        
	         Button cancel = (Button)mDateTimeDialogView.findViewById(R.id.CancelDialog);
	        
	        Button set = (Button)mDateTimeDialogView.findViewById(R.id.SetDateTime);
			set.setOnClickListener(new View.OnClickListener() {
	    		 
				public void onClick(View v) {
					 mDateTimePicker.clearAllFocus();
					  Date inputDate = new Date(mDateTimePicker.get(Calendar.YEAR), 
							  	mDateTimePicker.get(Calendar.MONTH), 
							  	mDateTimePicker.get(Calendar.DAY_OF_MONTH),
							  	mDateTimePicker.get(Calendar.HOUR_OF_DAY),
							  	mDateTimePicker.get(Calendar.MINUTE)
							  );
					  Calendar currentCalender = Calendar.getInstance();
					  // A start pick must pass compareTwoDates against a minimum: now plus 30
					  // minutes, or, for weekly schedules between 23:30 and 23:59, the same clock
					  // time tomorrow. At 14:10 the minimum is 14:40; at 23:45 weekly it is 23:45
					  // next day.
					  if(startOrEndDate == START_DATE) {
						  Date currentDate;
						  if(repeatView.getText().equals("Weekly")) {
							 if(currentCalender.get(Calendar.HOUR_OF_DAY) >= 23 && currentCalender.get(Calendar.MINUTE) >= 30) {
								 currentCalender.add(Calendar.DATE, 1);
								 currentDate = new Date(currentCalender.get(Calendar.YEAR), 
									 	   currentCalender.get(Calendar.MONTH), 
										   currentCalender.get(Calendar.DATE), 
										   currentCalender.get(Calendar.HOUR_OF_DAY), 
										   currentCalender.get(Calendar.MINUTE)); 
							 } else {
								 currentCalender.add(Calendar.MINUTE, 30);
								 currentDate = new Date(currentCalender.get(Calendar.YEAR), 
										   currentCalender.get(Calendar.MONTH), 
										   currentCalender.get(Calendar.DATE), 
										   currentCalender.get(Calendar.HOUR_OF_DAY), 
										   currentCalender.get(Calendar.MINUTE)); 
							}
						  } else {
							  currentCalender.add(Calendar.MINUTE, 30);
							  currentDate = new Date(currentCalender.get(Calendar.YEAR), 
									   currentCalender.get(Calendar.MONTH), 
									   currentCalender.get(Calendar.DATE), 
									   currentCalender.get(Calendar.HOUR_OF_DAY), 
									   currentCalender.get(Calendar.MINUTE)); 
						  }
						  // On acceptance the pick is copied into the m fields and written by
						  // updateDate before the dialog is removed; otherwise the picker is reset
						  // and stays open.
						  if(AppUtils.getAppUtilsObject().compareTwoDates(inputDate, currentDate)) {
							    mYear = mDateTimePicker.get(Calendar.YEAR);
							    mMonth = mDateTimePicker.get(Calendar.MONTH);
								mDay = mDateTimePicker.get(Calendar.DAY_OF_MONTH);
								mHour = mDateTimePicker.get(Calendar.HOUR_OF_DAY);
								mMinute = mDateTimePicker.get(Calendar.MINUTE);
							
								updateDate();
								removeDialog(id);
						  } else {
							  resetDateTimePicker(ScheduleActivity.this.dialog);
						  }
					  } else {
						  // An end pick is checked against the start currently shown, parsed back
						  // through dataSet.getDateInServerFormat; a rejected pick resets the
						  // picker and shows a toast.
						  try {
							 
							  Calendar savedStartDate = null;
							  if(repeatView.getText().equals("Weekly")) {
								  savedStartDate = dataSet.getDateInServerFormat((startDateView.getText().toString()), "Weekly");
								  
							  } else {
								   savedStartDate = dataSet.getDateInServerFormat((startDateView.getText().toString()), null);
							  }
							  
								Date savedDate = new Date(savedStartDate.get(Calendar.YEAR), 
										savedStartDate.get(Calendar.MONTH),
										savedStartDate.get(Calendar.DATE), 
										savedStartDate.get(Calendar.HOUR_OF_DAY), 
										savedStartDate.get(Calendar.MINUTE));
								if(AppUtils.getAppUtilsObject().compareTwoDates(inputDate, savedDate)) {
									mYear = mDateTimePicker.get(Calendar.YEAR);
								    mMonth = mDateTimePicker.get(Calendar.MONTH);
									mDay = mDateTimePicker.get(Calendar.DAY_OF_MONTH);
									// Weekly schedules take only the date from the picker; hour
									// and minute come from the current clock.
									if(repeatView.getText().equals("Weekly")) {
										mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
										mMinute = Calendar.getInstance().get(Calendar.MINUTE);
									} else {
										mHour = mDateTimePicker.get(Calendar.HOUR_OF_DAY);
										mMinute = mDateTimePicker.get(Calendar.MINUTE);
									}
									
									updateDate();
									removeDialog(id);
									
								}else {
									resetDateTimePicker(ScheduleActivity.this.dialog);
									Toast.makeText(getApplicationContext(), "The End date must chronologically come after the Start date.", Toast.LENGTH_SHORT).show();
								}
								
						  } catch(ParseException e) {
							  // If the shown start cannot be parsed nothing is stored and the
							  // dialog stays open.
							  e.printStackTrace();
						  }
					  }
				}
			});
			
			cancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					removeDialog(id);
				}
			});
			
			mDateTimePicker.setIs24HourView(AppUtils.getAppUtilsObject().is24hour());		
			
			// Kept in the field as well so the Set handler can reach it later; removeDialog(id)
			// discards it, so the next showDialog builds a fresh picker.
			this.dialog = new AlertDialog.Builder(getParent()).setView(mDateTimeDialogView).create();
			dialog = this.dialog;
			
			break;
		
		case AppConstants.NO_WEEK_SELECTED_ID:
			 dialog = new AlertDialog.Builder(getParent()).setMessage(getString(R.string.no_week_selected)).setPositiveButton("Ok", this).create();
			break;
		case AppConstants.ALL_WEEK_DAY_PATTERN:
			 // Not cancelable, so the dialog closes only through Ok, which goes to this activity's
			 // onClick.
			 dialog = new AlertDialog.Builder(getParent()).setMessage(getString(R.string.all_week_day_pattern)).setCancelable(false).setPositiveButton("Ok", this).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case AppConstants.CUSTOMIZED_DATE_TIME_PICKER:
			resetDateTimePicker(dialog);
			break;

		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Sets the picker's starting value: for a start, the shown start, or for weekly schedules
	 * tomorrow at the current time, or the stored start plus one day between 23:30 and 23:59; for
	 * an end, the shown end. Weekly mode also disables the date/time switch buttons. A parse error
	 * is only logged and leaves the picker as it was.
	 */
	private void resetDateTimePicker(Dialog dialog) {
		DateTimePicker mDateTimePicker = (DateTimePicker)dialog.findViewById(R.id.DateTimePicker);
		
		mDateTimePicker.setIs24HourView(AppUtils.getAppUtilsObject().is24hour());
		
		if(repeatView.getText().equals("Weekly")) {
			dialog.findViewById(R.id.SwitchToDate).setEnabled(false);
			dialog.findViewById(R.id.SwitchToTime).setEnabled(false);
		}
		
		  try {
			  if(startOrEndDate == START_DATE) {
					Calendar calendar = null;
					if(repeatView.getText().equals("Weekly")) {
						if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 23 && Calendar.getInstance().get(Calendar.MINUTE) >= 30) {
							calendar = dataSet.getDateInServerFormat(dataSet.startDate, "EEE, MMM dd, yyyy HH:mm");
							calendar.add(Calendar.DATE, 1);
						} else {
							calendar = Calendar.getInstance();
							calendar.add(Calendar.DATE, 1);
						}
					} else {
						calendar = dataSet.getDateInServerFormat(startDateView.getText().toString(), null);
					}
					mDateTimePicker.updateDate(calendar);
				} else {
					Calendar calendar = null; 
					if(repeatView.getText().equals("Weekly")) {
						calendar = dataSet.getDateInServerFormat(endDateView.getText().toString(), "Weekly");
					} else {
						calendar = dataSet.getDateInServerFormat(endDateView.getText().toString(), null);
					}
					mDateTimePicker.updateDate(calendar);
				}
		 } catch (ParseException e) {
			e.printStackTrace();
			}
	}

	/**
	 * Passes CURRENT only when no target was chosen, so displayDate uses the current time instead
	 * of the picked fields.
	 */
	private void updateDate() {
			String str = CURRENT;

			if (startOrEndDate != -1) {
				str = "";
			} 
			displayDate(str);
		
	}
	

	/**
	 * Writes the chosen date into dataSet in GMT-8 stored form and into the views in display form.
	 * A new start also replaces the end: one hour later, or one day later for weekly, so a
	 * non-weekly start at 09:15 sets the end to 10:15.
	 */
	private void displayDate(String str) {
		
		SimpleDateFormat dateFormat;
		// Weekly dates are shown without a time; the others follow the 12 or 24-hour preference.
		if(dataSet.repeat.equals("Weekly")) {
			dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");
		} else if(AppUtils.getAppUtilsObject().is24hour()) {
			dateFormat  = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		} else {
			dateFormat  = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a");
		}
		
		Calendar calender = Calendar.getInstance();
		Date date;
		
		if(!str.equals(CURRENT)) {
			// Calendar.set changes only these five fields and keeps the current seconds and
			// milliseconds.
			calender.set(mYear, mMonth, mDay, mHour, mMinute);
			date = calender.getTime();
		} else {
			date = new Date();
		}
		

		switch (startOrEndDate) {

			case START_DATE:
				
				if(!repeatView.getText().equals("Weekly")) {
	
					// End defaults to one hour after the start
					dataSet.startDate = getTimeInSavedFormat(date);
					String startDateValue = dateFormat.format(date);
					startDateView.setText(startDateValue);
					// Calendar.add carries into the date, so a start at 23:30 gives an end at
					// 00:30 the next day.
					calender.add(Calendar.HOUR_OF_DAY, 1);
					date = calender.getTime();
					dataSet.endDate =  getTimeInSavedFormat(date);
					String endDateValue = dateFormat.format(date);
					endDateView.setText(endDateValue);
				} else {
					// Weekly schedules end one day after the start
					dataSet.startDate = getTimeInSavedFormat(date);
					String endDateValue = dateFormat.format(date);
					startDateView.setText(endDateValue);
					calender.add(Calendar.DATE, 1);
					date = calender.getTime();
					dataSet.endDate =  getTimeInSavedFormat(date);
					endDateValue = dateFormat.format(date);
					endDateView.setText(endDateValue);
				}
				break;
			case END_DATE:
				dataSet.endDate =  getTimeInSavedFormat(date);
				String endDateValue = dateFormat.format(date);
				endDateView.setText(endDateValue);
				break;
			default:
				break;

		}
		
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// REPEAT_OPTION returns the chosen repeat mode in the intent action. Leaving weekly
			// restores the dates stashed when weekly was entered.
			case AppConstants.REPEAT_OPTION:
				if(resultCode == RESULT_OK) {
					// The repeat mode arrives as the intent action; an empty action still
					// overwrites dataSet.repeat but leaves the views untouched.
					dataSet.repeat = data.getAction();
					if(!TextUtils.isEmpty(dataSet.repeat)) {
						repeatView.setText(dataSet.repeat);
						if(dataSet.repeat.equals("Weekly")) {
							RelativeLayout weeklyLayout = (RelativeLayout)findViewById(R.id.weekly);
							weeklyLayout.setVisibility(RelativeLayout.VISIBLE);
							
							try {
								Calendar calendar = Calendar.getInstance();
								// Between 23:30 and 23:59 the current start and end are stashed
								// and both are set to this time tomorrow in GMT-8 form;
								// isGreaterThanElevanThirty makes the display show them a day
								// earlier.
								if(calendar.get(Calendar.HOUR_OF_DAY) >= 23 && calendar.get(Calendar.MINUTE) >= 30) {
								 calendar.add(Calendar.DATE, 1);
								 SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
								 dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
								 startDate = dataSet.startDate;
								 endDate = dataSet.endDate;
								 dataSet.startDate = dateFormat.format(calendar.getTime());
								 dataSet.endDate = dataSet.startDate;
								 isGreaterThanElevanThirty = true;
								} else {
									isGreaterThanElevanThirty = false;
								}
								showTime(true);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							// Clears every day highlight and flag, so a new weekly choice starts
							// with no days selected.
							clearSelectedDays();
							
						} else {
							RelativeLayout weeklyLayout = (RelativeLayout)findViewById(R.id.weekly);
							weeklyLayout.setVisibility(RelativeLayout.GONE);
							// Leaving weekly hides the day row and clears all seven flags.
							dataSet.days = "0-0-0-0-0-0-0";
							
							try {
								// Restore the dates saved before switching to weekly
								if(!TextUtils.isEmpty(startDate)) {
									dataSet.startDate = startDate;
									dataSet.endDate = endDate;
								}
									showTime(false);
							} catch (ParseException e) {
								e.printStackTrace();
							}
												
						}
						
					}
					
				}
				break;
			// WEEKLY_OPTION returns the chosen days. All seven days selected shows the
			// ALL_WEEK_DAY_PATTERN dialog and switches repeat to "Never".
			case AppConstants.WEEKLY_OPTION:
				if(resultCode == RESULT_OK) {
					// The flags come as a string in "stringExtra", while the labels to colour come
					// from the separate index list in "stringArrayExtra", each index 0 to 6 into
					// daysInTextView.
					clearSelectedDays();
					Bundle bundle = data.getExtras();
					dataSet.days = bundle.getString("stringExtra");
					if(dataSet.days.equals("1-1-1-1-1-1-1")) {
						showDialog(AppConstants.ALL_WEEK_DAY_PATTERN);
						dataSet.repeat = "Never";
					} else {
						dataSet.repeat = "Weekly";
					}
					ArrayList<Integer> selectedDays = data.getIntegerArrayListExtra("stringArrayExtra");
					int length = selectedDays.size();
					for(int i = 0; i<length; i++) {
						TextView dayView =  (TextView)findViewById(daysInTextView[selectedDays.get(i)]);
						dayView.setTextColor(BLUE_COLOR);
						
					}
					
				}
				break;
		}

	}
	
	/**
	 * Turns all seven day labels black and clears every flag in dataSet.days; dataSet must already
	 * be loaded.
	 */
	private void clearSelectedDays() {
		int length = daysInTextView.length;
		for(int i = 0; i<length; i++) {
			TextView dayView = (TextView)findViewById(daysInTextView[i]);
			dayView.setTextColor(Color.BLACK);
		}
		dataSet.days = "0-0-0-0-0-0-0";
	}
	
	/**
	 * Parses a stored GMT-8 string, formats it in the device zone with the 12 or 24-hour pattern
	 * and parses that text back into a Date. For type "Never" the result is moved 28 minutes
	 * earlier, so a stored 10:00 becomes 09:32. type must not be null.
	 */
	protected java.util.Date getDateInDisplayFormat(String savedDate, String type) throws ParseException {
		java.util.Date displayDate = null;
		
	       SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
	       displayFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
	       Date date = displayFormat.parse(savedDate);
	       
	       if(AppUtils.getAppUtilsObject().is24hour()) {
	    	   displayFormat = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
	       } else {
	    	   displayFormat = new SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a");
	       }
	       displayFormat.setTimeZone(TimeZone.getDefault());
	       
	       String formattedString = displayFormat.format(date);
	       date = displayFormat.parse(formattedString);
	       
	       Calendar calendar = Calendar.getInstance();
	       calendar.setTime(date);
	       if(type.equals("Never")) {
	    	  calendar.add(Calendar.MINUTE, -28);
	       } 
	       displayDate = calendar.getTime();
	       	
	       
	       return displayDate;
	       	
	}

	
}
