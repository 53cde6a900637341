/*
 * Reads public static int constants from the android.os.BatteryStats class by reflection.
 */
package com.dortatix.framework.services.device.helpers.battery;

import logging.LogFormatter;

import android.util.Log;

import java.lang.reflect.Field;

public class BatteryStats {
    Class<?>	m_rBatteryStat = null;
    public BatteryStats()
    {
        try {
            m_rBatteryStat = Class.forName("android.os.BatteryStats");
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[BatteryStats] (BatteryStats) Exception: " + e));
        }
    }

    /**
     * Returns the named public static int field, or -1 when the class or field is missing or
     * cannot be read as an int.
     */
    public static int GetStaticInt(String iStat)
    {
        int i = -1;
        try
        {
            Field cls = Class.forName("android.os.BatteryStats").getField(iStat);
            cls.setAccessible(true);
            i = cls.getInt(null);
        }
        catch(Exception ex)
        {
            Log.e("mce", LogFormatter.format("[BatteryStats] (GetStaticInt) Exception: " + ex));
        }
        return i;
    }
}
