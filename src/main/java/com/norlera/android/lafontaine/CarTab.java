/*
 * Shows the user's vehicles from ViperApplication.cars as a single-choice list and lets them pick
 * the active one or open a vehicle's detail screen. Picking a row rewrites every car's flag,
 * stores the flags, broadcasts the change and jumps to the first tab. The list and the how-to-buy
 * button swap visibility with the server session state. While the screen is in the foreground, and
 * the "homeCarMotion" preference (default true) allows it, an orientation sensor listener watches
 * for a tilt that also returns to the first tab. Activity results are handed on to whichever
 * activity sits on top of the car tab group's history.
 */
package com.norlera.android.lafontaine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.modelclass.Cars;
import com.norlera.android.lafontaine.utils.AppHeader;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CarTabActivityGroup;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.ServerCommunication;
import com.norlera.android.lafontaine.utils.ViperActivity;

import java.util.Iterator;

public class CarTab extends ViperActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CustomActivity, SensorEventListener {

	private ListView deviceListView;
	/**
	 * Shared so that notifyCars and other code can refresh the rows when ViperApplication.cars
	 * changes.
	 */
	public static MyVehiclesAdapter deviceListAdapater;
	/**
	 * Set to the car whose arrow was tapped, just before its MyVehicle screen is opened.
	 */
	public static Cars deviceInfo;
	private Button mHowToBuy;

	private SensorManager sensorManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cars);
		// Must be set before registerSensor runs, which dereferences it without a null check.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		initializeView();
		if (getSharedPreferences("credentials", Context.MODE_PRIVATE).getBoolean("homeCarMotion", true)) {
			registerSensor();
		}
	}

	private void initializeView() {
		mHowToBuy = (Button) findViewById(R.id.Button02);
		deviceListView = (ListView) findViewById(R.id.ListView01);
		// The adapter reads ViperApplication.cars directly on each call, so row order is the
		// list's order and a row position is a list index.
		deviceListAdapater = new MyVehiclesAdapter();
		deviceListView.setAdapter(deviceListAdapater);
		appHeader = (AppHeader) findViewById(R.id.AppHeader);
		appHeader.setHeaderText("My Vehicles");
		appHeader.thumbImageEnable(true);
		deviceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// With single-choice mode, marks the first row as checked when the screen opens.
		deviceListView.setItemChecked(0, true);
		mHowToBuy.setOnClickListener(this);
		deviceListView.setOnItemClickListener(this);
		// Runs only after every view above is found, because it toggles their visibility.
		loginSetUp();
		registerListener();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		((CustomActivity) CarTabActivityGroup.carTabActivityGroup.localActivityManager
				.getActivity(CarTabActivityGroup.carTabActivityGroup.historyArray
						.get(CarTabActivityGroup.carTabActivityGroup.historyArray.size() - 1).id))
				.onCustomActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Button02) {
			AppUtils.getAppUtilsObject().howToBuy(this, "http://www.shop-finder.example/page/locations");
		} else {
			// Reads the demo brand, default "nobrand", into the inherited brand field before the
			// brand dialog is built.
			brand = getSharedPreferences("demomode", Context.MODE_PRIVATE)
					.getString("carbrand", "nobrand");
			showDialog(AppConstants.SYSTEM_BRAND);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {
		TabHost.HomeTapClicked = true;
		// Clears every car's flag first so that exactly one car, the tapped one, ends up flagged
		// "true".
		Iterator<Cars> it = ViperApplication.cars.iterator();
		while (it.hasNext()) {
			it.next().flag = "false";
		}
		ViperApplication.cars.get(position).flag = "true";
		// Persists the new flags, then tells listeners of the NOTIFY_CARS action that the
		// selection changed.
		AppUtils.getAppUtilsObject().insertflag(ViperApplication.cars);
		AppUtils.getAppUtilsObject().sendLoginBroadCast("com.package.NOTIFY_CARS");
		RootTab.tabHost.setCurrentTab(0);
	}

	@Override
	public void onCustomActivityResult(int requestCode, int resultCode,
			Intent data) {
		((CustomActivity) CarTabActivityGroup.carTabActivityGroup.localActivityManager
				.getActivity(CarTabActivityGroup.carTabActivityGroup.historyArray
						.get(CarTabActivityGroup.carTabActivityGroup.historyArray.size() - 1).id))
				.onCustomActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Nothing to do for this screen.
	 */
	@Override
	public void doAction(String data) {
	}

	@Override
	protected void loginSetUp() {
		if (ServerCommunication.isActive()) {
			appHeader.setThumbImage();
			// INVISIBLE keeps the button's space in the layout, while the list's GONE in the
			// logged-out branch frees its space.
			mHowToBuy.setVisibility(View.INVISIBLE);
			deviceListView.setVisibility(View.VISIBLE);
		} else {
			mHowToBuy.setVisibility(View.VISIBLE);
			deviceListView.setVisibility(View.GONE);
			appHeader.resetThumbImage();

		}
	}

	@Override
	protected void notifyCars() {
		deviceListAdapater.notifyDataSetChanged();
	}

	class MyVehiclesAdapter extends BaseAdapter {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.car_listview_supporrting,null);
				// Row views are recycled; the holder caches child lookups so they run once per
				// inflated row, not on every bind.
				holder = new ViewHolder();
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.arrow = (ImageView) convertView.findViewById(R.id.thumbnail);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgview);
				holder.btn = (ImageView) convertView.findViewById(R.id.RadioButton01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Focusable children inside a list row take taps away from the row, so they are made
			// non-focusable to keep onItemClick firing.
			holder.btn.setFocusable(false);
			holder.btn.setFocusableInTouchMode(false);
			holder.arrow.setFocusable(false);
			holder.arrow.setFocusableInTouchMode(false);
			holder.message.setText(ViperApplication.cars.get(position).carName);
			// Thumbnail source order: the raw bytes if present, else the stored Bitmap, else the
			// image is hidden but keeps its space.
			if (ViperApplication.cars.get(position).thmb_array != null) {
				holder.thumbnail.setVisibility(View.VISIBLE);
				// The image is decoded again on each bind; if the bytes don't decode, bitmapimage
				// is null and the row shows no picture.
				Bitmap bitmapimage = BitmapFactory.decodeByteArray(ViperApplication.cars.get(position).thmb_array, 0, ViperApplication.cars.get(position).thmb_array.length);
				// Either side reaching 60 is enough, e.g. an 80x40 image qualifies, a 50x50 one
				// does not.
				if(bitmapimage != null && (bitmapimage.getHeight() >= 60 || bitmapimage.getWidth() >= 60)){
					holder.thumbnail.setAdjustViewBounds(true);
				}
				holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.thumbnail.setImageBitmap(bitmapimage);
			} else {
				if (ViperApplication.cars.get(position).thumbnail != null) {
					holder.thumbnail.setVisibility(View.VISIBLE);
					holder.thumbnail.setImageBitmap(ViperApplication.cars
							.get(position).thumbnail);
				} else
					holder.thumbnail.setVisibility(View.INVISIBLE);
			}
			// A new listener per bind captures this row's position, so a recycled view always
			// opens the car it currently shows.
			holder.arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deviceInfo = ViperApplication.cars.get(position);
					Intent intent = new Intent(ViperApplication.sAppContext,
							MyVehicle.class);
					AppUtils.getAppUtilsObject().replaceActivity("MyVehicle",AppUtils.CAR_GROUP,intent);
				}
			});
			// The check mark follows the stored flag, compared ignoring case.
			if (ViperApplication.cars.get(position).flag.equalsIgnoreCase("true")) {
				holder.btn.setVisibility(View.VISIBLE);
			} else {
				holder.btn.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// A null car list yields an empty list instead of a crash.
			return ViperApplication.cars != null ? ViperApplication.cars.size() : 0;
		}

		@Override
		public com.norlera.android.lafontaine.modelclass.DeviceInfo getItem(int position) {
			return ViperApplication.cars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	
	static class ViewHolder {
		TextView message;
		ImageView arrow;
		ImageView thumbnail;
		ImageView btn;
	}
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// For TYPE_ORIENTATION, values[1] is pitch in degrees.
		float y_value = event.values[1];

		// Tilting the device into this pitch range switches back to the home tab
		if (y_value < -150.0f && y_value > -175.0f) {
			HomeTab.fromCarTab = true;
			RootTab.tabHost.setCurrentTab(0);
			// Unregistering makes the switch fire once; onResume registers again.
			unRegisterSensor();
		}

	}

	private void unRegisterSensor() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void registerSensor() {
		// Updates arrive at the UI rate, often enough for the tilt check.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops sensor updates while the screen is not in the foreground.
		unRegisterSensor();
	}

	@Override
	protected void onResume() {

		super.onResume();
		boolean isHomeCarMotion = getSharedPreferences("credentials", Context.MODE_PRIVATE)
				.getBoolean("homeCarMotion", true);
		// onCreate already registers under the same setting, so the first resume registers a
		// second time; registration is keyed by listener, so unregisterListener(this) still
		// removes all of it.
		if (isHomeCarMotion) {
			registerSensor();
		}

	}
}
