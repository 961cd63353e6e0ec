package com.norlera.android.lafontaine.modelclass;

/**
 * A saved car location; the coordinates are boxed and stay null until set.
 */
public class CarFinder
{
    /**
     * store mLatitude of CarFinder
     */
    public Double mLatitude;

    /**
     * store mLongitude of CarFinder
     */
    public Double mLongitude;

    /**
     * store mNotes of CarFinder
     */
    public String mNotes;

    /**
     * store mAddressLine1 of CarFinder
     */
    public String mAddressLine1;

    /**
     * store mAddressLine2 of CarFinder
     */
    public String mAddressLine2;
    
    /**
     * store mAddressLine3 of CarFinder
     */
    public String mAddressLine3;

    /**
     * store mDate of CarFinder
     */
    public String mDate;

}
