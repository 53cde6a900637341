/*
 * Handles three notification broadcasts. A dismissal is only logged. A delayed notification is
 * posted and, while attempts remain, rescheduled through AlarmManager. A notification action
 * cancels any pending repeat, launches the action's activity and, when that activity returns,
 * removes the notification and reports the outcome to the static actionCallback. setDeleteIntent
 * wires a notification's delete path to this receiver, and cancelAlarm stops a scheduled repeat,
 * clearing the static mPendingIntent that holds the last one scheduled.
 */
package com.dortatix.framework.services.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortatix.framework.services.device.execute.executables.ActivityForResult;

import android.util.Log;

import logging.LogFormatter;

import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null && !action.isEmpty()) {
            // 0 is used when the extra is missing; the id is also the PendingIntent request code,
            // so each notification id has its own repeat alarm.
            final int notificationId = intent.getIntExtra("notificationId", 0);
            switch (action) {
                case "com.dortatix.notification.DismissedNotification": {
                    Log.d("mce", LogFormatter.format("[NotificationBroadcastReceiver] (DismissedNotification) notificationId: " + notificationId + " dismissed"));
                } break;

                case "com.dortatix.notification.DelayedNotification": {
                    try {
                        android.app.Notification notification = intent.getParcelableExtra("notification");
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Posted with the tag mce_notification_channel, so removal must pass the
                        // same tag and id, as the action callback does.
                        notificationManager.notify("mce_notification_channel", notificationId, notification);
                        int repeatInterval = intent.getIntExtra("repeatIntervalInSeconds", 0);
                        int repeatAttempts = intent.getIntExtra("repeatAttempts", 0);
                        // Each reschedule carries one attempt less: repeatAttempts 3 with interval
                        // 60 posts now and schedules copies carrying 2, 1 and 0 at 60-second
                        // steps, and the copy carrying 0 posts without scheduling more.
                        if (repeatInterval > 0 && repeatAttempts > 0) {
                            Log.d("mce", LogFormatter.format("[NotificationBroadcastReceiver] (DelayedNotification) Set alarm for notificationId: " + notificationId + " scheduled for " + repeatInterval + " seconds"));
                            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this
                            // request code and intent, so only the newest repeat stays scheduled
                            // for this id.
                            mPendingIntent = PendingIntent.getBroadcast(context, notificationId,
                                    NotificationIntent.buildNotificationIntent(context, "com.dortatix.notification.DelayedNotification", notification, notificationId, repeatAttempts - 1, repeatInterval).setClass(context, NotificationBroadcastReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            // One-shot wake-up alarm at wall-clock now plus the interval converted
                            // to milliseconds; set is inexact from API 19, so delivery may come
                            // later.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatInterval * 1000, mPendingIntent);
                        }
                    } catch (Exception e) {
                        Log.d("mce", LogFormatter.format("[NotificationBroadcastReceiver] (DelayedNotification) Exception: " + e));
                    }
                }
                break;

                case "com.dortatix.notification.NotificationAction": {
                    try {
                        // Cancelling first stops pending repeats of this notification once the
                        // user acts on it.
                        cancelAlarm(context, notificationId);
                        Bundle bundle = intent.getBundleExtra("action");
                        if (bundle != null) {
                            // actionType is an ordinal into NotificationAction; an index outside
                            // the enum, or malformed actionParams JSON, throws and is only logged.
                            Notification.NotificationAction notificationAction = Notification.NotificationAction.values()[bundle.getInt("actionType", 0)];
                            JSONObject actionParams = new JSONObject(bundle.getString("actionParams", "{}"));
                            Intent actionIntent = NotificationIntent.getNotificationAction(context, notificationAction, actionParams);
                            // Runs after the launched activity returns: the notification is
                            // removed, and actionCallback, if set, receives true only for
                            // RESULT_OK.
                            ActivityForResult.startActivityForResult(context, actionIntent, new ActivityForResult.ActivityResultRunnable() {
                                @Override
                                public void run(int resultCode, Intent result) {
                                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("mce_notification_channel", notificationId);

                                    if (actionCallback != null) {
                                        actionCallback.onActionComplete(resultCode == Activity.RESULT_OK);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.d("mce", LogFormatter.format("[NotificationBroadcastReceiver] (NotificationAction) Exception: " + e));
                    }
                }
                break;
            }
        }
    }

    /**
     * Mutates and returns the same notification. The intent uses the NotificationAction action but
     * carries no action bundle, so a dismissal cancels the repeat alarm for that id in onReceive
     * and then stops, because the bundle is null.
     */
    public android.app.Notification setDeleteIntent(Context context, int notificationId, android.app.Notification notification, int repeatAttempts, int repeatIntervalInSeconds){
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction("com.dortatix.notification.NotificationAction");
        intent.putExtra("notificationId",notificationId);
        intent.putExtra("repeatAttempts",repeatAttempts);
        intent.putExtra("notification",notification);
        intent.putExtra("repeatIntervalInSeconds",repeatIntervalInSeconds);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notificationId,intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.deleteIntent = pendingIntent;
        return notification;
    }

    /**
     * Cancels the repeat alarm scheduled for notificationId and returns true only if one was
     * pending.
     */
    public static boolean cancelAlarm(Context context, int notificationId) {
        try {
            // FLAG_NO_CREATE makes getBroadcast return the registered PendingIntent for this
            // request code and an equal intent, or null, without creating one; Android leaves
            // extras out of that comparison.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId,
                    NotificationIntent.buildNotificationIntent(context, "com.dortatix.notification.DelayedNotification", (android.app.Notification) null, notificationId, 0, 0).setClass(context, NotificationBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                Log.e("mce", LogFormatter.format("[NotificationBroadcastReceiver] (cancelAlarm) canceling alarm for notificationId: " + notificationId));
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                // Cancelling the PendingIntent itself makes a later FLAG_NO_CREATE lookup return
                // null, so a second call for the same id returns false.
                pendingIntent.cancel();
                // mPendingIntent holds only the most recently scheduled repeat, so it is cleared
                // only when it is this one.
                if (pendingIntent.equals(mPendingIntent)) {
                    mPendingIntent = null;
                }
                return true;
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[NotificationBroadcastReceiver] (cancelAlarm) Exception: " + e));
        }
        return false;
    }

    public static void setNotificationCallback(Notification.NotificationActionCallback callback) {
        actionCallback = callback;
    }

    /**
     * Process-wide and shared by every notification; while it is null, action results are not
     * reported.
     */
    public static Notification.NotificationActionCallback actionCallback = null;
    /**
     * Last PendingIntent scheduled by the DelayedNotification branch, or null.
     */
    public static PendingIntent mPendingIntent = null;
}
