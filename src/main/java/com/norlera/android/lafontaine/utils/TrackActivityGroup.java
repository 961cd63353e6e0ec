/*
 * Activity group for the Track tab. On creation it stores itself in a static field, claims tab
 * position 3 and listens to touches on that tab, then starts Track as an embedded activity and
 * shows its window's view. Back goes to the group's history unless the top entry is "Alert", whose
 * activity gets the key itself. onResume rebuilds the track page once when TabHost.drewTrackPage
 * is set.
 */
package com.norlera.android.lafontaine.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.norlera.android.lafontaine.RootTab;
import com.norlera.android.lafontaine.TabHost;
import com.norlera.android.lafontaine.track.Track;

import java.util.ArrayList;

public class TrackActivityGroup extends ViperActivityGroup {
	/**
	 * Static handle read by onResume and onKeyDown; cleared in onPause only when the group is
	 * finishing.
	 */
	public static TrackActivityGroup trackActivityGroup;
	
	
	@Override
	protected void onResume() {
		if(TabHost.drewTrackPage) {
			trackActivityGroup.reCreateTrackPage();
			TabHost.drewTrackPage = false;
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyArray = new ArrayList<>();
		trackActivityGroup = this;
		group = TrackActivityGroup.this;
		TAB_POSISTION = 3;
		localActivityManager = getLocalActivityManager();
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setId(TAB_POSISTION);
		RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION).setOnTouchListener(this);
		
	
		Window w = localActivityManager.startActivity("TrackActivity",
				new Intent(getApplicationContext(), Track.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View view = w.getDecorView();
		view.setTag("trackview");
		replaceView(view);
		
	}

	@Override
	protected void onPause() {
		if (isFinishing())
			trackActivityGroup = null;
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(trackActivityGroup != null && historyArray != null) {
				
				// historyArray must be non-empty; the top entry's id doubles as the embedded
				// activity's id in the local activity manager.
				if(!historyArray.get(historyArray.size() - 1).id.equals("Alert")) {
					trackActivityGroup.back();
				} else {
					// The alert screen handles back itself
					Activity activity = trackActivityGroup.localActivityManager.getActivity(trackActivityGroup.historyArray.get(trackActivityGroup.historyArray.size() - 1).id);
					activity.onKeyDown(keyCode,event);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
}
