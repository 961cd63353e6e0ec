/*
 * Fetches the history for CarTab.deviceInfo's asset in a background task, sorts it and hands it to
 * the inner adapter, which turns each entry into an address-and-time row. mHistory is the only
 * state the task and the adapter share: it stays null until a list arrives, and the adapter then
 * counts zero rows. onPause cancels a running fetch, and onPostExecute checks isCancelled, so a
 * cancelled task never touches the views. An error status goes to showCustomDialog, and a fetch
 * that read nothing shows the offline toast.
 */
package com.norlera.android.lafontaine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.modelclass.ResponseSummary;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.ViperActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the locate history of the car in CarTab.deviceInfo, newest first. A row opens the
 * position on the map.
 */
public class LocateHistory extends ViperActivity implements AdapterView.OnItemClickListener, CustomActivity {

	/**
	 * Null until the first fetch returns a list. It is then replaced as a whole and never appended
	 * to.
	 */
	private ArrayList<LocateHistoryData> mHistory;

	private LocateHistoryAdapter mAdapter;

	/**
	 * Kept so that onPause can cancel a fetch that is still running.
	 */
	private GetHistoryAsync getHistoryAsync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locate_history);

		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setHeaderText("History");

		ListView historyList = (ListView) findViewById(R.id.locate_history);
		mAdapter = new LocateHistoryAdapter();
		historyList.setAdapter(mAdapter);
		historyList.setOnItemClickListener(this);

		// With no network no fetch starts, so the list stays empty and no progress dialog is
		// shown.
		if (AppUtils.checkNetworkStatus(this)) {
			getHistoryAsync = new GetHistoryAsync();
			getHistoryAsync.execute();
		}
	}

	/**
	 * Stored in the row's tag so that a recycled row can reuse its text views without calling
	 * findViewById again.
	 */
	class ViewHolder {
		TextView addressTextView;
		TextView timeTextView;
	}

	class LocateHistoryAdapter extends BaseAdapter {

		public int getCount() {
			// Returning zero while the list is null keeps getView and getItem from being called
			// before the fetch fills mHistory.
			return mHistory != null ? mHistory.size() : 0;
		}

		public LocateHistoryData getItem(int position) {
			return mHistory.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// A new row is inflated only when there is none to recycle; a recycled convertView
				// brings its holder in its tag.
				convertView = LayoutInflater.from(LocateHistory.this).inflate(R.layout.locate_history_support, null);
				viewHolder = new ViewHolder();
				viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.TextView01);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.TextView02);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			LocateHistoryData data = mHistory.get(position);
			viewHolder.addressTextView.setText(data.address);
			// The time of the fix when the server sent one, otherwise the date of the entry
			viewHolder.timeTextView.setText(TextUtils.isEmpty(data.timeOfFix) ? data.date : data.timeOfFix);
			return convertView;
		}
	}

	/**
	 * getItemId returns the position, so position indexes mHistory directly. A tap made without
	 * network is ignored.
	 */
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		if (AppUtils.checkNetworkStatus(this)) {
			AppUtils.getAppUtilsObject().handleLocateMap(this, mHistory.get(position), false);
		}
	}

	/**
	 * Reads the history from the server. The result is a list of entries, a ResponseSummary for an
	 * error status, or null when nothing was read.
	 */
	class GetHistoryAsync extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			// The dialog is built on the parent activity rather than on this one.
			progressDialog = ProgressDialog.show(getParent(), CarTab.deviceInfo.carName, getString(R.string.pleaseWait));
		}

		@Override
		protected Object doInBackground(Void... params) {
			// The result stays null when the call throws, and onPostExecute shows that as the
			// offline toast.
			Object result = null;
			try {
				result = ServerCommunication.getInstance(getApplicationContext()).getAssetHistory(
						CarTab.deviceInfo.assetId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// After onPause has cancelled the task and dismissed the dialog, nothing below runs.
			if (!isCancelled()) {
				progressDialog.dismiss();
				// Only the list type is checked. The cast assumes that every element is a
				// LocateHistoryData.
				if (result instanceof ArrayList) {
					ArrayList<LocateHistoryData> history = (ArrayList<LocateHistoryData>) result;
					// Newest first
					Collections.sort(history);
					mHistory = history;
					mAdapter.notifyDataSetChanged();
					if (history.isEmpty()) {
						Toast.makeText(getApplicationContext(), "No locate history found", Toast.LENGTH_SHORT).show();
					}
				} else if (result instanceof ResponseSummary) {
					showCustomDialog(((ResponseSummary) result).mStatusCode, CarTab.deviceInfo.carName);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.offline_message), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Only a task that is still running is cancelled; a task that has finished has already
		// dismissed its dialog.
		if (getHistoryAsync != null && getHistoryAsync.getStatus() == AsyncTask.Status.RUNNING) {
			getHistoryAsync.cancel(true);
			if (progressDialog != null)
				progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that the group delivers are passed on to this activity's own handler.
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void doAction(String data) {
	}

	@Override
	protected void loginSetUp() {
	}

	@Override
	protected void notifyCars() {
	}
}
