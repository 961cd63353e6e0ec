/*
 * Custom RelativeLayout that inflates the schedule layout into itself when built, so the schedule
 * controls can be placed in XML as one view.
 */
package com.norlera.android.lafontaine.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.norlera.android.lafontaine.R;

public class ScheduleContorl extends RelativeLayout {
	public ScheduleContorl(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.schedule, this, true);
	}
}
