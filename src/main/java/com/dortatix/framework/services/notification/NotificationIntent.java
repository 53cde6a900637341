package com.dortatix.framework.services.notification;

import logging.LogFormatter;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dortatix.framework.services.packagemanager.PackageManager;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Class used to generate intents based on Notification params
 */
public class NotificationIntent {
    public static final String DELAYED_NOTIFICATION_ACTION = "com.dortatix.notification.DelayedNotification";
    public static final String NOTIFICATION_ACTION = "com.dortatix.notification.NotificationAction";

    /**
     * JSONObject to intent extras
     */
    private static void addJsonDataToIntent(JSONObject jsonData, Intent intent) {
        // A null object adds no extras.
        if (jsonData != null) {
            for (Iterator<String> iter = jsonData.keys(); iter.hasNext();) {
                String key = iter.next();
                try {
                    // Every value becomes a String extra, so numbers and booleans arrive as text.
                    // A key that fails is logged and skipped without stopping the rest.
                    intent.putExtra(key, jsonData.getString(key));
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[NotificationIntent] (addJsonDataToIntent) failed to move actionParams to Intent extras, " + e));
                }
            }
        }
    }

    /**
     * Builds an intent in order to be opened by the notification params
     */
    public static Intent buildNotificationIntent(Context context, String actionType, android.app.Notification notification, int notificationId, int repeatAttempts, int repeatIntervalInSeconds) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.setAction(actionType);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("notification", notification);
        intent.putExtra("repeatAttempts", repeatAttempts);
        intent.putExtra("repeatIntervalInSeconds", repeatIntervalInSeconds);
        return intent;
    }

    /**
     * Creates intent based on notification params
     */
    public static PendingIntent createActionButtonIntent(Context context, int notificationId, final Notification.NotificationAction type, final JSONObject actionParams) {
        // One-shot: the pending intent can be sent only once.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }

        // Get an intent for the notification
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.setAction(NOTIFICATION_ACTION);
        intent.putExtra("notificationId", notificationId);
        // The action type is part of the intent identity, so each button of a notification keeps its own PendingIntent.
        intent.addCategory(NOTIFICATION_ACTION + "." + type.name());
        // actionParams must be non-null, because it is also serialised into the bundle below.
        addJsonDataToIntent(actionParams, intent);

        // Add action data
        final Bundle bundle = new Bundle();
        // Stored as the ordinal. NotificationActivity maps it back with values()[ordinal].
        bundle.putInt("actionType", type.ordinal());
        bundle.putString("actionParams", actionParams.toString());
        intent.putExtra("action", bundle);

        // The request code is notificationId. With no update or cancel flag, an existing matching
        // PendingIntent is returned with its earlier extras.
        return PendingIntent.getActivity(context, notificationId, intent, flags);
    }


    /**
     * Does something based on which notification type was clicked on the notification
     */
    public static Intent getNotificationAction(Context context, Notification.NotificationAction type, JSONObject actionParams) throws Exception {
        switch (type) {
            case OpenApp:
                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());

                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity.
                if (launchIntent == null) {
                    // No launch intent, create an intent to open up MainActivity of Container.
                    launchIntent = new Intent();
                    launchIntent.setAction(Intent.ACTION_MAIN);
                    launchIntent.setComponent(new ComponentName(context.getPackageName(), "com.dortatix.container.MainActivity"));
                }

                addJsonDataToIntent(actionParams, launchIntent);

                return launchIntent;
            case DeleteApp:
                // getString throws when "packageName" is absent, and the exception propagates to
                // the caller.
                String packageName = actionParams.getString("packageName");
                return PackageManager.getDeleteAppIntent(packageName);
            default:
                // Every other action type is rejected.
                throw new Exception("Not found matching action");
        }
    }

}
