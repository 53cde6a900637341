/*
 * Wraps Android's internal BatteryStatsHelper to supply discharge, uptime, power and remaining
 * battery or charge time through IBatteryStats. One lazily created instance builds the helper from
 * BatteryUsageLollipop, creates it and loads stats since last charge. refreshStats replaces the
 * cached BatteryStats snapshot that the getters read, so plain getters return whatever the last
 * refresh left. On Samsung devices battery time is first read by reflection from the settings app,
 * with the platform estimate as fallback.
 */
package com.lannotia.diagnostics.modules.helper.battery.lollipop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;

import com.lannotia.core.interfaces.Reflection;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.helper.battery.IBatteryStats;
import com.android.internal.os.BatteryStatsHelper;

import java.util.List;

public class ApBatteryStats implements IBatteryStats {
    private BatteryStatsHelper mBatteryStatsHelper;
    private List<UserHandle> mProfiles;
    private BatteryStats mBatteryStats;
    /**
     * Holds the instance built from the first context passed to getInstance; contexts passed later
     * are ignored.
     */
    private static ApBatteryStats apBatteryStats;
    public Context mcontext;

    public static ApBatteryStats getInstance(Context context) {
        if (apBatteryStats == null) {
            apBatteryStats = new ApBatteryStats(context);
        }
        return apBatteryStats;
    }

    @SuppressLint("NewApi")
    private ApBatteryStats(Context context) {
        BatteryUsageLollipop usage = new BatteryUsageLollipop(context);
        UserManager mUm;
        mUm = (UserManager) context
                .getSystemService(Context.USER_SERVICE);
        mcontext = context;
        mProfiles = mUm.getUserProfiles();
        mBatteryStatsHelper = usage.getBatteryStatsHelper();
        // The helper is created with an empty Bundle before the first refresh, so a snapshot
        // exists once the constructor returns.
        mBatteryStatsHelper.create(new Bundle());
        refreshStats();
    }

    @Override
    public void refreshStats() {
        // Counts since the last charge, limited to the profiles read from UserManager at
        // construction.
        mBatteryStatsHelper.refreshStats(BatteryStats.STATS_SINCE_CHARGED, mProfiles);
        mBatteryStats = mBatteryStatsHelper.getStats();
    }


    @Override
    public int getDischargeLevel() {
        return mBatteryStats.getDischargeCurrentLevel();
    }

    @Override
    public long getUptime() {
        // Milliseconds are multiplied by 1000 because BatteryStats takes microseconds here.
        return mBatteryStats.getBatteryUptime(SystemClock.uptimeMillis() * 1000);
    }

    @Override
    public int getDischargeAmountScreenOff() {
        return mBatteryStats.getDischargeAmountScreenOff();
    }

    @Override
    public double getMaxPower() {
        return mBatteryStatsHelper.getMaxPower();
    }

    @Override
    public long computeBatteryTimeRemaining(long curTime) {
        // curTime is divided by 1000 before use as microsecond realtime, so 5,000,000 becomes
        // 5,000 µs.
        return computeBatteryTimeLeft(curTime / 1000);
    }

    /*
     * Battery time remaining calculation
     * if samsung , -> get from custom API
     * if that gives no positive value, general Android call is used
     */
    @Override
    public int getBatteryTimeRemainingInMts() {
        int res = 0;

        if(Build.MANUFACTURER.equalsIgnoreCase("samsung")){
            res = getSamsungBatteryRemainingTime();
        }
        // A non-positive result includes the 0 that the Samsung path returns when reflection
        // fails.
        if(res <= 0){
            res = getBatteryRemainingTime();
        }
        return res;
    }

    /*
     * Remaining battery time in minutes from the general Android battery stats
     */
    private int getBatteryRemainingTime() {
        refreshStats();
        long tempBatteryTimeRemaining = mBatteryStats.computeBatteryTimeRemaining(SystemClock
                .elapsedRealtime());
        // The platform value is in microseconds and is cut down in three truncating steps:
        // 7,200,000,000 µs gives 7,200,000 ms, 7,200 s, then 120 minutes.
        long tempBatteryTimeRemaining_mSec = tempBatteryTimeRemaining / 1000;
        long tempBatteryTimeRemaining_sec = tempBatteryTimeRemaining_mSec / 1000;
        long tempBatteryTimeRemaining_min = tempBatteryTimeRemaining_sec / 60;

        return (int) tempBatteryTimeRemaining_min;
    }

    /*
     * API to call custom Samsung battery interface
     */
    private int getSamsungBatteryRemainingTime() {
        int tempBatteryTimeRemaining_min = 0;

        try {
            Class cls = Reflection.getClassFromAppPackageName(
                    mcontext,
                    "com.android.settings", "com.samsung.android.settings.powersaving.PSMUtils");

            Class [] param = {Context.class};
            Object arguments[] = new Object[1];
            arguments[0] = mcontext;

            // The current power-saving mode is fetched first and then passed with the context to
            // getBatteryRemainingTime. Any exception, such as a missing class or method or a null
            // result, is caught and leaves 0.
            int psm = (Integer)Reflection.call(cls,null,
                    "getCurrentPowerSavingMode",param,arguments);

            param = new Class[]{Context.class, int.class};
            Object arguments2[] = new Object[2];
            arguments2[0] = mcontext;
            arguments2[1] = psm;

            tempBatteryTimeRemaining_min = (Integer)Reflection.call(cls,null,
                    "getBatteryRemainingTime",param,arguments2);
        } catch (Exception e) {
            ApLog.i(" Error in Samsung Battery Remaining Time calculation" + e.toString());

        }

        return tempBatteryTimeRemaining_min;
    }

    @Override
    public int getChargeTimeRemainingInMts() {
        refreshStats();

        long chargeTime = 0;
        long tempChargeTimeRemaining = mBatteryStats.computeChargeTimeRemaining(SystemClock
                .elapsedRealtime());
        // A result of 0 or -1 falls back to the charge step-tracker estimate.
        if (tempChargeTimeRemaining == 0 || tempChargeTimeRemaining == -1) {
            tempChargeTimeRemaining = computeBatteryChargeTimeRemaining();
        }

        long tempChargeTimeRemaining_mSec = tempChargeTimeRemaining / 1000;
        long tempChargeTimeRemaining_sec = tempChargeTimeRemaining_mSec / 1000;
        long tempChargeTimeRemaining_min = tempChargeTimeRemaining_sec / 60;
        chargeTime = tempChargeTimeRemaining_min;
        return (int) chargeTime;
    }

    private long computeBatteryChargeTimeRemaining() {
        long mChargeTimeRemaining = 0;
        int curLevel = mBatteryStats.getDischargeCurrentLevel();
        BatteryStats.LevelStepTracker mChargeStepTracker = mBatteryStats
                .getChargeLevelStepTracker();

        // With no recorded charge steps there is no rate to use, so 0 is returned and the caller
        // reports 0 minutes.
        if (mChargeStepTracker.mNumStepDurations < 1) {
            mChargeTimeRemaining = 0;
            return mChargeTimeRemaining;
        }
        long msPerLevel = mChargeStepTracker.computeTimePerLevel();
        if (msPerLevel <= 0) {
            mChargeTimeRemaining = 0;
            return mChargeTimeRemaining;
        }
        // For example, level 60 at 90,000 ms per level gives 40 × 90,000 = 3,600,000 ms.
        // Multiplying by 1000 turns this into 3,600,000,000 µs, the unit the caller divides down,
        // which gives 60 minutes.
        mChargeTimeRemaining = (100 - curLevel) * msPerLevel;
        mChargeTimeRemaining *= 1000;
        return mChargeTimeRemaining;
    }


    public long computeBatteryTimeLeft(long elapsedRealtimeUs) {
        long mCurrentTime;
        double mAveDischargeAmount;
        int a = mBatteryStats.getLowDischargeAmountSinceCharge();
        int b = mBatteryStats.getHighDischargeAmountSinceCharge();
        // The average is taken in int arithmetic before widening, so 3 and 4 give 3.0.
        mAveDischargeAmount = (a + b) / 2;
        // With fewer than 2 levels discharged there is no usable rate, so -1 is returned.
        if (mAveDischargeAmount < 2) {
            mCurrentTime = -1;
            return mCurrentTime;
        }
        long duration = mBatteryStats.computeRealtime(elapsedRealtimeUs,
                android.os.BatteryStats.STATS_SINCE_CHARGED);
        // Less than one second (1,000,000 µs) of realtime since charge also returns -1.
        if (duration < 1000000) {
            mCurrentTime = -1;
            return mCurrentTime;
        }
        // For example, 3,600,000,000 µs over 10 levels gives 360,000,000 µs per level. At level 50
        // that is 18,000,000,000 µs, which the next line divides down to 18,000 seconds.
        long usPerLevel = Math.round((duration / mAveDischargeAmount));
        mCurrentTime = (usPerLevel * mBatteryStats.getDischargeCurrentLevel()) / 1000000;
        return mCurrentTime;
    }

}
