package com.norlera.android.lafontaine.utils;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.android.lafontaine.R;

import java.util.ArrayList;

/**
 * Picks a schedule's repeat ("Never" or "Weekly", returned as the result's action) or its week
 * days (returned as "stringExtra", seven 0/1 flags from Monday joined by '-', and as
 * "stringArrayExtra", the list of the picked day indexes, 0 for Monday).
 * Extras: "booleanExtra" true to pick the repeat, false to pick days; "stringArrayExtra" the
 * current repeat or days.
 */
public class RepeatSelect extends ListActivity implements View.OnClickListener {

	private static final String[] REPEAT = { "Never", "Weekly" };

	private static final String[] DAYS = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

	private boolean repeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeat_select);
		repeat = getIntent().getBooleanExtra("booleanExtra", true);
		// In the request this key holds a string. In the days result the same key holds an Integer
		// list.
		String current = getIntent().getStringExtra("stringArrayExtra");
		TextView title = (TextView) findViewById(R.id.TextView01);
		Button done = (Button) findViewById(R.id.Button01);
		ListView list = getListView();
		if (repeat) {
			title.setText("Repeat");
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, REPEAT));
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Any value other than "Weekly", including null, checks "Never".
			list.setItemChecked(REPEAT[1].equals(current) ? 1 : 0, true);
			done.setVisibility(View.GONE);
		}
		else {
			title.setText("Repeat on");
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, DAYS));
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			if (current != null) {
				String[] flags = current.split("-");
				// Flags beyond seven are ignored, and missing ones leave their days unchecked. For
				// example, "1-0-1" checks Monday and Wednesday.
				for (int i = 0; i < flags.length && i < DAYS.length; i++) {
					list.setItemChecked(i, flags[i].equals("1"));
				}
			}
			done.setOnClickListener(this);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (repeat) {
			// The picked label becomes the action of the result Intent.
			setResult(RESULT_OK, new Intent(REPEAT[position]));
			finish();
		}
	}

	public void onClick(View v) {
		ListView list = getListView();
		// For example, Monday and Friday checked give "1-0-0-0-1-0-0" and [0, 4].
		StringBuilder days = new StringBuilder();
		ArrayList<Integer> selectedDays = new ArrayList<Integer>();
		for (int i = 0; i < DAYS.length; i++) {
			if (i > 0) {
				days.append('-');
			}
			if (list.isItemChecked(i)) {
				days.append('1');
				selectedDays.add(i);
			}
			else {
				days.append('0');
			}
		}
		Intent data = new Intent();
		data.putExtra("stringExtra", days.toString());
		data.putIntegerArrayListExtra("stringArrayExtra", selectedDays);
		setResult(RESULT_OK, data);
		finish();
	}
}
