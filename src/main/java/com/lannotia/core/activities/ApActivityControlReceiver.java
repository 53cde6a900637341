/*
 * Finishes an ApActivity when a local broadcast tells it to close. register() subscribes this
 * receiver through LocalBroadcastManager with a filter that lists only the activity-close action.
 * onReceive also accepts two other app actions, and on any of the three it unregisters and then
 * finishes the activity. The registration flag keeps register and unregister paired.
 */
package com.lannotia.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ApActivityControlReceiver extends BroadcastReceiver
{
    ApActivity apActivity = null;
    /**
     * Set by register and cleared by unregister, so calling unregister twice, or before register,
     * does nothing.
     */
    boolean registrationStatus = false;

    public ApActivityControlReceiver(ApActivity activity)
    {
        this.apActivity = activity;
    }

    public void register()
    {
        IntentFilter lFilter = new IntentFilter();

        lFilter.addAction(ApActivityManager.ACITIVITY_CLOSE); // for application
        LocalBroadcastManager.getInstance(apActivity.getApplicationContext()).registerReceiver(this, lFilter);
        registrationStatus = true;
    }

    @Override
    public void onReceive(Context pContext, Intent pReceivedIntent)
    {
        if (pReceivedIntent != null && pReceivedIntent.getAction() != null)
        {
            if (pReceivedIntent.getAction().equalsIgnoreCase(ApActivityManager.ACITIVITY_CLOSE)
                    || pReceivedIntent.getAction().equalsIgnoreCase("com.lannotia.connection.breakup")
                    || pReceivedIntent.getAction().equalsIgnoreCase("com.lannotia.app.closing"))
            {
                // Unregistering first means no further close broadcast reaches an activity that is
                // already finishing.
                unregister();
                apActivity.finish();
            }
        }
    }

    public void unregister()
    {
        if (registrationStatus)
        {
            LocalBroadcastManager lBroadcastManager = LocalBroadcastManager.getInstance(apActivity.getApplicationContext());

            lBroadcastManager.unregisterReceiver(ApActivityControlReceiver.this);
            registrationStatus = false;
        }
    }
}
