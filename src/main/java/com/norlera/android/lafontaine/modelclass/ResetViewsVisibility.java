package com.norlera.android.lafontaine.modelclass;

/**
 * This callback is used to reset the views visibility
 */
public interface ResetViewsVisibility
{
    /**
     * Called to reset the views to their default visibility.
     */
    public void onReset( );
}
