package com.lannotia.core.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannotia.core.R;
import com.lannotia.diagnostics.Diagnostics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ApNotificationTest {

    private static String shownStatus(Context context, NotificationManager manager) {
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getNotification(ApNotification.get(context).getNotificationId());
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        View view = shown.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(R.id.textStatus)).getText().toString();
    }

    @Before
    public void forgetTheNotificationOfAnEarlierTest() throws Exception {
        // the notification is built once a process with the first caller's context
        Field instance = ApNotification.class.getDeclaredField("apNotification");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theSessionStatusIsShownAndUpdated() {
        // the tool service of the session loads the UI strings
        Diagnostics service = Robolectric.buildService(Diagnostics.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        ApNotification.get(service).setState(ApNotification.ApNotificationState.connecting);
        assertEquals("Connecting…", shownStatus(service, manager));

        // what Diagnostics shows once the session's bearer link is up
        service.onBearerLinkConnected();
        assertEquals(service.getString(R.string.APPLICATION_STATUS_IN_PROGRESS_RV), shownStatus(service, manager));
    }
}
