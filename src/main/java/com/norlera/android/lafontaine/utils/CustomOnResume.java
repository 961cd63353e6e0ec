package com.norlera.android.lafontaine.utils;

/**
 * @brief This is the interface to implement a method customOnResume() in an
 *        activity.
 * 
 */
public interface CustomOnResume {
    /**
     * Called when activity is resumed. Custom code should override this method
     */
    public void customOnResume();
}
