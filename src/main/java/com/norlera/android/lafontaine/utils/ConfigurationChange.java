package com.norlera.android.lafontaine.utils;

/**
 * @brief An Interface to check for configuration change etc.
 * 
 */

public interface ConfigurationChange {
    /**
     * Asked before a switch to the tab at tabIndex (-1 for none); clicked is true when the switch
     * comes from a tap on the tab.
     */
    public void checkConfigurationChange(int tabIndex,
            boolean clicked);

}
