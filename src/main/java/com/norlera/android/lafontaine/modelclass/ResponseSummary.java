package com.norlera.android.lafontaine.modelclass;

/**
 * This object contains basic details of response from server for a specific request
 */
public class ResponseSummary
{

    /**
     * Status code -1 means no status has been recorded yet.
     */
    public String mErrorMessage;

    public int mStatusCode = -1;

}
