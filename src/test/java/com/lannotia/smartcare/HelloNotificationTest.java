package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannotia.sandy.core.ratings.RatingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the daily alarm (AlarmReceiver) shows the "hello" notification once, 24 to 48 hours after
 * install, when the app was never opened.
 */
@RunWith(RobolectricTestRunner.class)
public class HelloNotificationTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void helloIsShownOnceADayAfterInstallWhenTheAppWasNeverOpened() {
        installedHoursAgo(30);
        dailyAlarm();
        Notification hello = shadowOf(notifications).getNotification(2);
        assertEquals("Say hello to Device Help", shadowOf(hello).getContentTitle());
        assertEquals(DeviceHelpHome.class.getName(), shadowOf(hello.contentIntent).getSavedIntent().getComponent().getClassName());

        notifications.cancelAll();
        dailyAlarm();
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void noHelloWhenTheAppWasOpenedOrTooLateOrTooEarly() {
        installedHoursAgo(30);
        RatingsUtil.setSharedPreference(app, "dh_key_bool_app_opened", true);
        dailyAlarm();
        assertNull(shadowOf(notifications).getNotification(2));

        RatingsUtil.setSharedPreference(app, "dh_key_bool_app_opened", false);
        installedHoursAgo(10);
        dailyAlarm();
        assertNull(shadowOf(notifications).getNotification(2));

        installedHoursAgo(50);
        dailyAlarm();
        assertNull(shadowOf(notifications).getNotification(2));
        assertTrue((boolean) RatingsUtil.getSharedPreferenceValue(app, ProActiveUtil.DH_KEY_BOOL_DO_NOT_SHOW_APP_USAGE_NOTIFICTION, boolean.class));
    }

    private void installedHoursAgo(long hours) {
        RatingsUtil.setSharedPreference(app, ProActiveUtil.DH_KEY_LONG_APP_INSTALL_TIMESTAMP, System.currentTimeMillis() - hours * HOUR);
    }

    private void dailyAlarm() {
        app.sendBroadcast(new Intent("com.attdh.alarm_scheduler").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
