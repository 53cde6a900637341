/*
 * On the scheduled alarm action, calls ProActiveUtil.fetchFirebaseConfig and then
 * checkAppUsageAlert, in that order.
 */
package com.lannotia.smartcare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so a null action is simply ignored.
        if ("com.attdh.alarm_scheduler".equals(intent.getAction())) {
            ProActiveUtil.fetchFirebaseConfig(context);
            ProActiveUtil.checkAppUsageAlert(context);
        }

    }
}
