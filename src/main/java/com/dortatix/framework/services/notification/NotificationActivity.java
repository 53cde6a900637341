/*
 * A transient activity with no UI, started through pending intents built by NotificationIntent,
 * that acts on one intent per launch and then finishes. A delayed-notification intent posts the
 * notification it carries. While repeat attempts remain, it also schedules itself again through
 * AlarmManager with one fewer attempt. A notification-action intent cancels any pending repeat for
 * that id and starts the action's target activity for a result. When that result arrives, it
 * dismisses the notification and reports success to the static callback. The static pending intent
 * and callback are shared by every instance.
 */
package com.dortatix.framework.services.notification;

import logging.LogFormatter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dortatix.framework.services.device.execute.executables.ActivityForResult;

import org.json.JSONObject;

public class NotificationActivity extends Activity {

    /**
     * The most recently scheduled repeat. cancelAlarm looks the alarm up by notificationId.
     */
    private static PendingIntent mPendingIntent;

    /**
     * Holds the action callback. The callback is called once the action is complete.
     */
    private static Notification.NotificationActionCallback actionCallback;

    public static Notification.NotificationActionCallback getActionCallback() {
        return actionCallback;
    }

    /**
     * Rebuilds an intent that matches the scheduled one: same action, component and request code
     * notificationId. Pending intent matching ignores extras, so the null notification and zero
     * repeat values do not matter. FLAG_NO_CREATE returns the existing pending intent or null
     * without creating one. Returns true only when an alarm was found and cancelled, and false
     * when none exists or an exception was logged.
     */
    public static boolean cancelAlarm(Context context, int notificationId) {
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                    NotificationIntent.buildNotificationIntent(context, NotificationIntent.DELAYED_NOTIFICATION_ACTION, null, notificationId, 0, 0),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                // Clears the static reference only if it points at the alarm just cancelled, so a
                // repeat scheduled for another id stays tracked.
                if (pendingIntent.equals(mPendingIntent)) {
                    mPendingIntent = null;
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[NotificationActivity] (cancelAlarm) Exception: " + e));
        }
        return false;
    }

    /**
     * Figure out what to do based on the intent type
     */
    private void handleIncomingIntent(Intent intent) throws Exception {
        String action = intent.getAction();
        if (action == null || action.isEmpty()) {
            return;
        }
        // A missing id reads as 0.
        int notificationId = intent.getIntExtra("notificationId", 0);

        if (action.equals(NotificationIntent.DELAYED_NOTIFICATION_ACTION)) {
            try {
                android.app.Notification notification = intent.getParcelableExtra("notification");
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify("mce_notification_channel", notificationId, notification);

                int repeatIntervalInSeconds = intent.getIntExtra("repeatIntervalInSeconds", 0);
                int repeatAttempts = intent.getIntExtra("repeatAttempts", 0);
                // Example: interval 60 and attempts 3 posts now and schedules a run 60 s later
                // with 2 attempts. Later runs schedule with 1 and then 0, and the run with 0 posts
                // without rescheduling.
                if (repeatIntervalInSeconds > 0 && repeatAttempts > 0) {
                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this id, so the
                    // alarm carries the decremented attempt count.
                    mPendingIntent = PendingIntent.getActivity(
                            this,
                            notificationId,
                            NotificationIntent.buildNotificationIntent(this, NotificationIntent.DELAYED_NOTIFICATION_ACTION, notification, notificationId, repeatAttempts - 1, repeatIntervalInSeconds),
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The 1000L literal makes the multiplication long, so large intervals do not
                    // overflow int.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (repeatIntervalInSeconds * 1000L), mPendingIntent);
                }
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[NotificationActivity] (DelayedNotification) Exception: " + e));
                // Rethrown to onCreate, which logs it again and still finishes.
                throw e;
            }
        } else if (action.equals(NotificationIntent.NOTIFICATION_ACTION)) {
            try {
                // Acting on the notification stops any remaining repeats for its id. The delete
                // intent from setDeleteIntent also lands here and carries no action bundle, so it
                // only cancels the alarm.
                cancelAlarm(this, notificationId);

                final Bundle bundle = intent.getBundleExtra("action");
                if (bundle == null) {
                    return;
                }

                // The bundle holds the enum ordinal written by createActionButtonIntent. An
                // out-of-range value throws and is logged and rethrown below.
                Notification.NotificationAction type = Notification.NotificationAction.values()[bundle.getInt("actionType", 0)];

                JSONObject actionParams = new JSONObject(bundle.getString("actionParams", "{}"));
                // The runnable runs later, when the started activity returns its result, not
                // during this call.
                ActivityForResult.startActivityForResult(this, NotificationIntent.getNotificationAction(this, type, actionParams), new ActivityForResult.ActivityResultRunnable() {
                    @Override
                    public void run(int result, Intent data) {
                        // Dismiss notification
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel("mce_notification_channel", notificationId);
                        if (getActionCallback() != null) {
                            // Reports true only for RESULT_OK; a cancelled or failed action
                            // reports false.
                            getActionCallback().onActionComplete(result == RESULT_OK);
                        }
                        NotificationActivity.this.finish();
                    }
                });

            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[NotificationActivity] (NotificationAction) Exception: " + e));
                throw e;
            }
        }
    }

    public static void setNotificationCallback(Notification.NotificationActionCallback callback) {
        actionCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            try {
                handleIncomingIntent(intent);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[NotificationActivity] (onCreate) failed to handleIncomingIntent: " + e));
            }
        }

        // Runs whichever branch was taken, including when the intent is null or has no action.
        finish();
    }

    /**
     * Attaches a NOTIFICATION_ACTION pending intent as the notification's delete intent, so
     * swiping the notification away starts this activity and cancels its repeat alarm. The request
     * code is the notification id, and the notification is returned after being changed in place.
     */
    public android.app.Notification setDeleteIntent(Context context, final int notificationId, android.app.Notification notification, int repeatAttempts, final int repeatIntervalInSeconds) {
        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.setAction(NotificationIntent.NOTIFICATION_ACTION);
        notificationIntent.putExtra("notificationId", notificationId);
        notificationIntent.putExtra("repeatAttempts", repeatAttempts);
        notificationIntent.putExtra("notification", notification);
        notificationIntent.putExtra("repeatIntervalInSeconds", repeatIntervalInSeconds);

        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        // From Android 12 (API 31) every pending intent must declare mutability, so the flag is
        // added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent deleteIntent;
        deleteIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, flags);

        notification.deleteIntent = deleteIntent;

        return notification;
    }
}
