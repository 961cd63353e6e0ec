package com.norlera.android.lafontaine;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norlera.android.lafontaine.utils.ConfigurationChange;
import com.norlera.android.lafontaine.utils.TrackActivityGroup;
import com.norlera.android.lafontaine.utils.ViperActivityGroup;

/**
 * The app's tab host. Before a tab switch the screen on top of the current tab's group is asked
 * first when it is a ConfigurationChange (it may hold unsaved changes); it then calls changeTab
 * itself.
 */
public class TabHost extends android.widget.TabHost {

	/**
	 * The previous tab index, updated on every switch that reaches changeTab.
	 */
	public static int lastTabpressed;

	public static int currentTabPressed;

	/** True after the user taps the home tab; HomeTab reads and clears it. */
	public static boolean HomeTapClicked = true;

	/** True when the track tab is entered from another tab; TrackActivityGroup reads and clears it. */
	public static boolean drewTrackPage;

	private LocalActivityManager localActivityManager;

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(LocalActivityManager activityGroup) {
		// Kept so getTopChild can find the current tab's activity group.
		localActivityManager = activityGroup;
		super.setup(activityGroup);
	}

	@Override
	public TabWidget getTabWidget() {
		// The cast holds only when the layout uses this package's TabWidget; otherwise it throws.
		return (TabWidget) super.getTabWidget();
	}

	/**
	 * A switch asked for by the code, not by a tap on a tab.
	 */
	@Override
	public void setCurrentTab(int index) {
		// Takes the same check as a tap, so the top screen can also hold back a switch made by
		// code.
		askCurrentScreen(index, false);
	}

	/**
	 * Called by TabWidget when the user taps the tab at index.
	 */
	void tabClicked(int index) {
		askCurrentScreen(index, true);
		getTabContentView().requestFocus(View.FOCUS_FORWARD);
	}

	/**
	 * When a ConfigurationChange screen is asked, the switch happens only when it calls changeTab.
	 */
	private void askCurrentScreen(int index, boolean clicked) {
		Activity topChild = getTopChild();
		if (topChild instanceof ConfigurationChange) {
			((ConfigurationChange) topChild).checkConfigurationChange(index, clicked);
		}
		else {
			changeTab(index, clicked);
		}
	}

	/**
	 * The screen on top of the current tab's activity group, or null when the current tab is no
	 * group.
	 */
	private Activity getTopChild() {
		if (localActivityManager != null && localActivityManager.getCurrentActivity() instanceof ViperActivityGroup) {
			ViperActivityGroup group = (ViperActivityGroup) localActivityManager.getCurrentActivity();
			// An empty history means the group shows no screen, so no one is asked.
			if (group.localActivityManager != null && group.historyArray != null && !group.historyArray.isEmpty()) {
				return group.localActivityManager.getActivity(group.getActivityId());
			}
		}
		return null;
	}

	/**
	 * Switches to tabIndex. clicked is true when the switch comes from a tap on the tab.
	 */
	public void changeTab(int tabIndex, boolean clicked) {
		int current = getCurrentTab();
		// Only a tap coming from another tab sets it; code switches and a repeated tap on home
		// leave it as it is.
		if (clicked && tabIndex == 0 && current != 0) {
			HomeTapClicked = true;
		}
		// The track page is rebuilt on entry only while the track group shows its root page.
		if (tabIndex == 3 && current != 3 && TrackActivityGroup.trackActivityGroup != null
				&& TrackActivityGroup.trackActivityGroup.historyArray.size() == 1) {
			drewTrackPage = true;
		}
		// The old current index moves to lastTabpressed before currentTabPressed is overwritten.
		super.setCurrentTab(tabIndex);
		lastTabpressed = currentTabPressed;
		currentTabPressed = tabIndex;
	}
}
