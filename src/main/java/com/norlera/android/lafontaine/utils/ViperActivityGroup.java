/*
 * Hosts child activities inside one tab as a stack of History entries, each pairing a child's
 * decor view with its LocalActivityManager id. The last entry is on screen and entry 0 is the
 * tab's root. replaceView pushes an entry, back pops and destroys the top child, and ClearHistry
 * and onTouch pop down to the root, restarting the track or car page where the tab calls for it.
 * Menu, back-key and activity-result events go to the top child or to the group held in group.
 */
package com.norlera.android.lafontaine.utils;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.norlera.android.lafontaine.CarTab;
import com.norlera.android.lafontaine.modelclass.History;
import com.norlera.android.lafontaine.track.Track;
import com.norlera.android.lafontaine.track.TrackAlerts;

import java.util.ArrayList;

public class ViperActivityGroup extends ActivityGroup implements View.OnTouchListener {

	/**
	 * Compared with the touched view's id in onTouch, and with 3 and 2 to pick the track and car
	 * reset paths.
	 */
	protected int TAB_POSISTION;

	/**
	 * Target of back-key and activity-result routing; when null, the back key is still consumed
	 * but does nothing.
	 */
	protected ViperActivityGroup group;

	public LocalActivityManager localActivityManager;

	/**
	 * Index 0 is the root page and the last index the current page, which getActivityId and the
	 * menu methods read, so it must not be empty there.
	 */
	public ArrayList<History> historyArray;

	@Override
	protected void onPause() {

		// When finishing, every child is destroyed and references dropped; otherwise only the
		// current child is paused.
		if (this.isFinishing()) {

			for (int i = 0; i < historyArray.size(); i++) {

				historyArray.get(i).view = null;
				this.localActivityManager.destroyActivity(historyArray.get(i).id, true);
			}

			historyArray.clear();

			localActivityManager = null;

			group = null;

		}
		else {

			this.localActivityManager.dispatchPause(false);
		}

		super.onPause();
	}

	public String getActivityId() {

		return historyArray.get(historyArray.size() - 1).id;
	}

	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {

			int size = historyArray.size();
			// A release on this group's own tab with more than one page stacked resets the tab;
			// with a single page nothing happens.
			if (v.getId() == TAB_POSISTION && size > 1) {

				// If either static group shows the "Alert" or "mapView" page, the stack is left
				// alone and only the TrackAlerts flag is raised.
				if ((TrackActivityGroup.trackActivityGroup != null && (TrackActivityGroup.trackActivityGroup.getActivityId().equals("Alert") || TrackActivityGroup.trackActivityGroup
						.getActivityId().equals("mapView"))) || (CarTabActivityGroup.carTabActivityGroup != null && (CarTabActivityGroup.carTabActivityGroup.getActivityId().equals("Alert") || CarTabActivityGroup.carTabActivityGroup
						.getActivityId().equals("mapView")))) {
					TrackAlerts.clearHistry = true;
				}
				else {
					if (TAB_POSISTION == 3 && TrackActivityGroup.trackActivityGroup != null) {

						// Pops from the top down to index 0 without removing it: for size 3 it
						// destroys entries 2 and 1 and stops at i == 1.
						for (int i = size; i > 0; i--) {
							if (i != 1) {

								this.localActivityManager.destroyActivity(historyArray.get(i - 1).id, true);

								historyArray.remove(i - 1);
							}
							else {

								break;
							}

						}

						reCreateTrackPage();
						return false;
					}

					ClearHistry();

				}
			}
		}
		// Always false, so the touch is not consumed.
		return false;
	}

	public void ClearHistry() {

		try {

			int size = historyArray.size();
			int i;
			for (i = size; i > 0; i--) {
				if (i != 1) {

					this.localActivityManager.destroyActivity(historyArray.get(i - 1).id, true);

					historyArray.remove(i - 1);
				}
				else {
					break;
				}
			}
			// After the loop i is 1, so entry 0 is shown; with an empty history i stays 0, get(-1)
			// throws and the catch only prints it.
			this.setContentView(this.historyArray.get(i - 1).view);

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (TAB_POSISTION == 2 && CarTabActivityGroup.carTabActivityGroup != null) {
			Intent intent = new Intent(getApplicationContext(), CarTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			View view = this.localActivityManager.startActivity("CarActivity", intent).getDecorView();
			this.setContentView(view);
		}

	}

	public void replaceView(View view) {

		History history = new History();
		history.view = view;
		// The id is the manager's current one, so the caller must start the child through
		// localActivityManager before passing its view here.
		history.id = localActivityManager.getCurrentId();
		historyArray.add(history);

		setContentView(view);

	}

	public void back() {

		if (historyArray.size() > 1) {
			this.localActivityManager.destroyActivity(historyArray.get(historyArray.size() - 1).id, true);
			historyArray.remove(historyArray.size() - 1);
			setContentView(historyArray.get(historyArray.size() - 1).view);
			// reCreateTrackPage tags the track view "trackview", so returning to it rebuilds the
			// page; a "CarActivity" entry is likewise restarted.
			if (historyArray.get(historyArray.size() - 1).view.getTag() != null && historyArray.get(historyArray.size() - 1).view.getTag().equals("trackview")) {

				reCreateTrackPage();

			}

			if (historyArray.get(historyArray.size() - 1).id != null && historyArray.get(historyArray.size() - 1).id.equals("CarActivity")) {

				Intent intent = new Intent(getApplicationContext(), CarTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				View view = this.localActivityManager.startActivity("CarActivity", intent).getDecorView();
				this.setContentView(view);
			}

		}
		else {

			this.finish();

		}

	}

	public void reCreateTrackPage() {

		// With FLAG_ACTIVITY_CLEAR_TOP, LocalActivityManager finishes an existing "TrackActivity"
		// started by the same intent and starts a new one instead of reusing its window.
		Intent intent = new Intent(getApplicationContext(), Track.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", "trackactivitygroup");

		View view = this.localActivityManager.startActivity("TrackActivity", intent).getDecorView();
		view.setTag("trackview");
		this.setContentView(view);

	}

	public boolean onPrepareOptionsMenu(Menu menu) {

		int size = historyArray.size();

		String id = historyArray.get(size - 1).id;

		// Only these four child ids get a menu; any other current page suppresses it by returning
		// false.
		if (id.equals("ViperMapActivity") || id.equals("TrackActivity") || id.equals("AlertsActivity") || id.equals("mapView"))
			return localActivityManager.getActivity(id).onPrepareOptionsMenu(menu);
		else
			return false;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int size = historyArray.size();

		String id = historyArray.get(size - 1).id;

		if (id.equals("ViperMapActivity") || id.equals("TrackActivity") || id.equals("AlertsActivity") || id.equals("mapView"))
			return localActivityManager.getActivity(id).onOptionsItemSelected(item);
		else
			return false;

	}

	public boolean onCreateOptionsMenu(Menu menu) {

		int size = historyArray.size();

		String id = historyArray.get(size - 1).id;
		if (id.equals("ViperMapActivity") || id.equals("TrackActivity") || id.equals("AlertsActivity") || id.equals("mapView"))
			return localActivityManager.getActivity(id).onCreateOptionsMenu(menu);
		else
			return false;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		// The back key is always reported handled, so popping is left to group.back() and never to
		// the default finish.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (group != null && historyArray != null) {
				group.back();
			}

			handled = true;
		}
		else {

			handled = super.onKeyDown(keyCode, event);

		}

		return handled;

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The top child of group must be a CustomActivity, or the cast throws ClassCastException.
		CustomActivity activity = (CustomActivity) group.localActivityManager.getActivity(group.historyArray.get(group.historyArray.size() - 1).id);
        activity.onCustomActivityResult(requestCode, resultCode, data);
	}

}
