/*
 * Stand-in for the platform's com.android.internal.os.BatteryStatsHelper, which later Android
 * versions took out (android-all 35 has no such class). The helper read the system battery stats
 * service; this one keeps the platform's stats engine (BatteryStatsImpl) in the process and notes
 * into it every battery broadcast it sees, as the system battery service does, so level, discharge
 * and time estimates come from that engine. getMaxPower hands on to BatteryStatsManager.
 * Only the members the diagnostics battery helpers call.
 */
package com.android.internal.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.BatteryStats;
import android.os.BatteryStatsManager;
import android.os.BatteryUsageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UidBatteryConsumer;
import android.os.UserHandle;
import android.util.SparseArray;

import com.android.server.power.stats.BatteryStatsImpl;
import com.android.server.power.stats.PowerStatsUidResolver;

import java.util.List;
import java.util.concurrent.Future;

public class BatteryStatsHelper {

    private final Context mContext;
    private BatteryStatsImpl mStats;

    public BatteryStatsHelper(Context context) {
        mContext = context;
    }

    /**
     * Builds the stats engine and starts noting the battery broadcasts into it.
     */
    public void create(Bundle icicle) {
        Clock clock = Clock.SYSTEM_CLOCK;
        SparseArray<int[]> cpus = new SparseArray<int[]>();
        cpus.put(0, new int[] {0});
        SparseArray<int[]> frequencies = new SparseArray<int[]>();
        frequencies.put(0, new int[] {0});
        mStats = new BatteryStatsImpl(new BatteryStatsImpl.BatteryStatsConfig.Builder().build(), clock,
                new MonotonicClock(0, clock), null, new Handler(Looper.getMainLooper()), null, null, null,
                new PowerProfile(mContext), new CpuScalingPolicies(cpus, frequencies), new PowerStatsUidResolver());
        // No external power monitors to sync from.
        mStats.setExternalStatsSyncLocked(new BatteryStatsImpl.ExternalStatsSync() {
            public Future<?> scheduleSync(String reason, int flags) { return null; }
            public Future<?> scheduleCpuSyncDueToRemovedUid(int uid) { return null; }
            public Future<?> scheduleSyncDueToScreenStateChange(int flags, boolean onBattery,
                    boolean onBatteryScreenOff, int screenState, int[] perDisplayScreenStates) { return null; }
            public Future<?> scheduleCpuSyncDueToWakelockChange(long delayMillis) { return null; }
            public void cancelCpuSyncDueToWakelockChange() { }
            public Future<?> scheduleSyncDueToBatteryLevelChange(long delayMillis) { return null; }
            public Future<?> scheduleCleanupDueToRemovedUser(int userId) { return null; }
            public void scheduleSyncDueToProcessStateChange(int flags, long delayMillis) { }
        });
        Intent sticky = mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                noteBatteryState(intent);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        noteBatteryState(sticky);
    }

    /**
     * Notes the current battery state, so the stats cover up to now.
     */
    public void refreshStats(int statsType, List<UserHandle> asUsers) {
        noteBatteryState(mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    public BatteryStats getStats() {
        return mStats;
    }

    /**
     * The highest power, in mAh, one app drew since the last charge; 0 when the system does not
     * tell.
     */
    public double getMaxPower() {
        double max = 0;
        try {
            BatteryUsageStats usage = mContext.getSystemService(BatteryStatsManager.class).getBatteryUsageStats();
            for (UidBatteryConsumer consumer : usage.getUidBatteryConsumers()) {
                max = Math.max(max, consumer.getConsumedPower());
            }
        } catch (RuntimeException e) {
            max = 0;
        }
        return max;
    }

    private void noteBatteryState(Intent battery) {
        if (battery == null || mStats == null) {
            return;
        }
        synchronized (mStats) {
            mStats.setBatteryStateLocked(
                    battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN),
                    battery.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN),
                    battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0),
                    battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                    battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0),
                    battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0),
                    battery.getIntExtra(BatteryManager.EXTRA_CHARGE_COUNTER, 0),
                    0, 0, System.currentTimeMillis(), SystemClock.elapsedRealtime(), SystemClock.uptimeMillis());
        }
    }
}
