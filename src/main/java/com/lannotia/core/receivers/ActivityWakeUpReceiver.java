/*
 * Offers a static helper that returns null for any pending intent and request code.
 */
package com.lannotia.core.receivers;

import android.app.PendingIntent;
import android.content.Intent;

public class ActivityWakeUpReceiver {

    public static Intent getBroadcastIntent(PendingIntent pendingIntent, int requestCode) {
        return null;
    }

}
