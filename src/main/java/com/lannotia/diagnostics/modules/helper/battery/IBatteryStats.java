package com.lannotia.diagnostics.modules.helper.battery;

/**
 * Battery statistics since the last full charge, as the per-version ApBatteryStats classes read
 * them. Times in the method names ending InMts are in minutes.
 */
public interface IBatteryStats {

    void refreshStats();

    int getDischargeLevel();

    long getUptime();

    int getDischargeAmountScreenOff();

    double getMaxPower();

    long computeBatteryTimeRemaining(long curTime);

    int getBatteryTimeRemainingInMts();

    int getChargeTimeRemainingInMts();
}
