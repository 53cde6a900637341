/*
 * Stands in for Google Play services' GooglePlayServicesUtil (play-services-base, not served here):
 * answers as GoogleApiAvailability does, SERVICE_MISSING.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
