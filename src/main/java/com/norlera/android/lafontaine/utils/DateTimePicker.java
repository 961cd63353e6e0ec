/*
 * Keeps one Calendar in step with a date picker and a time picker. Both pickers start from the
 * current moment, their change listeners write into the calendar, and get reads from it.
 * updateDate pushes a calendar into both. The pages sit in a ViewSwitcher, and each button
 * disables itself on use, so only the button for the hidden page is enabled.
 */
package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.norlera.android.lafontaine.R;

import java.util.Calendar;

/**
 * A date and a time picker in one view, one page at a time (the date page first); the two buttons
 * switch between the pages. get reads the picked date and time.
 */
public class DateTimePicker extends RelativeLayout implements View.OnClickListener, DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	private final DatePicker datePicker;

	private final TimePicker timePicker;

	private final ViewSwitcher viewSwitcher;

	/**
	 * The listeners and updateDate write this calendar, and get reads only this calendar, never
	 * the pickers.
	 */
	private final Calendar mCalendar;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCalendar = Calendar.getInstance();

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.datetimepicker, this, true);
		// Inflated without a parent, so they can still be added to the switcher below, which would
		// throw if they already had one.
		View datePickerView = inflater.inflate(R.layout.datepicker, null);
		View timePickerView = inflater.inflate(R.layout.timepicker, null);

		datePicker = (DatePicker) datePickerView.findViewById(R.id.DatePicker);
		// Passing this as the listener routes date changes to onDateChanged.
		datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);

		timePicker = (TimePicker) timePickerView.findViewById(R.id.TimePicker);
		timePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);
		// Index 0 is the date page and index 1 the time page; showPrevious and showNext in onClick
		// depend on this order.
		viewSwitcher.addView(datePickerView, 0);
		viewSwitcher.addView(timePickerView, 1);

		// The date page shows first, so its button starts disabled.
		findViewById(R.id.SwitchToDate).setEnabled(false);
		findViewById(R.id.SwitchToDate).setOnClickListener(this);
		findViewById(R.id.SwitchToTime).setOnClickListener(this);
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Sets only year, month and day, so hour and minute stay. monthOfYear is zero-based like
		// Calendar.MONTH.
		mCalendar.set(year, monthOfYear, dayOfMonth);
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SwitchToDate:
			v.setEnabled(false);
			findViewById(R.id.SwitchToTime).setEnabled(true);
			viewSwitcher.showPrevious();
			break;
		case R.id.SwitchToTime:
			v.setEnabled(false);
			findViewById(R.id.SwitchToDate).setEnabled(true);
			viewSwitcher.showNext();
			break;
		}
	}

	/**
	 * field is a Calendar constant, for example Calendar.HOUR_OF_DAY.
	 */
	public int get(int field) {
		return mCalendar.get(field);
	}

	/**
	 * Takes the focus off both pickers, so that a value being typed in is committed.
	 */
	public void clearAllFocus() {
		datePicker.clearFocus();
		timePicker.clearFocus();
	}

	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	/**
	 * Sets both the date and the time from calendar.
	 */
	public void updateDate(Calendar calendar) {
		// Copies the instant instead of keeping the caller's calendar. Seconds and milliseconds
		// come along too, and get still returns them, though the pickers do not show them.
		mCalendar.setTimeInMillis(calendar.getTimeInMillis());
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
}
