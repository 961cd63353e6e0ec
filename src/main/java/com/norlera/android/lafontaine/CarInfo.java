/*
 * Shows a fixed six-row table of details for the car in CarTab.deviceInfo, filled by a background
 * read of that asset from the server. GetCarInfo builds a CarInfoData list that starts with the
 * AirId and continues with the server's fields, then stores it in mCarInfoData on the UI thread
 * for CarInfoAdapter to render, pairing each row with a header label. Until data arrives, rows
 * show headers only. onPause cancels a running fetch and drops the stored data and adapter.
 */
package com.norlera.android.lafontaine;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.android.lafontaine.modelclass.CarInfoData;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.ViperActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class CarInfo extends ViperActivity {
	private CarInfoData mCarInfoData;

	private CarInfoAdapter carInfoAdapter;

	private String mCarName;

	private GetCarInfo getCarInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info);

		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setHeaderText("Car Info");

		// Read once here and used both in the footer text and as the progress dialog title.
		mCarName = CarTab.deviceInfo.carName;

		ListView carInfoList = (ListView) findViewById(R.id.car_info_list);
		carInfoAdapter = new CarInfoAdapter(this);
		carInfoList.setAdapter(carInfoAdapter);

		TextView carInfoFooter = (TextView) findViewById(R.id.car_info_footer);
		carInfoFooter.setText(String.format(
				getString(R.string.car_info_footer), mCarName));

		getCarInfo = new GetCarInfo();
		getCarInfo.execute();
	}

	public class CarInfoAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Labels in display order; their count fixes the row count, and row i pairs with element i
		 * of carInfoData.
		 */
		private final ArrayList<String> mHeaderText;

		public CarInfoAdapter(Context context) {
			mContext = context;
			mHeaderText = new ArrayList<String>();
			mHeaderText.add("The AirId is ");
			mHeaderText.add("Make:");
			mHeaderText.add("Model:");
			mHeaderText.add("Year:");
			mHeaderText.add("VIN:");
			mHeaderText.add("Motor Club Membership Status:");
		}

		public class ViewHolder {
			TextView headerText;
			TextView contentText;
			TextView airIdText;
		}

		public int getCount() {
			return mHeaderText.size();
		}

		/**
		 * Rows have no backing item objects; getView reads mCarInfoData directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.car_info_supporting, null);
				viewHolder.headerText = (TextView) view
						.findViewById(R.id.TextView01);
				viewHolder.contentText = (TextView) view
						.findViewById(R.id.TextView02);
				viewHolder.airIdText = (TextView) view
						.findViewById(R.id.airIdText);
				viewHolder.airIdText.setTextColor(Color.BLUE);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.headerText.setText(mHeaderText.get(position));

			String data;

			// Content is filled only when the list holds more than the AirId alone; an AirId-only
			// result leaves every row showing just its header, and an empty value leaves that
			// row's text unset.
			if (mCarInfoData != null && mCarInfoData.carInfoData.size() > 1) {
				data = mCarInfoData.carInfoData.get(position);

				if (!TextUtils.isEmpty(data)) {
					// The last row holds the motor club status code
					if (position == mCarInfoData.carInfoData.size() - 1)
						data = getActivationStatus(data);

					// Row 0 is the AirId: it swaps to the blue airIdText view and hides the normal
					// content view.
					if (position == 0) {
						LinearLayout first_row = (LinearLayout) view
								.findViewById(R.id.firstRow);
						first_row.setGravity(Gravity.CENTER_VERTICAL);
						viewHolder.airIdText.setVisibility(View.VISIBLE);
						viewHolder.contentText.setVisibility(View.GONE);
						viewHolder.airIdText.setText(data);
					} else {
						viewHolder.contentText.setText(data);
					}
				}
			}
			return view;
		}

		/**
		 * Maps status codes 0 to 5 to labels and any other number to N/A. Example: "5" gives
		 * Active, "7" gives N/A.
		 */
		private String getActivationStatus(String statusCode) {
			String activationStatus;

			switch (Integer.valueOf(statusCode)) {
			case 0:
				activationStatus = "Not Eligible";
				break;

			case 1:
				activationStatus = "Eligible But Inactive";
				break;

			case 2:
				activationStatus = "Activation In Progress";
				break;

			case 3:
				activationStatus = "Active With Data Update In Progress";
				break;

			case 4:
				activationStatus = "Cancellation In Progress";
				break;

			case 5:
				activationStatus = "Active";
				break;

			default:
				activationStatus = "N/A";
				break;
			}

			return activationStatus;
		}
	}

	public class GetCarInfo extends AsyncTask<Void, Void, CarInfoData> {

		@Override
		protected void onPreExecute() {
			// Shown on getParent(), the activity hosting this one, and kept in the inherited
			// progressDialog field so onPostExecute can dismiss it.
			progressDialog = ProgressDialog.show(getParent(), mCarName,
					"Retrieving Info");
		}

		@Override
		protected CarInfoData doInBackground(Void... params) {
			// Filled here and handed to the adapter only in onPostExecute, on the UI thread.
			CarInfoData carInfoData = new CarInfoData();
			try {
				// Added first so it sits at index 0, matching the adapter's first header.
				carInfoData.carInfoData.add(CarTab.deviceInfo.airId);

				CarInfoData assetData = ServerCommunication.getInstance(
						getApplicationContext()).readAsset(
						CarTab.deviceInfo.assetId);
				// A null asset or field list leaves only the AirId, which the adapter treats as
				// having no content.
				if (assetData != null && assetData.carInfoData != null)
					carInfoData.carInfoData.addAll(assetData.carInfoData);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return carInfoData;
		}

		@Override
		protected void onPostExecute(CarInfoData result) {
			// Once the task is cancelled, nothing is stored and the dialog is not dismissed here.
			if (!isCancelled()) {
				mCarInfoData = result;
				// mCarInfoData is replaced whatever the error code, but the adapter is refreshed
				// only when errorCode is 0.
				if (result != null && result.errorCode == 0) {
					carInfoAdapter.notifyDataSetChanged();
				}

				progressDialog.dismiss();
			}
		}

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

	@Override
	protected void onPause() {
		// Empties the fetched fields, cancels a fetch that is still running with interruption
		// allowed, then drops the task and adapter references.
		if (mCarInfoData != null) {
			mCarInfoData.carInfoData.clear();
		}
		if (getCarInfo != null
				&& getCarInfo.getStatus() == AsyncTask.Status.RUNNING) {
			getCarInfo.cancel(true);
		}
		getCarInfo = null;
		carInfoAdapter = null;
		super.onPause();
	}
}
