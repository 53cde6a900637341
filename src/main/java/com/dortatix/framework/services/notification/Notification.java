package com.dortatix.framework.services.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dortatix.framework.services.Service;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

import logging.LogFormatter;
import promise.Promise;

/**
 * Shows the framework's notifications on the "mce_notification_channel" channel. A tap runs the
 * notification's action through NotificationActivity; a notification can be delayed and repeated,
 * NotificationActivity posting each later firing.
 */
public class Notification extends Service {

    /** What a tap does; stored as the ordinal, so the order must stay. */
    public enum NotificationAction {
        OpenApp,
        DeleteApp
    }

    /** Told whether a notification's action completed. */
    public interface NotificationActionCallback {
        void onActionComplete(boolean success);
    }

    public static final String CHANNEL_ID = "mce_notification_channel";
    private static final AtomicInteger sNextId = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    @Override
    public void setServiceName() {
        mServiceName = "notification";
    }

    @Override
    public void setServiceMethodsMap() {
        mServiceMethodsMap.put(IPC.protocol.request.SEND_NOTIFICATION, "sendNotification");
        mNativeMethodParamNames.put("sendNotification", new String[]{"params", "options"});
        mOptionalParamNames.put("sendNotification", "options");
        mNativeMethodParamTypes.put("sendNotification", new Class[]{JSONObject.class, JSONObject.class});
    }

    /**
     * params: title, text, optional headerColor (ARGB int) and action {actionType (ordinal of
     * NotificationAction), actionParams}; no action opens the app. options (or params when null):
     * delayInSeconds, repeatAttempts, repeatIntervalInSeconds. Resolves {"notificationId":id}.
     */
    public Promise sendNotification(JSONObject params, JSONObject options) {
        if (params == null) {
            return Promise.rejected("missingParams");
        }
        JSONObject timing = options != null ? options : params;
        try {
            int notificationId = sNextId.incrementAndGet();
            int delayInSeconds = timing.optInt("delayInSeconds", 0);
            int repeatAttempts = timing.optInt("repeatAttempts", 0);
            int repeatIntervalInSeconds = timing.optInt("repeatIntervalInSeconds", 0);

            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            }

            JSONObject action = params.optJSONObject("action");
            NotificationAction actionType = NotificationAction.values()[action == null ? 0 : action.optInt("actionType", 0)];
            JSONObject actionParams = action == null ? null : action.optJSONObject("actionParams");
            if (actionParams == null) {
                actionParams = new JSONObject();
            }

            int icon = mContext.getApplicationInfo().icon;
            android.app.Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new android.app.Notification.Builder(mContext, CHANNEL_ID)
                    : new android.app.Notification.Builder(mContext))
                    .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                    .setContentTitle(params.optString("title", ""))
                    .setContentText(params.optString("text", ""))
                    .setAutoCancel(true)
                    .setContentIntent(NotificationIntent.createActionButtonIntent(mContext, notificationId, actionType, actionParams));
            if (params.has("headerColor")) {
                builder.setColor(params.getInt("headerColor"));
            }
            android.app.Notification notification = new NotificationActivity()
                    .setDeleteIntent(mContext, notificationId, builder.build(), repeatAttempts, repeatIntervalInSeconds);

            if (delayInSeconds > 0) {
                schedule(notification, notificationId, repeatAttempts, repeatIntervalInSeconds, delayInSeconds);
            } else {
                manager.notify(CHANNEL_ID, notificationId, notification);
                if (repeatAttempts > 0 && repeatIntervalInSeconds > 0) {
                    schedule(notification, notificationId, repeatAttempts - 1, repeatIntervalInSeconds, repeatIntervalInSeconds);
                }
            }
            return Promise.resolved(new JSONObject().put("notificationId", notificationId));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[Notification] (sendNotification) Exception: " + e));
            return Promise.rejected(String.valueOf(e));
        }
    }

    /** Has NotificationActivity post the notification after inSeconds (and repeat it). */
    private void schedule(android.app.Notification notification, int notificationId, int repeatAttempts,
                          int repeatIntervalInSeconds, int inSeconds) {
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId,
                NotificationIntent.buildNotificationIntent(mContext, NotificationIntent.DELAYED_NOTIFICATION_ACTION,
                        notification, notificationId, repeatAttempts, repeatIntervalInSeconds),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + inSeconds * 1000L, pendingIntent);
    }
}
