/*
 * Fills a list with the stored address history for one alert type and turns taps on it into
 * location broadcasts. showHistery starts a background load from the track database that reformats
 * each entry's start date, and the adapter is attached on the UI thread afterwards. The list has
 * one extra leading row for the last requested vehicle location, so list positions are shifted by
 * one against the history data. Tapping a row broadcasts its point under the action "getGeoPoint"
 * and then calls the reset callback.
 */
package com.norlera.android.lafontaine.track;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.android.lafontaine.R;
import com.norlera.android.lafontaine.modelclass.PreviousHistoryData;
import com.norlera.android.lafontaine.modelclass.ResetViewsVisibility;
import com.norlera.android.lafontaine.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * This Class displays the history of the alerts of various types. Loads the
 * data from the track database in an AsyncTask
 * 
 */
public class PreviousHistory {

	/**
	 * ArrayList Object holds the data for various alert entries
	 */
	private ArrayList<PreviousHistoryData> locateHistoryData;

	/**
	 * represents the type of the alert
	 */
	public int alertType;

	private Context mContext = null;

	private ListView histryRecords;
	
	/**
	 * Called after every row tap, once the broadcast has been sent.
	 */
	ResetViewsVisibility mResetViewsVisibility;

	public PreviousHistory(Context context, ListView listView, ResetViewsVisibility mResetViewsVisibility) {
		mContext = context;
		histryRecords = listView;
		this.mResetViewsVisibility = mResetViewsVisibility;
	}

	public void showHistery() {
		new LoadData().execute();
		histryRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Row 0 is the fixed vehicle-location row, so row k maps to history entry k - 1.
				if (position > 0) {
					intent.putExtra("stringExtra",
							locateHistoryData.get(position - 1).geoPoint);
				} else {
					// If the last known vehicle location is missing, the null pointer is swallowed
					// and the broadcast goes out without the extra.
					try {
						intent.putExtra("stringExtra", new StringBuilder()
								.append(Track.locateData.latitude).append(",")
								.append(Track.locateData.longitude).toString());
					} catch (NullPointerException ne) {

					}
				}
				intent.setAction("getGeoPoint");
				mContext.sendBroadcast(intent);
				mResetViewsVisibility.onReset();
			}
		});
	}

	public class LoadData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			histryRecords.setAdapter(new LocateHistoryAdapter());
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			TrackDatabase trackDatabase = TrackDatabase
					.getInstance(mContext);

			// Runs off the UI thread; the adapter that reads this list is only set in
			// onPostExecute, after the dates below are rewritten.
			locateHistoryData = trackDatabase.getAddressHistory(alertType);

			// A null or empty result skips formatting; the adapter then shows only the fixed first
			// row.
			if (locateHistoryData == null || locateHistoryData.isEmpty()) {
				return null;
			}

			for (PreviousHistoryData data : locateHistoryData) {
				try {
					// Stored dates are in GMT-8; display them in the local time zone
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-8"));
					Date dateToBeDisplayed = dateFormat.parse(data.startDate);

					// Output follows the app's 24-hour setting; a stored 10:00:00 is 18:00 UTC,
					// shown as 19:00 on a GMT+1 device, or 07:00 PM in 12-hour mode.
					if (AppUtils.getAppUtilsObject().is24hour())
						dateFormat = new SimpleDateFormat(
								"EEE, MMM dd, yyyy HH:mm");
					else
						dateFormat = new SimpleDateFormat(
								"EEE, MMM dd, yyyy hh:mm a");
					dateFormat.setTimeZone(TimeZone.getDefault());
					data.startDate = dateFormat.format(dateToBeDisplayed);
				} catch (ParseException e) {
					// An unparsable date becomes "N/A" so the row still shows, and the loop goes
					// on to the next entry.
					data.startDate = "N/A";
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Caches a row's views and the address view's original colors, so a recycled row can drop the
	 * blue used by the fixed first row.
	 */
	class ViewHolder {
		TextView addressTextView;
		TextView timeTextView;
		ColorStateList addressTextColors;
	}

	public class LocateHistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row more than the data: three entries give four rows, and no data still gives
			// the single fixed row.
			return locateHistoryData != null ? locateHistoryData.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.locate_history_support, null);
				viewHolder.addressTextView = (TextView) convertView
						.findViewById(R.id.TextView01);
				viewHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.TextView02);
				viewHolder.addressTextColors = viewHolder.addressTextView
						.getTextColors();
				ImageView arrow = (ImageView) convertView
						.findViewById(R.id.morebutton);

				arrow.setVisibility(View.GONE);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position > 0) {
				PreviousHistoryData data = locateHistoryData.get(position - 1);

				viewHolder.addressTextView.setText(data.address);
				// Restoring the saved colors matters because this view may have been the blue
				// first row before it was recycled.
				viewHolder.addressTextView.setTextColor(viewHolder.addressTextColors);
				viewHolder.timeTextView.setText(data.startDate);
				viewHolder.timeTextView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.addressTextView
						.setText("Last Requested Vehicle Location");
				viewHolder.addressTextView.setTextColor(Color.BLUE);

				// INVISIBLE rather than GONE keeps the space of the time line in the fixed row.
				viewHolder.timeTextView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}
}
