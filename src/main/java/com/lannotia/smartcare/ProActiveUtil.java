/*
 * Static helpers for the proactive alerts: flags in the PROACTIVE preferences, remote-config
 * switches, a randomised daily alarm and a one-time app-usage notification.
 * CreateFirebaseJobScheduler starts a config fetch and, unless the alarm already exists, schedules
 * an inexact daily broadcast to AlarmReceiver; a fetched config that disables background fetch
 * removes the alarm again. initAppUsageNotification records the first install time, and
 * checkAppUsageAlert uses it to post notification 2 once, 24 to 48 hours after install, if the app
 * was not opened. The alarm is identified by the same action and request code 10 when it is
 * scheduled, looked up and removed.
 */
package com.lannotia.smartcare;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.firebase.FirebaseConfigManager;
import com.lannotia.firebase.ICompleteListener;
import com.lannotia.firebase.IFirebaseConfig;
import com.lannotia.sandy.core.ratings.RatingsUtil;

import java.util.Calendar;
import java.util.Random;

public class ProActiveUtil {

    public static final String DH_KEY_LONG_APP_INSTALL_TIMESTAMP = "dh_key_appinstall_time";
    public static final String DH_KEY_BOOL_DO_NOT_SHOW_APP_USAGE_NOTIFICTION = "dh_key_bool_do_not_show_app_usage_notifiction";

    public static final String TAG = "ProActiveUtil";



    /**
     * Writes PROACTIVE_STATE = true synchronously with commit; once it is set, NetService's
     * receiver skips every check. Errors are swallowed.
     */
    public static void UpdateProactiveAlert(Context ctx) {
        try {
            final SharedPreferences proactivePref = ctx.getSharedPreferences("PROACTIVE", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = proactivePref.edit();
            editor.putBoolean("PROACTIVE_STATE", true);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when the key is missing or the read throws.
     */
    public static boolean getProactiveAlert(Context ctx) {
        boolean state = false;
        try {
            state = ctx.getSharedPreferences("PROACTIVE", Context.MODE_PRIVATE).getBoolean("PROACTIVE_STATE", false);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * Synchronous write of PROACTIVE_START; NetService sets it to false in onDestroy.
     */
    public static void UpdateProactiveAlertStart(Context ctx, boolean start) {
        try {
            final SharedPreferences proactivePref = ctx.getSharedPreferences("PROACTIVE", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = proactivePref.edit();
            editor.putBoolean("PROACTIVE_START", start);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static boolean getProactiveAlertStart(Context ctx) {
        boolean state = false;
        try {
            state = ctx.getSharedPreferences("PROACTIVE", Context.MODE_PRIVATE).getBoolean("PROACTIVE_START", false);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * Starts a remote-config fetch but reads the flag at once, without waiting for onComplete, so
     * the answer is whatever the config manager holds at that moment; the initial true is always
     * overwritten.
     */
    public static boolean isWifiProactiveAlertEnabled(Context context){
        IFirebaseConfig iFirebaseConfig =  new FirebaseConfigManager();
        boolean isWifiAlertEnabled = true;
        iFirebaseConfig.fetchRemoteConfig(context, new ICompleteListener() {
            @Override
            public void onComplete() {

            }
        });
        isWifiAlertEnabled = iFirebaseConfig.isWifiAlertEnabled();
        return isWifiAlertEnabled;
    }

    /**
     * Same pattern as the Wi-Fi check: the value is read right after the fetch starts, not in its
     * callback.
     */
    public static boolean isAppUsageProactiveAlertEnabled(Context context){
        IFirebaseConfig iFirebaseConfig =  new FirebaseConfigManager();
        boolean isAppUsageAlertEnabled = true;
        iFirebaseConfig.fetchRemoteConfig(context, new ICompleteListener() {
            @Override
            public void onComplete() {

            }
        });
        isAppUsageAlertEnabled = iFirebaseConfig.isAppUsageAlertEnabled();
        return isAppUsageAlertEnabled;
    }

    /**
     * Does nothing if the alarm's PendingIntent already exists, so repeated calls leave a single
     * schedule.
     */
    public static void CreateFirebaseJobScheduler(Context context){
        if(isAlarmAlreadyScheduled(context) == false) {
            // The fetch finishes asynchronously, and its callback may remove the alarm created
            // just below.
            fetchFirebaseConfig(context);
            AlarmManager alarmMgr;
            PendingIntent alarmIntent;
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("com.attdh.alarm_scheduler");
            // Request code 10 and this action must match isAlarmAlreadyScheduled and
            // removeAlarmScheduler, or their lookups miss this intent.
            alarmIntent = PendingIntent.getBroadcast(context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Hour 1–24 and minute and second 0–59 spread the first firing; Calendar is lenient by
            // default, so hour 24 rolls over, e.g. 24:05:30 becomes 00:05:30 the next day.
            int hour = new Random().nextInt(24) + 1;
            int min = new Random().nextInt(60);
            int sec = new Random().nextInt(60);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, sec);
            // RTC_WAKEUP wakes the device; the inexact daily interval lets the system batch the
            // alarm with others.
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        }
    }

    private static boolean isAlarmAlreadyScheduled(Context context){
        boolean alarmUp = false;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.attdh.alarm_scheduler");
        // FLAG_NO_CREATE returns null instead of creating an intent, so a non-null result means a
        // matching PendingIntent exists.
        alarmUp = (PendingIntent.getBroadcast(context, 10, intent, PendingIntent.FLAG_NO_CREATE) != null);

        return alarmUp;
    }

    public static void fetchFirebaseConfig(final Context context){
        final IFirebaseConfig firebaseConfig =  new FirebaseConfigManager();
        firebaseConfig.fetchRemoteConfig(context, new ICompleteListener() {
            @Override
            public void onComplete() {
                // The flag is checked only after the fetch completes.
                if(firebaseConfig.shouldDisableBackgroundFetch()){
                    removeAlarmScheduler(context);
                }
            }
        });
    }

    private static void removeAlarmScheduler(Context context){
        if(isAlarmAlreadyScheduled(context)) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("com.attdh.alarm_scheduler");
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 10, intent, PendingIntent.FLAG_NO_CREATE);
            // Cancelling both the alarm and the PendingIntent makes isAlarmAlreadyScheduled return
            // false afterwards, so a later CreateFirebaseJobScheduler schedules again.
            alarmMgr.cancel(alarmIntent);
            alarmIntent.cancel();
        }
    }

    public static void initAppUsageNotification(Context context){
        AppUtils appUtils = AppUtils.getInstance(context);
        // Once the terms are accepted, the app-usage notification is suppressed permanently.
        if(appUtils.getTnCAccepted()) {

           Log.v(TAG,"DH_KEY_BOOL_DO_NOT_SHOW_APP_USAGE_NOTIFICTION - 1 = true");
           RatingsUtil.setSharedPreference(context, DH_KEY_BOOL_DO_NOT_SHOW_APP_USAGE_NOTIFICTION,true);

        }else {
            long timeStamp = System.currentTimeMillis();
            long appInstallTime = (long)RatingsUtil.getSharedPreferenceValue(context, DH_KEY_LONG_APP_INSTALL_TIMESTAMP, long.class);
            // Stores the time only when no positive timestamp is saved, so the first recorded
            // install time is kept.
            if(appInstallTime <= 0){
                RatingsUtil.setSharedPreference(context, DH_KEY_LONG_APP_INSTALL_TIMESTAMP, timeStamp);
            }
        }
    }

    public static void checkAppUsageAlert(Context context){
        boolean doNotShowAppUSageAlert = (boolean)RatingsUtil.getSharedPreferenceValue(context, DH_KEY_BOOL_DO_NOT_SHOW_APP_USAGE_NOTIFICTION,boolean.class);
        if(!doNotShowAppUSageAlert && isAppUsageProactiveAlertEnabled(context)) {

            long appInstallTime = (long) RatingsUtil.getSharedPreferenceValue(context, DH_KEY_LONG_APP_INSTALL_TIMESTAMP, long.class);
            Log.v(TAG, "appInstallTime = " + appInstallTime);

            // Whole hours since install, truncated; for example, 30.9 hours gives 30.
            long timeDiffHours = (System.currentTimeMillis() - appInstallTime) / (1000 * 60 * 60);

            // Example: at 30 hours with the app not opened, the notification is posted and the
            // flag is set so it never repeats.
            if (timeDiffHours >= 24 && timeDiffHours < 48) {
                boolean appOpened = (boolean) RatingsUtil.getSharedPreferenceValue(context, "dh_key_bool_app_opened", boolean.class);
                if (!appOpened) {
                    sendAppUsageNotification(context);
                    RatingsUtil.setSharedPreference(context, DH_KEY_BOOL_DO_NOT_SHOW_APP_USAGE_NOTIFICTION, true);
                }
            }
            // Past the window the flag is set, so later calls stop at the first check.
            if (timeDiffHours > 48) {
                Log.v(TAG, "DH_KEY_BOOL_DO_NOT_SHOW_APP_USAGE_NOTIFICTION - 2 = timeDiffHours = " + timeDiffHours);
                RatingsUtil.setSharedPreference(context, DH_KEY_BOOL_DO_NOT_SHOW_APP_USAGE_NOTIFICTION, true);
            }
        }
    }

    public static void sendAppUsageNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 2 and its own channel keep this apart from NetService's captive notification, id 1;
        // clearAppUsageNotification cancels this same id.
        int id = 2;
        String channelId = "devicehelp-02";
        String channelName = "Hello Device Help";
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {

            NotificationChannel dhChannel = new NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(dhChannel);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.icon_notify)
                .setContentTitle("Say hello to Device Help")
                .setContentText("Get tips, diagnostics, quick fixes and more.")
                .setAutoCancel(true)
                .setContentIntent(
                        PendingIntent.getActivity(
                                context.getApplicationContext(),
                                0,
                                new Intent(context.getApplicationContext(), DeviceHelpHome.class), 0))
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        notificationManager.notify(id, builder.build());
    }

    public static void clearAppUsageNotification(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = 2;
        notificationManager.cancel(id);
    }
}
