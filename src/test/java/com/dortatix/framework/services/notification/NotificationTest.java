package com.dortatix.framework.services.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.dortatix.framework.services.device.execute.executables.ActivityForResult;
import com.dortatix.framework.services.notification.pushNotification.PushNotifications;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Application context;
    private NotificationManager notifications;

    @After
    public void clearCallback() {
        NotificationActivity.setNotificationCallback(null);
    }

    private void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        KernelTestSupport.startKernel();
    }

    private android.app.Notification only() {
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static String title(android.app.Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
    }

    /** The screen that NotificationActivity opened for the action (through ActivityForResult). */
    private Intent tap(android.app.Notification notification) {
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationActivity.class, tapped).create();
        Intent redirect = shadowOf(context).getNextStartedActivity();
        assertEquals(ActivityForResult.class.getName(), redirect.getComponent().getClassName());
        return redirect;
    }

    @Test
    public void showsNotificationsAndRunsTheirActions() throws Exception {
        start();
        JSONObject params = new JSONObject().put("title", "Update").put("text", "Tap to open")
                .put("action", new JSONObject().put("actionType", Notification.NotificationAction.OpenApp.ordinal())
                        .put("actionParams", new JSONObject().put("screen", "home")));
        KernelTestSupport.call("notification", IPC.protocol.request.SEND_NOTIFICATION,
                new JSONObject().put("params", params)).value();
        android.app.Notification shown = only();
        assertEquals("Update", title(shown));

        // a tap opens the app with the action's parameters; when the app reports back, the
        // notification goes and the callback hears of it
        boolean[] completed = new boolean[1];
        NotificationActivity.setNotificationCallback(success -> completed[0] = success);
        Intent redirect = tap(shown);
        Intent open = redirect.getParcelableExtra(ActivityForResult.EXTRA_INTENT);
        assertEquals("home", open.getStringExtra("screen"));
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(open.getComponent());
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(open.getComponent(),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        Activity trampoline = Robolectric.buildActivity(ActivityForResult.class, redirect).create().resume().get();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dortatix.action.onResume"));
        shadowOf(trampoline).receiveResult(shadowOf(trampoline).getNextStartedActivity(), Activity.RESULT_OK, null);
        KernelTestSupport.waitFor(() -> completed[0]);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // delete-app action
        JSONObject delete = new JSONObject().put("title", "Remove").put("text", "old app")
                .put("action", new JSONObject().put("actionType", Notification.NotificationAction.DeleteApp.ordinal())
                        .put("actionParams", new JSONObject().put("packageName", "com.example.old")));
        KernelTestSupport.call("notification", IPC.protocol.request.SEND_NOTIFICATION,
                new JSONObject().put("params", delete)).value();
        Intent uninstall = tap(only()).getParcelableExtra(ActivityForResult.EXTRA_INTENT);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.old", uninstall.getDataString());
    }

    @Test
    public void delayedNotificationIsPostedAndRepeatedByNotificationActivity() throws Exception {
        start();
        KernelTestSupport.call("notification", IPC.protocol.request.SEND_NOTIFICATION, new JSONObject()
                .put("params", new JSONObject().put("title", "Later").put("text", "reminder"))
                .put("options", new JSONObject().put("delayInSeconds", 60).put("repeatAttempts", 1).put("repeatIntervalInSeconds", 30))).value();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        alarms.getScheduledAlarms().clear();
        Robolectric.buildActivity(NotificationActivity.class, shadowOf(first.operation).getSavedIntent()).create();
        assertEquals("Later", title(only()));

        // one repeat left: the firing schedules it, and that one schedules no more
        ShadowAlarmManager.ScheduledAlarm repeat = alarms.getNextScheduledAlarm();
        assertNotNull(repeat);
        Intent repeatIntent = shadowOf(repeat.operation).getSavedIntent();
        assertEquals(0, repeatIntent.getIntExtra("repeatAttempts", -1));
        alarms.getScheduledAlarms().clear();
        Robolectric.buildActivity(NotificationActivity.class, repeatIntent).create();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aTapStopsTheRepeatOfItsOwnNotification() throws Exception {
        start();
        KernelTestSupport.call("notification", IPC.protocol.request.SEND_NOTIFICATION, new JSONObject()
                .put("params", new JSONObject().put("title", "Now").put("text", "and again"))
                .put("options", new JSONObject().put("repeatAttempts", 2).put("repeatIntervalInSeconds", 30))).value();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        tap(only());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theReceiverRepeatsANotificationAndItsDismissActionStopsTheRepeat() throws Exception {
        start();
        KernelTestSupport.call("notification", IPC.protocol.request.SEND_NOTIFICATION, new JSONObject()
                .put("params", new JSONObject().put("title", "Later").put("text", "reminder"))).value();
        android.app.Notification shown = only();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // the receiver (declared in the manifest) posts a delayed notification and sets its repeat
        context.sendBroadcast(new Intent(context, NotificationBroadcastReceiver.class)
                .setAction("com.dortatix.notification.DelayedNotification").putExtra("notificationId", 7)
                .putExtra("notification", shown).putExtra("repeatAttempts", 1).putExtra("repeatIntervalInSeconds", 30));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(shadowOf(alarms.getScheduledAlarms().get(0).operation).isImmutable());

        // dismissing it fires its NotificationAction through the receiver's PendingIntent
        PendingIntent dismiss = new NotificationBroadcastReceiver().setDeleteIntent(context, 7, shown, 0, 0).deleteIntent;
        assertTrue(shadowOf(dismiss).isImmutable());
        dismiss.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theReceiversRepeatAlarmPostsTheNotificationAgain() throws Exception {
        start();
        KernelTestSupport.call("notification", IPC.protocol.request.SEND_NOTIFICATION, new JSONObject()
                .put("params", new JSONObject().put("title", "Later").put("text", "reminder"))).value();
        android.app.Notification shown = only();
        notifications.cancelAll();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        context.sendBroadcast(new Intent(context, NotificationBroadcastReceiver.class)
                .setAction("com.dortatix.notification.DelayedNotification").putExtra("notificationId", 7)
                .putExtra("notification", shown).putExtra("repeatAttempts", 1).putExtra("repeatIntervalInSeconds", 30));
        shadowOf(Looper.getMainLooper()).idle();
        PendingIntent repeat = alarms.getNextScheduledAlarm().operation;
        notifications.cancelAll();
        alarms.getScheduledAlarms().clear();

        // the alarm fires: the notification is posted again, and with no attempt left no repeat follows
        repeat.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Later", title(only()));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void pushMessagesBecomeNotificationsAndNewTokensAreKept() throws Exception {
        start();
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.title", "Offer")
                .putExtra("gcm.notification.body", "New plans")
                .putExtra("campaign", "spring");
        Robolectric.buildService(PushNotifications.class, message).create().startCommand(0, 1);
        android.app.Notification shown = only();
        assertEquals("Offer", title(shown));
        Intent open = tap(shown).getParcelableExtra(ActivityForResult.EXTRA_INTENT);
        assertEquals("spring", open.getStringExtra("campaign"));

        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1");
        Robolectric.buildService(PushNotifications.class, token).create().startCommand(0, 2);
        assertEquals("tok-1", context.getSharedPreferences(PushNotifications.SHARED_PREFERENCES_DOMAIN, Context.MODE_PRIVATE)
                .getString(PushNotifications.SHARED_PREFERENCES_KEY, null));
        assertTrue(context.getSharedPreferences(PushNotifications.SHARED_PREFERENCES_DOMAIN, Context.MODE_PRIVATE)
                .getBoolean(PushNotifications.IS_USER_PROPERTY_INITIALIZED, false));
    }
}
