/*
 * Starts a licence check for the activity and routes a refusal back to it, logging the reason
 * first.
 */
package com.dorrovo.v3x.google;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * Asks the store's licence server whether this install is licensed; every refusal reaches
 * AppActivity.onLicenseCheckFailed.
 */
public class LicenseCheck
{
    private static final String LOG_TAG = "LicenseCheck";

    private LicenseChecker mChecker;

    public void onCreate(final AppActivity activity, String deviceId, String base64PublicKey)
    {
        Logger.v(LOG_TAG, "checkAccess " + deviceId);
        // A second call replaces the checker held here with a new one.
        mChecker = new LicenseChecker(activity);
        mChecker.checkAccess(reason ->
        {
            Logger.w(LOG_TAG, "Licence refused: " + reason);
            activity.onLicenseCheckFailed();
        });
    }
}
