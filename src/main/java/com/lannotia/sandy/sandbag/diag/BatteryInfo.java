/*
 * A snapshot of battery level, scale, voltage, health, status, technology, plug state, percentage,
 * temperature and charger, with a readable summary.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

public class BatteryInfo
{
    public int level; //The smaller the level, the most depleted is the battery.
    public int scale;
    public int voltageInMV;
    public string health = new string();
    public string status = new string();
    public string technology = new string();
    public string plugged = new string();
    public int percentageRemaining;
    public double temperatureInCelcius;
    public string charger = new string();

    @Override
    public String toString()
    {
        // The summary leaves out scale and charger, and prints temperature with %f, which gives
        // six decimals, as in "level: 80, ... temp: 31.500000".
        String batteryDetail = String.format("level: %d, voltage: %d, health: %s, status: %s, technology: %s, plugged: %s, percentage: %d, temp: %f",
                level,
                voltageInMV,
                health,
                status,
                technology,
                plugged,
                percentageRemaining,
                temperatureInCelcius);
        return batteryDetail;
    }
}
