package com.norlera.android.lafontaine.utils;

import android.content.Intent;

/**
 * @brief An interface which contains abstract method for the activities.
 * 
 */
public interface CustomActivity {
    /**
     * Called when activity ends and returns result. Activities which have
     * called startActivityForResult must implement this.
     * 
     * @param requestCode - The code with which the activity was requested.
     * @param resultCode - The result code with which the activity returned
     *            (OK, CANCELLED, etc.)
     * @param data - The return data passed back after activity ends.
     */
    public void onCustomActivityResult(int requestCode, int resultCode,
            Intent data);

}
