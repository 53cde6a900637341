package com.lannotia.smartcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannotia.core.preferences.ApSessionPreferences;
import com.lannotia.core.preferences.UpdatePreferences;
import com.lannotia.sandy.core.ratings.RatingsUtil;
import com.lannotia.smartcare.sandra.SandraService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/**
 * Job: BootReceiver and PackageUpdatedReceiver (declared for BOOT_COMPLETED and
 * MY_PACKAGE_REPLACED): the daily alarm is scheduled, the app-usage clock starts after boot, and
 * an update marked for immediate handling starts SandraService with the boot/update trigger.
 */
@RunWith(RobolectricTestRunner.class)
public class BootAndUpdateTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void bootSchedulesTheDailyAlarmAndStartsTheUsageClock() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        Intent fired = shadowOf(daily.operation).getSavedIntent();
        assertEquals("com.attdh.alarm_scheduler", fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        assertEquals(0L, RatingsUtil.getSharedPreferenceValue(app, ProActiveUtil.DH_KEY_LONG_APP_INSTALL_TIMESTAMP, long.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue((long) RatingsUtil.getSharedPreferenceValue(app, ProActiveUtil.DH_KEY_LONG_APP_INSTALL_TIMESTAMP, long.class) > 0);
    }

    @Test
    public void alarmRemovedByTheConfigIsScheduledAgainOnTheNextBoot() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the daily alarm fires; the config (background fetch disabled) takes it off
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
    }

    @Test
    public void immediateUpdateStartsTheScriptServiceWithTheUpdateTrigger() {
        // as read back from storage in the new process that the update starts
        UpdatePreferences.getInstance(app).writeUpdatePriorityState(new String(UpdatePreferences.IMMEDIATE_UPDATE), "", "");

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SandraService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("lannotia.sandy.trigger.source", -1));
        assertTrue(ApSessionPreferences.getInstance(app).getSoftwareUpdateStatus());
        assertEquals("com.attdh.alarm_scheduler",
                shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm()
                        .operation).getSavedIntent().getAction());
    }
}
