package com.norlera.android.lafontaine.utils;

/**
 * @brief An Interface to check for configuration change etc.
 * 
 */

public interface ConfigurationChange {
    /**
     * retrieve portrait/landscape mode of the screen etc.
     */
    public void checkConfigurationChange(int mCurrentOrientation,
            boolean mChangeFlag);

}
