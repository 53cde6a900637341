/*
 * Disables one listed app package when the privileged component-state check passes, then schedules
 * the recurring job, and five seconds later sets up app-usage notifications. Exceptions thrown
 * while doing this are caught and logged.
 */
package com.lannotia.smartcare.events;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.smartcare.ProActiveUtil;

public class BootReceiver extends TriggerReceiver {
    @Override
    public void onReceivedTrigger(final Context context, Intent intent) {
        try {


            if (AppUtils.checkChangeComponentEnabledStatePrivileged(context))
                AppUtils.getInstance(context).disableApp("com.lannotia.attdh");


            ProActiveUtil.CreateFirebaseJobScheduler(context);
            // The Handler posts to the receiving thread's looper, so the runnable runs 5000 ms
            // later, after onReceivedTrigger has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProActiveUtil.initAppUsageNotification(context);
                }
            }, 5000);
        } catch (Exception e) {
            Log.e("ATTDH", "Can not start sandra service: " + e.toString());
        }
    }
}
