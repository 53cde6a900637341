/*
 * A test task that, on a background thread, enqueues battery history records one by one with a
 * half-second pause after every 250, then enqueues "done". The history source returns an empty
 * array, so only "done" is enqueued.
 */
package com.dortatix.framework.services.device.helpers.battery;

import logging.LogFormatter;

import android.content.Context;
import android.util.Log;

import com.dortatix.framework.services.device.helpers.TestObject;

import promise.Promise;

import org.json.JSONArray;

public class BatteryHistoryTest extends TestObject {
    public BatteryHistoryTest(short _taskType, int _taskID, Context _context, Promise _promise, Object... _args) {
        super(_taskType, _taskID, _context, _promise, _args);
    }

    public static JSONArray GetHistoryAboveLollipop()
    {
        JSONArray	jsonArray	=	new JSONArray();

        return jsonArray;
    }

    /**
     * Converts the text after the first '+' into milliseconds. Fields are split on non-digits and
     * read from the right as ms, seconds, minutes, hours and days. Example: "+1d02h03m04s005ms"
     * gives 5 + 4000 + 180000 + 7200000 + 86400000 = 93784005. An unparsable field stops the scan
     * but keeps the fields to its right.
     */
    private static long GetHistoryMiliToAdd(String substring)
    {
        String timePassedHistory = substring.substring(substring.indexOf("+") + 1);

        String[] timeCollection;
        timeCollection = timePassedHistory.split("\\D+");
        long timeSum = 0;
        int timeLen = timeCollection.length - 1;
        for (int i = timeLen; i >= 0; i--)
        {
            int mul = 1;
            mul *= (i < timeLen) ? 1000 : 1;
            mul *= (i < timeLen - 1) ? 60 : 1;
            mul *= (i < timeLen - 2) ? 60 : 1;
            mul *= (i < timeLen - 3) ? 24 : 1;
            try
            {
                timeSum += Long.parseLong(timeCollection[i]) * mul;
            }
            catch (Exception ex)
            {
                Log.e("mce", LogFormatter.format("[BatteryHistoryTest] (GetHistoryMiliToAdd) Exception: " + ex));
                break;
            }
        }
        return timeSum;
    }

    @Override
    public boolean Execute(Object... args) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray arr = GetHistoryAboveLollipop();

                    for (int i = 0; i < arr.length(); i++) {
                        if (i > 0 && i % 250 == 0) // Pause 0.5 sec after every 250 records
                        {
                            Thread.sleep(500);
                        }
                        Enqueue(arr.get(i));
                    }
                } catch (Exception e) {
                }

                EnqueueResult("done");
            }
        }).start();
        return true;
    }

    @Override
    public boolean APISupported() {
        return true;
    }
}
