/*
 * Stands in for Google Play services' GoogleApiAvailability (play-services-base, not served here).
 * Play services are never present in this build: every check answers SERVICE_MISSING.
 * ConnectionResult comes from the served play-services-basement.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    /** Play services can't be installed or repaired here: no dialog is shown (false). */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode,
                                           DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}
