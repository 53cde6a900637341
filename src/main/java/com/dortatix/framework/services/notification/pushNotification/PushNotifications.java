/*
 * A Firebase Messaging service, plus static helpers, that manages the device's FCM registration
 * token and turns incoming push messages into local notifications. The token is cached in
 * SharedPreferences under one domain and key. getCurrentUserToken reads that cache before asking
 * Firebase, onNewToken overwrites it, and opting out through switchFirebaseRegistration clears it.
 * Each token creation or deletion is reported to the Logging service after a five-second delay. A
 * message with a notification payload becomes a params JSON with an OpenApp action, and its data
 * entries become action parameters, before it is handed to the Notification service.
 */
package com.dortatix.framework.services.notification.pushNotification;

import logging.LogFormatter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.logging.Logging;
import com.dortatix.framework.services.notification.Notification;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import promise.Promise;
import promise.TriggerListener;

import org.json.JSONObject;

public class PushNotifications extends FirebaseMessagingService {

    public static final String FCM_TOKEN_CREATION_EVENT_NAME = "fcm_token_creation";
    public static final String FCM_TOKEN_DELETION_EVENT_NAME = "fcm_token_deletion";
    public static final String FLOW_DIAGNOSTICS_STARTED = "flow_diagnostics_started";
    public static final String FLOW_DIAGNOSTICS_ENDED = "flow_diagnostics_ended";
    public static final String SHARED_PREFERENCES_DOMAIN = "firebaseData";
    public static final String SHARED_PREFERENCES_KEY = "firebaseToken";
    public static final String IS_USER_PROPERTY_INITIALIZED = "isUserPropertyInitialized";


    /**
     * Public entry for token-change reporting; the event is sent asynchronously after the delay.
     */
    public static void logFcmTokenChange(Context context, boolean isTokenCreationEvent, @androidx.annotation.Nullable String fcmToken) {
        PushNotifications.logFcmTokenEvent(context, isTokenCreationEvent, fcmToken);
    }

    /**
     * Resolves with the cached token, or with a freshly fetched one, or with null when Firebase
     * fails to provide one. Callers receive null rather than a failure.
     */
    public static Promise getCurrentUserToken(Context context) {
        Promise promise = new Promise();
        String cachedToken = SharedPreferencesHandler.getStringFromCache(context, SHARED_PREFERENCES_DOMAIN,
                SHARED_PREFERENCES_KEY, null);
        if (cachedToken != null) {
            promise.resolve(cachedToken);
            return promise;
        }
        // A one-element array lets the anonymous listener store the result, since captured locals
        // must be effectively final.
        String[] token = new String[1];
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.e("mce", LogFormatter.format("[PushNotifications] (getCurrentUserToken) Fetching FCM registration token failed" + task.getException()));
                    promise.resolve(null);
                    return;
                }
                token[0] = task.getResult();
                // A fresh token is reported as a creation event and cached, so later calls return
                // it without contacting Firebase.
                PushNotifications.logFcmTokenChange(context, true, token[0]);
                SharedPreferencesHandler.saveStringValueInCache(context, SHARED_PREFERENCES_DOMAIN, SHARED_PREFERENCES_KEY, token[0], true);
                promise.resolve(token[0]);
            }
        });
        return promise;
    }


    /**
     * The event is built and sent on a single-use scheduler thread 5000 ms after this call, so
     * this method returns at once.
     */
    private static void logFcmTokenEvent(Context context, boolean isTokenCreationEvent, final String token) {
        // Delay before accessing the Logging service
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(new Runnable() {
            public void run() {
                // Get logging service
                Logging loggingService = (Logging) ServiceManager.getService(ServiceManager.ServiceName.Logging.name().toLowerCase(Locale.US));
                // If the Logging service is not registered when the delay ends, the event is
                // dropped after an error log.
                if (loggingService == null) {
                    Log.e("mce", LogFormatter.format("[PushNotifications] (logFcmTokenEvent) loggingService is null"));
                    return;
                }

                try {
                    JSONObject message = new JSONObject();
                    message.put("timestamp", System.currentTimeMillis());

                    // Add token only when creating FCM token.
                    String eventName;
                    // Only creation events carry the token; deletion events send just the
                    // timestamp under the deletion event name.
                    if (isTokenCreationEvent) {
                        eventName = FCM_TOKEN_CREATION_EVENT_NAME;
                        message.put("fcmToken", token);
                    } else {
                        eventName = FCM_TOKEN_DELETION_EVENT_NAME;
                    }

                    // Send log
                    Promise promise = loggingService.sendInfoLog(context, eventName, message);
                    promise.done(new TriggerListener<JSONObject>() {
                        @Override
                        public void onTrigger(JSONObject data) {
                            Objects.toString(data);
                        }
                    });
                    promise.fail(new TriggerListener<Object>() {
                        @Override
                        public void onTrigger(Object error) {
                            Objects.toString(error);
                        }
                    });
                } catch (Exception e) {
                    // Failures while building the JSON or calling sendInfoLog end here.
                    Log.e("mce", LogFormatter.format("[PushNotifications] (logFcmToken) Failed to log token, Exception: " + e));
                }
            }
        }, 5000, TimeUnit.MILLISECONDS);
        // The already scheduled event still runs; the thread ends after it.
        scheduler.shutdown();
    }

    /**
     * Writes a Firebase Analytics user property for this app instance.
     */
    public static void setUserProperty(Context context, String key, String value) {
        // Create firebase Logging and send user property
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * Enabling turns on auto-init and resolves the caller's promise with whether a token was
     * obtained, from the cache or a fresh fetch. Disabling deletes the token at Firebase. On
     * success it reports a deletion event, clears the cache and resolves true. On failure it
     * resolves false and keeps the cached token.
     */
    public static void switchFirebaseRegistration(Context context, Promise promise, Boolean isEnabled) {
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.setAutoInitEnabled(isEnabled);
        if (isEnabled) {
            getCurrentUserToken(context).done(new TriggerListener<Object>() {
                @Override
                public void onTrigger(Object data) {
                    promise.resolve(data != null);
                }
            });
        } else {
            firebaseMessaging.deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        PushNotifications.logFcmTokenChange(context, false, null);
                        // Saving null empties the cache, so the next getCurrentUserToken fetches
                        // from Firebase instead of returning the deleted token.
                        SharedPreferencesHandler.saveStringValueInCache(context, SHARED_PREFERENCES_DOMAIN, SHARED_PREFERENCES_KEY, null, true);
                        Log.d("mce", LogFormatter.format("[PushNotifications] (switchFirebaseRegistration) Successfully optout from FCM"));
                        promise.resolve(true);
                    } else {
                        Log.e("mce", LogFormatter.format("[PushNotifications] (switchFirebaseRegistration) Error while opted out of FCM"));
                        promise.resolve(false);
                    }
                }
            });
        }
    }


    @Override
    public void onDeletedMessages() {
        Log.d("mce", LogFormatter.format("[PushNotifications] (onDeletedMessages) called"));
    }

    @Override
    public void onMessageReceived(@androidx.annotation.NonNull RemoteMessage message) {
        RemoteMessage.Notification notificationPayload = message.getNotification();

        Map<String, String> additionalParams = message.getData();
        // Data-only messages, which have no notification payload, produce no notification.
        if (notificationPayload != null) {
            String title = notificationPayload.getTitle();

            // put remoteMessage params
            JSONObject params = new JSONObject();
            try {
                params.put("title", title);
                params.put("text", notificationPayload.getBody());
                try {
                    // Looks the colour up by resource name at run time. If the app defines no such
                    // colour, the lookup throws and the exception is caught below, leaving the
                    // header colour unset. White is also treated as unset.
                    int mHeaderColor = this.getResources().getColor(this.getResources().getIdentifier("mce_header_color", "color", this.getPackageName()), this.getTheme());
                    if (Color.WHITE != mHeaderColor) {
                        params.put("headerColor", mHeaderColor);
                    }
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[PushNotifications] (onMessageReceived) failed to get header color, Exception: " + e));
                }

                // open app action params
                JSONObject actionParams = new JSONObject();
                actionParams.put("hasNotificationButton", false);
                actionParams.put("notificationTitle", title);

                // put data payload params in actionParams
                for (Map.Entry<String, String> entry : additionalParams.entrySet()) {
                    try {
                        actionParams.put(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[PushNotifications] (onMessageReceived) failed pass additionalParams to actionParams: " + e));
                    }
                }

                // open app action
                JSONObject openIamAction = new JSONObject();
                openIamAction.put("actionParams", actionParams);
                // The action type is stored as the enum ordinal, the same encoding that
                // NotificationActivity decodes through values().
                openIamAction.put("actionType", Notification.NotificationAction.OpenApp.ordinal());

                // add action
                params.put("action", openIamAction);
            } catch (Exception e) {
                // If a put fails partway, the partly filled params are still passed to the
                // Notification service below.
                Log.e("mce", LogFormatter.format("[PushNotifications] (onMessageReceived) failed to create notificationParams: " + e));
            }

            Notification notification = (Notification) ServiceManager.getService(ServiceManager.ServiceName.Notification.name().toLowerCase());
            if (notification != null) {
                // Only failure is acted on, by logging the reason.
                Promise deliverPromise = notification.sendNotification(params, null);
                deliverPromise.fail(new TriggerListener<Object>() {
                    @Override
                    public void onTrigger(Object data) {
                        Log.e("mce", LogFormatter.format("[PushNotifications] (onMessageReceived) failed to generate notification. " + data));
                    }
                });
                deliverPromise.done(new TriggerListener<Object>() {
                    @Override
                    public void onTrigger(Object data) {
                    }
                });
            }
        }
    }

    @Override
    public void onNewToken(@androidx.annotation.NonNull String token) {
        // A new token is reported as a creation event and replaces any cached token.
        PushNotifications.logFcmTokenEvent(this, true, token);
        SharedPreferencesHandler.saveStringValueInCache(this, SHARED_PREFERENCES_DOMAIN, SHARED_PREFERENCES_KEY, token, true);
        /* Initialize flow diagnostics user properties */
        try {
            boolean isUserPropertyInitialized = SharedPreferencesHandler.getBooleanFromCache(this, SHARED_PREFERENCES_DOMAIN,
                    IS_USER_PROPERTY_INITIALIZED, false);
            // The stored flag makes the two flow-diagnostics properties start as "never" only for
            // the first token; later tokens leave them unchanged.
            if (!isUserPropertyInitialized) {
                PushNotifications.setUserProperty(this, PushNotifications.FLOW_DIAGNOSTICS_STARTED, "never");
                PushNotifications.setUserProperty(this, PushNotifications.FLOW_DIAGNOSTICS_ENDED, "never");
                SharedPreferencesHandler.saveBooleanValueInCache(this, SHARED_PREFERENCES_DOMAIN, IS_USER_PROPERTY_INITIALIZED, true, true);
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[PushNotifications] (onNewToken): failed to initialized user properties:" + e));
        }
    }
}
