package com.lannotia.enrollment.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.enrollment.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Shared wrapper around GCM registration. It keeps the registration id and the app versionCode it
 * was obtained under in private shared preferences.
 */
public class Gcm
{

    private static Gcm gcm = null;
    private Context context = null;

    private String senderID = null;
    // Prefs detail
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";


    private Gcm(final Context context)
    {
        this.context = context;
        this.senderID = context.getString(R.string.gcm_sender_id);
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @param context
     */
    public static Gcm getGcm(final Context context)
    {
        // The context passed on the first call is kept for the life of the instance. Contexts
        // passed on later calls are ignored.
        if (null == Gcm.gcm)
        {
            Gcm.gcm = new Gcm(context);
        }

        return Gcm.gcm;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    private void storeRegistrationId(final String regId)
    {
        final SharedPreferences prefs = this.getGCMPreferences(this.context);
        int appVersion = AppUtils.getInstance(this.context).getAppVersionCode();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously, so the id and version are on disk before
        // getRegistrationId continues.
        editor.commit();
    }

    /**
     * Gets the global GCM preferences
     *
     * @param context - App context
     */
    private SharedPreferences getGCMPreferences(final Context context)
    {
        return context.getSharedPreferences("com.lannotia.core.gcm", Context.MODE_PRIVATE);
    }

    /**
     * Checks whether Google Play Services are available on the device.
     */
    private boolean checkPlayServices()
    {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Gets the current registration ID for application on GCM service. If none
     * is stored or the app version has changed, registers again (up to three
     * attempts).
     *
     * @return registration ID, or null if Play Services are not available.
     */
    public String getRegistrationId()
    {
        //Return reg id in case of success
        String registrationId = null;

        if(checkPlayServices())
        {
            final SharedPreferences prefs = this.getGCMPreferences(this.context);
            // A missing id reads as "" and a missing version as Integer.MIN_VALUE. Either one
            // sends a first run into the registration branch.
            registrationId = prefs.getString(PROPERTY_REG_ID, "");
            // Check if version is valid. If app has updated, force a re-registration
            final int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            final int currentVersion = AppUtils.getInstance(this.context).getAppVersionCode();

            if (registrationId.isEmpty() || (registeredVersion != currentVersion))
            {
                // Any stored id belongs to another versionCode or is empty, so register again.
                registrationId = "";
                int retries = 3;

                // This makes at most three attempts with a one-second pause after each failure.
                // The call can block for several seconds plus network time.
                while (!StringUtils.isValid(registrationId) && retries > 0)
                {
                    // register() blocks on the network and reports failure as IOException. That
                    // exception is logged, and the loop tries again.
                    try
                    {
                        // Retry registering cause last attempt may have failed for some reason.
                        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.context);
                        // Pass in the GCM sender ID
                        registrationId = gcm.register(this.senderID);
                        // Save the registration ID in the app's SharedPref
                        storeRegistrationId(registrationId);
                    }
                    catch (final IOException e)
                    {
                        ApLog.printStackTrace(e);
                    }

                    // Whatever register() returned has already been stored with the current
                    // versionCode, so the next call can skip registration.
                    if(StringUtils.isValid(registrationId))
                    {
                        // Success
                        break;
                    }

                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (final InterruptedException e)
                    {
                        ApLog.printStackTrace(e);
                        Thread.currentThread().interrupt();
                        break;
                    }

                    retries--;
                }//Loop
            }//if
        }//If
        // Returns null only when Play Services are unavailable. If every attempt fails it returns
        // "", so callers should check with StringUtils.isValid, not just for null.
        return registrationId;
    }
}
