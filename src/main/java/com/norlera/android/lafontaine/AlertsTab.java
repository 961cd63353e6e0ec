/*
 * Shows a list of alert messages for the user's assets, loaded first from the local TrackDatabase
 * and then refreshed from the server by GetAlertsAsync when ServerCommunication reports an active
 * session. loginSetUp, reached from initializeView during onCreate, picks the logged-in view (load
 * from the database, start a fetch) or the logged-out view (show the how-to-buy button, hide the
 * list). alertsData is the list the adapter reads; it is replaced whole by the database load or
 * the background result, and emptied by doAction. The fetched count appears on the second tab's
 * badge, which is hidden on pause.
 */
package com.norlera.android.lafontaine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.modelclass.LocateHistoryData;
import com.norlera.android.lafontaine.track.TrackDatabase;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CustomOnResume;
import com.norlera.android.lafontaine.utils.Helper;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.ViperActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AlertsTab extends ViperActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CustomOnResume {

	private Button howToBuy;
	private ListView alertsList;
	private AlertsListAdapter alertsListAdapter;
	private TextView alertView;

	private ArrayList<LocateHistoryData> alertsData;
	private GetAlertsAsync getAlertsAsync;

	/**
	 * Must run after setContentView, since the lookups read the alerts layout. The adapter is
	 * created before loginSetUp so getAlertsFromLocalDataBase can notify it. The badge view is
	 * taken from the tab widget's child at index 1, not from this activity's layout.
	 */
	private void initializeView() {
		alertView = (TextView) RootTab.tabHost.getTabWidget().getChildAt(1)
				.findViewById(R.id.alertview);
		alertsList = (ListView) findViewById(R.id.ListView01);
		alertsList.setOnItemClickListener(this);

		// While the adapter's count is 0, including while alertsData is still null, the list shows
		// the empty view instead of rows.
		alertsList.setEmptyView(findViewById(R.id.empty));

		alertsListAdapter = new AlertsListAdapter();
		alertsList.setAdapter(alertsListAdapter);
		howToBuy = (Button) findViewById(R.id.Button02);
		howToBuy.setOnClickListener(this);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setHeaderText("Alert Messages");

		appHeader.thumbImageEnable(true);
		loginSetUp();
		registerListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alerts);
		initializeView();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Clear item is added only when a session is active at the moment the menu is created,
		// so logged-out users get no clear option.
		if (ServerCommunication.isActive()) {
			menu.add("Clear").setIcon(R.drawable.clear);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only a loaded but empty list gets the No contents toast; a null alertsData, never
		// loaded, falls through to the confirmation dialog.
		if (alertsData != null && alertsData.isEmpty())
			Toast.makeText(getApplicationContext(), "No contents",
					Toast.LENGTH_SHORT).show();
		else {
			sDialogMessage = "Do you really want to clear contents?";
			showDialog(AppConstants.ALERT_TAB_CLEAR);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only when online and logged in, and only if an earlier task exists and has
		// finished. A null task, never started because the user was logged out at creation, or a
		// task still running is left alone, so this method never starts a second overlapping
		// fetch.
		if (AppUtils.checkNetworkStatus(this) && ServerCommunication.isActive()) {
			if (getAlertsAsync != null
					&& getAlertsAsync.getStatus() == AsyncTask.Status.FINISHED) {
				getAlertsAsync = new GetAlertsAsync();
				getAlertsAsync.execute();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button02:
			AppUtils.getAppUtilsObject().howToBuy(this,
					"http://www.shop.example/page/locations");
			break;
		default:
			break;
		}
	}

	@Override
	protected void loginSetUp() {
		if (ServerCommunication.isActive()) {
			howToBuy.setVisibility(View.INVISIBLE);
			appHeader.setThumbImage();
			getAlertsFromLocalDataBase();
			getAlertsAsync = new GetAlertsAsync();
			getAlertsAsync.execute();
		} else {
			howToBuy.setVisibility(View.VISIBLE);
			alertsList.setVisibility(View.INVISIBLE);
			appHeader.resetThumbImage();
		}
	}

	@Override
	protected void onPause() {
		// Hides the tab badge whenever this tab is left; the next fetch that returns alerts shows
		// it again.
		alertView.setVisibility(View.GONE);

		super.onPause();
	}

	@Override
	public void doAction(String data) {
		// The list and badge are cleared on the UI thread at once, while the stored alerts are
		// deleted on a separate thread so the database work stays off the UI thread.
		alertsData.clear();
		alertsListAdapter.notifyDataSetInvalidated();
		alertView.setVisibility(View.GONE);
		Thread del = new Thread(new Runnable() {

			public void run() {
				TrackDatabase.getInstance(getApplicationContext())
						.deleteAlerts();
			}
		});
		del.start();
	}

	/**
	 * Caches the three row TextViews on each inflated row through setTag, so recycled rows skip
	 * the findViewById lookups.
	 */
	class ViewHolder {
		private TextView vehicleName;
		private TextView date;
		private TextView alertMessage;
	}

	class AlertsListAdapter extends BaseAdapter {

		public int getCount() {
			// A null list counts as empty, so the ListView can be attached before any data has
			// been loaded.
			return alertsData != null ? alertsData.size() : 0;
		}

		public LocateHistoryData getItem(int position) {
			return alertsData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listview_supporrting,
						null);
				viewHolder = new ViewHolder();
				viewHolder.vehicleName = (TextView) convertView
						.findViewById(R.id.vehicleName);
				viewHolder.alertMessage = (TextView) convertView
						.findViewById(R.id.alertMessage);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.timeStamp);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Example: shortName "Van" shows as "Van:"; String.valueOf turns a null shortName into
			// "null:".
			viewHolder.vehicleName.setText(new StringBuilder(String
					.valueOf(alertsData.get(position).shortName)).append(":")
					.toString());
			String description;
			// Event 51 rows show the description stored with the alert, so getEventDescription's
			// case 51 is never reached from here; every other code maps to a string resource or
			// N/A.
			if (alertsData.get(position).eventCode == 51) {
				description = alertsData.get(position).description;
			} else {
				description = getEventDescription(
						alertsData.get(position).eventCode,
						alertsData.get(position).assetId);
			}
			viewHolder.alertMessage.setText(description);
			viewHolder.date.setText(alertsData.get(position).date);

			return convertView;
		}

	}

	@Override
	protected void notifyCars() {
	}

	private void getAlertsFromLocalDataBase() {
		if (alertsData == null)
			alertsData = new ArrayList<LocateHistoryData>();

		TrackDatabase db = TrackDatabase.getInstance(getApplicationContext());
		ArrayList<LocateHistoryData> alerts = db.getAlerts();

		if (alerts != null) {
			alertsData = alerts;
			alertsListAdapter.notifyDataSetChanged();
			alertsList.setSelectionAfterHeaderView();
		}
	}

	/**
	 * Maps an event code to its string resource, and any unlisted code gives N/A. Case 51 puts the
	 * asset's speed-and-unit text from the database into the event_code_51 format, using N/A when
	 * the lookup throws or returns null or empty.
	 */
	private String getEventDescription(int eventCode, String assetId) {
		String description;

		switch (eventCode) {
		case 92:
			description = getString(R.string.event_code_92);
			break;

		case 93:
			description = getString(R.string.event_code_93);
			break;

		case 84:
			description = getString(R.string.event_code_84);
			break;

		case 60:
			description = getString(R.string.event_code_60);
			break;

		case 200:
			description = getString(R.string.event_code_200);
			break;

		case 201:
			description = getString(R.string.event_code_201);
			break;

		case 51:
			TrackDatabase db = TrackDatabase
					.getInstance(getApplicationContext());
			String speedUnit = null;
			try {
				speedUnit = db.getSpeedAndUnits(assetId);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			speedUnit = !TextUtils.isEmpty(speedUnit) ? speedUnit : "N/A";

			description = String.format(getString(R.string.event_code_51),
					speedUnit);
			break;

		default:
			description = "N/A";
			break;
		}

		return description;
	}

	public void onItemClick(AdapterView<?> parentView, View view, int positon,
			long id) {
		// Opens the map for the tapped alert only when the network is available; taps made offline
		// do nothing.
		if (AppUtils.checkNetworkStatus(this)) {
			AppUtils.getAppUtilsObject().handleLocateMap(this,
					alertsData.get(positon), true);
		}
	}

	/**
	 * Fetches alerts for every asset id from the server in the background, then reports how many
	 * came back so the UI thread can swap the list and set the badge.
	 */
	public class GetAlertsAsync extends AsyncTask<Void, Void, Integer> {

		ProgressBar progressBar;
		ArrayList<LocateHistoryData> reloaded;

		@Override
		protected void onPreExecute() {
			// The progress bar is looked up in the activity layout on each run and hidden again in
			// onPostExecute whatever the result.
			progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 when the server returns null or an empty list, or when any listed exception
			// is caught, so onPostExecute hides the badge and keeps the old list.
			int numOfAlerts = -1;
			ArrayList<LocateHistoryData> alerts;
			try {
				alerts = ServerCommunication
						.getInstance(getApplicationContext()).getAlerts(
								Helper.getInstance(AlertsTab.this)
										.getAssetIds(), getApplicationContext());
				if (alerts != null && alerts.size() > 0) {
					numOfAlerts = alerts.size();
					TrackDatabase db = TrackDatabase
							.getInstance(getApplicationContext());
					// The list is reloaded from the database, not taken from the server result, so
					// the getAlerts call is expected to store the fetched alerts first. The adapter's
					// list is replaced only in onPostExecute, on the UI thread.
					reloaded = db.getAlerts();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			return numOfAlerts;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only here, on the UI thread, is alertsData replaced and the adapter told.
			if (result > 0) {
				// Example: 4 fetched alerts set the badge to "4", while the list shows every row
				// the database returned, which can be more than the fetched count.
				alertsData = reloaded;
				alertsListAdapter.notifyDataSetChanged();
				alertsList.setSelectionAfterHeaderView();
				alertView.setText(String.valueOf(result));
				alertView.setVisibility(View.VISIBLE);
			} else {
				alertView.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

	}

	/**
	 * Lets an outside caller rerun the onResume refresh checks directly.
	 */
	public void customOnResume() {
		onResume();
	}
}
