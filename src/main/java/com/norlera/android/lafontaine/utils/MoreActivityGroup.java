/*
 * Sets itself up as the group behind tab index 4. It publishes itself as the static instance and
 * as group, hooks the tab's touch events, and starts MoreTab as its first child screen.
 */
package com.norlera.android.lafontaine.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlera.android.lafontaine.MoreTab;
import com.norlera.android.lafontaine.RootTab;

import java.util.ArrayList;

/**
 * Activity group for tab 4 (More). It hosts a stack of child screens in historyArray, with MoreTab
 * as the root screen.
 */
public class MoreActivityGroup extends ViperActivityGroup {

	/**
	 * Cleared in onPause only when finishing.
	 */
	public static MoreActivityGroup moreActivityGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new history on each creation.
		historyArray = new ArrayList<>();
		moreActivityGroup = this;
		group = moreActivityGroup;
		localActivityManager = getLocalActivityManager();
		TAB_POSISTION = 4;
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setId(TAB_POSISTION);
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setOnTouchListener(this);
		// The child is started under the id "MoreTab", and its decor view becomes the shown
		// content.
		View view = localActivityManager.startActivity("MoreTab",
				new Intent(getApplicationContext(), MoreTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		replaceView(view);
	}

	@Override
	protected void onPause() {
		// A pause that is not finishing keeps the handle.
		if (isFinishing())
			moreActivityGroup = null;
		super.onPause();
	}
}
