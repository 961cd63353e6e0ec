/*
 * Hosts the car tab as an activity group. On creation it claims tab position 2, makes itself the
 * touch listener of that tab's widget and shows the CarTab activity as the first view. A static
 * field exposes the live instance: onCreate sets it and onPause clears it once the group is
 * finishing. The back key is sent to an "Alert" screen when one is on top, and otherwise to
 * back().
 */
package com.norlera.android.lafontaine.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norlera.android.lafontaine.CarTab;
import com.norlera.android.lafontaine.RootTab;

import java.util.ArrayList;

/**
 * @brief Activity group for the car tab. Maintains the activity stack of the
 *        views shown in this tab.
 * 
 */
public class CarTabActivityGroup extends ViperActivityGroup {
    /**
     * Set in onCreate and nulled in onPause only when finishing; onKeyDown reads state through it.
     */
    public static CarTabActivityGroup carTabActivityGroup;

    /**
     * @brief called when activity launched
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The history starts empty on each creation; onKeyDown reads its last entry.
        historyArray = new ArrayList<>();
        carTabActivityGroup = this;
        group = carTabActivityGroup;
        localActivityManager = getLocalActivityManager();

        // The tab widget child at index 2 gets its own index as view id and routes its touches to
        // this group.
        TAB_POSISTION = 2;
        RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION)
                .setId(TAB_POSISTION);
        RootTab.tabHost.getTabWidget().getChildAt(TAB_POSISTION)
                .setOnTouchListener(this);
        // Starts CarTab under the id "CarActivity" with FLAG_ACTIVITY_CLEAR_TOP and hands its
        // decor view to replaceView.
        View defaultView = localActivityManager.startActivity(
                "CarActivity",
                new Intent(getApplicationContext(), CarTab.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView();
        replaceView(defaultView);
    }

    @Override
    protected void onPause() {
        if (isFinishing()) {
            carTabActivityGroup = null;
        }
        super.onPause();
    }

    /**
     * @brief which performs the back navigation based on the key pressed by
     *        user
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both back branches return true, so the back key never reaches the default handling;
        // other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // An "Alert" screen on top handles the back key itself
            if (historyArray.get(historyArray.size() - 1).id.equals("Alert")) {
                Activity a = carTabActivityGroup.localActivityManager
                        .getActivity(carTabActivityGroup.historyArray.get(
                                carTabActivityGroup.historyArray.size() - 1).id);
                a.onKeyDown(keyCode, event);
                return true;
            }
            carTabActivityGroup.back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.checkNetworkStatus(this);
    }

    /**
     * Restarts CarTab under the same id but shows its decor view through setContentView, not
     * replaceView.
     */
    public void reCreateCarPage() {
        View defaultView = localActivityManager.startActivity(
                "CarActivity",
                new Intent(getApplicationContext(), CarTab.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView();
        setContentView(defaultView);
    }

}
