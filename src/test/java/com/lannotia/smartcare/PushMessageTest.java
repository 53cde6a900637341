package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lannotia.sandy.core.accounts.UserAttributes;
import com.lannotia.smartcare.sandra.SandraService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: a support push message (SandraService started with the push trigger) is handled by
 * SupportGCMHandler: stored, shown as a notification, and handed to the page's Notify().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class PushMessageTest {

    private final DhApp dh = new DhApp();

    @After
    public void tearDown() {
        dh.stop();
    }

    @Test
    public void supportChatMessageIsStoredNotifiedAndToldToThePage() throws Exception {
        dh.start();
        Bundle params = new Bundle();
        params.putString("com.lannotia.trigger.message", "DH SUPPORT chat_message Your ticket was answered");
        dh.startService(SandraService.class, new Intent(dh.app, SandraService.class)
                .putExtra("lannotia.sandy.trigger.source", 5).putExtra("lannotia.sandy.trigger.params", params));

        String[] notify = new String[1];
        assertTrue(dh.await(() -> {
            for (String script : dh.page().getScripts()) {
                if (script.startsWith("Notify('")) {
                    notify[0] = script.substring("Notify('".length(), script.length() - "')".length());
                }
            }
            return notify[0] != null;
        }, 20000));
        JSONObject chat = new JSONObject(notify[0]);
        assertEquals("Chat", chat.getString("type"));
        assertEquals(1, chat.getInt("offlineMessageCount"));

        assertTrue(UserAttributes.getInstance(dh.app).getChatNotifications().contains("Your ticket was answered"));
        Notification shown = shadowOf((NotificationManager) dh.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Device Help", shadowOf(shown).getContentTitle());
        assertEquals("1 chat messages available", shadowOf(shown).getContentText());
    }

    @Test
    public void supportPushDeliveredAsTheGcmIntentEndsInTheStoredTicketNotification() throws Exception {
        dh.start();
        dh.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(dh.app.getPackageName())
                .putExtra("message", "DH SUPPORT ticketing Ticket 12 was answered"));
        dh.idle();
        // the host's part: the start request GcmReceiver made goes to SandraService
        for (Intent next; (next = shadowOf(dh.app).getNextStartedService()) != null; ) {
            if (next.getIntExtra("lannotia.sandy.trigger.source", -1) == 5) {
                dh.startService(SandraService.class, next);
            }
        }

        assertTrue(dh.await(() -> shadowOf((NotificationManager) dh.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3) != null, 20000));
        assertTrue(UserAttributes.getInstance(dh.app).getTicketNotifications().contains("Ticket 12 was answered"));
        Notification shown = shadowOf((NotificationManager) dh.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals("1 New Ticket status available", shadowOf(shown).getContentText());
    }

    @Test
    public void bulletinPushWithoutTextIsStillNotified() throws Exception {
        dh.start();
        Bundle params = new Bundle();
        params.putString("com.lannotia.trigger.message", "DH SUPPORT service_bulletin");
        dh.startService(SandraService.class, new Intent(dh.app, SandraService.class)
                .putExtra("lannotia.sandy.trigger.source", 5).putExtra("lannotia.sandy.trigger.params", params));

        NotificationManager notifications = (NotificationManager) dh.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(dh.await(() -> shadowOf(notifications).getNotification(2) != null, 10000));
        assertEquals(1, UserAttributes.getInstance(dh.app).getIncidenttNotifications().size());
    }
}
