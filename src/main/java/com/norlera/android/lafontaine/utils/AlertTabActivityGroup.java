/*
 * Shows the alerts screen inside tab 1 of the root tab host. onCreate resets the history,
 * publishes this instance as the static group, listens for touches on that tab and embeds the
 * alerts activity's window. onPause destroys the child activities once finishing, and onResume
 * forwards a custom resume to the alerts activity when it is the newest history entry.
 */
package com.norlera.android.lafontaine.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.norlera.android.lafontaine.AlertsTab;
import com.norlera.android.lafontaine.RootTab;

import java.util.ArrayList;

/**
 * The Class AlertTabActivityGroup.
 */
public class AlertTabActivityGroup extends ViperActivityGroup {

	/** The alert activity group. */
	public static AlertTabActivityGroup alertTabActivityGroup;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyArray = new ArrayList<>();
		alertTabActivityGroup = this;
		group = alertTabActivityGroup;
		localActivityManager = getLocalActivityManager();
		TAB_POSISTION = 1;
		/*
		 * Setting the id and touch listener on the tab view.
		 */
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setId(TAB_POSISTION);
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setOnTouchListener(this);
		// The id "AlertsActivity" must match the tag that onResume checks.
		Window window = localActivityManager.startActivity("AlertsActivity", new Intent(getApplicationContext(), AlertsTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		replaceView(window.getDecorView());
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		if (isFinishing()) {
			// Destroys every child activity, then clears the static reference so a finished group
			// is not reused.
			localActivityManager.dispatchDestroy(true);
			alertTabActivityGroup = null;
		}
		super.onPause();
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.checkNetworkStatus(this);
		// Reading the last entry requires the history to be non-empty.
		String tagId = group.historyArray.get(group.historyArray.size() - 1).id;
		if (!TextUtils.isEmpty(tagId)) {
			if (tagId.equals("AlertsActivity")) {
				((CustomOnResume) group.localActivityManager.getActivity(tagId)).customOnResume();
			}
		}

	}
}
