package com.norlera.android.lafontaine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlera.android.lafontaine.carfinder.CarFinderHome;
import com.norlera.android.lafontaine.carfinder.ParkingMeter;
import com.norlera.android.lafontaine.constants.AppConstants;
import com.norlera.android.lafontaine.constants.Databaseconstants;
import com.norlera.android.lafontaine.homealarm.HomeAlarm;
import com.norlera.android.lafontaine.modelclass.History;
import com.norlera.android.lafontaine.motorclub.MotorClubMain;
import com.norlera.android.lafontaine.motorclub.MotorClubMenu;
import com.norlera.android.lafontaine.utils.AppUtils;
import com.norlera.android.lafontaine.utils.CustomActivity;
import com.norlera.android.lafontaine.utils.MoreActivityGroup;
import com.norlera.android.lafontaine.utils.ViperActivity;

import java.util.ArrayList;

/**
 * The More menu, root screen of the More tab's activity group. Screens of this tab are pushed
 * onto the group with replaceActivity.
 */
public class MoreTab extends ViperActivity implements View.OnClickListener, CustomActivity {

	/**
	 * Must differ from every AppConstants dialog id passed to showDialog, or onCreateDialog would
	 * return the About dialog for it.
	 */
	private static final int ABOUT_DIALOG = 23;

	/**
	 * Every row needs a case in onClick; an id missing from the layout makes findViewById return
	 * null and onCreate throw.
	 */
	private static final int[] ROWS = { R.id.car_finder, R.id.parking_meter, R.id.home_alarm, R.id.motor_club,
			R.id.coupons, R.id.find_a_car, R.id.TextView07, R.id.schedule_service, R.id.concierge, R.id.contact_us,
			R.id.share, R.id.settings, R.id.about, R.id.more_info };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		for (int row : ROWS) {
			findViewById(row).setOnClickListener(this);
		}
	}

	/**
	 * Starts cls under id in the More group and shows it on top of the group's stack. With push
	 * true it is pushed above the screen on top; with push false it takes that screen's place.
	 */
	public static void replaceActivity(String id, Activity activity, Class<?> cls, boolean push) {
		// The More group must exist by now; its history is changed in place.
		ArrayList<History> history = MoreActivityGroup.moreActivityGroup.historyArray;
		if (!push) {
			// Drops the top entry so the new screen takes its place; on an empty history
			// remove(-1) throws.
			history.remove(history.size() - 1);
		}
		Intent intent = new Intent(activity, cls);
		AppUtils.getAppUtilsObject().replaceActivity(id, AppUtils.MORE_GROUP, intent);
	}

	/**
	 * Goes back one screen in the More group.
	 */
	public static void removeView() {
		MoreActivityGroup.moreActivityGroup.back();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_finder:
			replaceActivity("carFinder", this, CarFinderHome.class, true);
			break;
		case R.id.parking_meter:
			replaceActivity("parkingMeter", this, ParkingMeter.class, true);
			break;
		case R.id.home_alarm:
			// HomeAlarm logs in itself with the saved home-alarm credentials
			replaceActivity("homeAlarm", this, HomeAlarm.class, true);
			break;
		case R.id.motor_club:
			// The saved isRegistered flag opens MotorClubMenu; without it, MotorClubMain opens.
			if (getSharedPreferences("MotorClubRegistered", Context.MODE_PRIVATE).getBoolean("isRegistered", false)) {
				replaceActivity("motorClubMenu", this, MotorClubMenu.class, true);
			}
			else {
				replaceActivity("motorClubMain", this, MotorClubMain.class, true);
			}
			break;
		case R.id.coupons:
			showWebPage(Databaseconstants.COUPONS);
			break;
		case R.id.find_a_car:
			showDialog(AppConstants.FIND_CAR_DIALOG);
			break;
		case R.id.TextView07:
			// Find a Dealer (R.java names no id of its own for this row)
			showWebPage(Databaseconstants.FIND_A_DEALER);
			break;
		case R.id.schedule_service:
			if (AppUtils.checkNetworkStatus(getApplicationContext())) {
				// Started as an activity of its own, outside the More group's stack.
				startActivity(new Intent(getApplicationContext(), ScheduleService.class));
			}
			break;
		case R.id.concierge:
			showDialog(AppConstants.CONCIERGE);
			break;
		case R.id.contact_us:
			showDialog(AppConstants.CONTACT_US_DIALOG);
			break;
		case R.id.share:
			// Tell a Friend
			showDialog(AppConstants.SHARE_DIALOG);
			break;
		case R.id.settings:
			replaceActivity("settings", this, SettingsNew.class, true);
			break;
		case R.id.about:
			showDialog(ABOUT_DIALOG);
			break;
		case R.id.more_info:
			// An empty URL makes DealerBuy show the help page
			showWebPage("");
			break;
		}
	}

	/**
	 * Offline, nothing opens and sWebUrl keeps its previous value.
	 */
	private void showWebPage(String url) {
		if (AppUtils.checkNetworkStatus(getApplicationContext())) {
			// Static field read by DealerBuy, so it must be set before startActivity.
			DealerBuy.sWebUrl = url;
			startActivity(new Intent(getApplicationContext(), DealerBuy.class));
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		if (dialogId == ABOUT_DIALOG) {
			// Built on the parent activity, since this screen runs inside the group.
			return new AlertDialog.Builder(getParent()).setTitle("About").setMessage(getString(R.string.about))
					.setPositiveButton("Ok", this).create();
		}
		return super.onCreateDialog(dialogId);
	}

	@Override
	public void doAction(String dialogContentText) {
	}

	@Override
	protected void loginSetUp() {
	}

	@Override
	protected void notifyCars() {
	}

	public void onCustomActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
