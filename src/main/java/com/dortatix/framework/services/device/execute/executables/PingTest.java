/*
 * Measures how long it takes to connect to a URL, repeating this a given number of times on a
 * background thread. Each sample is sent as progress, and the run ends with the average.
 * internalExecute builds a Pinger from its arguments and starts it. For each attempt, Pinger races
 * a connecting thread against a 3500 ms timer thread over one shared Message, and the first thread
 * to claim it supplies the sample. Successful samples add to a sum and a count. The result object,
 * whose type is set in the constructor, finally gets the average or -1 and is sent with
 * nErrorCode.
 */
package com.dortatix.framework.services.device.execute.executables;

import logging.LogFormatter;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import promise.Promise;

import org.json.JSONArray;
import org.json.JSONObject;

import result.ResultCode;

public class PingTest extends ExecutableObject {
    /**
     * Runnable that does every attempt in sequence on its own thread and reports through the outer
     * object's enqueue and enqueueResult.
     */
    public class Pinger implements Runnable {
        String sUrl = "";
        /**
         * Defaults to one attempt when internalExecute gets no usable count.
         */
        int nNumberOfPings = 1;
        int nNumberOfPingsDone = 0;
        /**
         * Holds the latest sample in ms, or -1 for a failed or too slow attempt; at the end it
         * holds the average.
         */
        long ping = -1;
        /**
         * Sum in ms of the successful samples only, used with nNumberOfPingsDone for the average.
         */
        long uAllPings = 0;

        public long GetPing() {
            return ping;
        }

        public void SetAmount(int nNumberOfPings) {
            this.nNumberOfPings = nNumberOfPings;
        }

        public void SetUrl(String sUrl) {
            this.sUrl = sUrl;
        }

        @Override
        public void run() {
            try {
                for (int i = 0; i < nNumberOfPings; i++) {
                    // A fresh Message for each attempt serves as both lock and mailbox: what 0
                    // means unclaimed, and obj holds the elapsed ms or -1.
                    final Message msgPingWaiter = Message.obtain();
                    msgPingWaiter.what = 0;
                    msgPingWaiter.obj = -1L;
                    try {
                        // Whichever of the ping and timeout threads finishes first fills in the result
                        Thread pingerThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The timing covers only opening the connection and
                                    // connecting; no request is read.
                                    long timeBeforePing = System.currentTimeMillis();
                                    HttpURLConnection connection = (HttpURLConnection) new URL(sUrl).openConnection();
                                    connection.setConnectTimeout(3500);
                                    connection.setReadTimeout(3500);
                                    connection.connect();
                                    long timeAfterPing = System.currentTimeMillis();
                                    connection.disconnect();
                                    long nevent = timeAfterPing-timeBeforePing;
                                    synchronized (msgPingWaiter) {
                                        // Checking what under the lock lets only the first
                                        // finisher write; the later thread's outcome is dropped.
                                        if (msgPingWaiter.what == 0) {
                                            msgPingWaiter.what = 1;
                                            msgPingWaiter.obj = nevent;
                                            // Both the ping and the timeout paths set success, so
                                            // nErrorCode stays generalError only when no attempt
                                            // was ever claimed, for example with zero attempts.
                                            nErrorCode = ResultCode.success;
                                            msgPingWaiter.notify();
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A failed connect leaves the message unclaimed, so the timer
                                    // thread supplies -1 after 3500 ms.
                                    Log.e("mce", LogFormatter.format("PingTest pingerThread iteration Exception: " + ex));
                                }
                            }
                        });
                        pingerThread.start();
                        Thread timeoutThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3500);
                                    synchronized (msgPingWaiter) {
                                        if (msgPingWaiter.what == 0) {
                                            msgPingWaiter.what = 1;
                                            msgPingWaiter.obj = -1L;//report failure
                                            nErrorCode = ResultCode.success;
                                            msgPingWaiter.notify();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.e("mce", LogFormatter.format("PingTest-timeoutThread iteration Exception: " + ex));
                                }
                            }
                        });
                        timeoutThread.start();
                        // Waits only if neither thread has claimed yet; the check and the wait
                        // share the lock, so a notify sent earlier is not missed.
                        synchronized (msgPingWaiter) {
                            if (msgPingWaiter.what == 0)
                                msgPingWaiter.wait();
                        }
                    } catch (Exception ex) {
                        Log.e("mce", LogFormatter.format("PingTest Exception: " + ex));
                    }
                    ping = (Long) msgPingWaiter.obj;
                    // Example: a 120 ms connect adds 120 to uAllPings and counts one; the
                    // timeout's -1, or a reading of 3500 ms or more, is reported as -1 and not
                    // counted.
                    if (ping == -1 || ping >= 3500)
                        ping = -1;
                    else {
                        uAllPings += ping;
                        nNumberOfPingsDone++;
                    }
                    // Enqueue the object progress
                    JSONArray jsArr = new JSONArray();
                    try {
                        JSONObject jsObj = new JSONObject();
                        // Each attempt sends a one-element array of
                        // {"type":"pingTestProgress","value":ping}.
                        jsObj.put("type", "pingTestProgress");
                        jsObj.put("value", ping);
                        jsArr.put(0, jsObj);
                        enqueue(jsArr);
                        // Adds a 100 ms pause between attempts.
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        Log.e("mce", LogFormatter.format("PingTest Exception (Setting progress type & value): " + ex));
                    }
                }
            } catch (Exception ex) {
                Log.e("mce", LogFormatter.format("PingTest Exception: " + ex));
            }
            // Example: samples 100, 150 and -1 give uAllPings 250 and count 2, so the integer
            // average is 125; with no successful sample, ping keeps -1.
            if (nNumberOfPingsDone > 0)
                ping = uAllPings/nNumberOfPingsDone;
            try {
                jsResult.put("value", ping);
            } catch (Exception ex) {
                Log.e("mce", LogFormatter.format("PingTest Exception (Setting result value): " + ex));
            } finally {
                // The finally block sends the result even when writing the value fails.
                enqueueResult(jsResult, nErrorCode);
            }
        }
    }

    /**
     * Starts as generalError and becomes success once any attempt is claimed by either thread.
     */
    private ResultCode nErrorCode = ResultCode.generalError;
    private final JSONObject jsResult = new JSONObject();

    public PingTest(short systemEventId, int objectIdentifier, Promise promise, Context context, Object... objParams) {
        super(systemEventId, objectIdentifier, context, promise, objParams);

        try {
            // The result type is set once here; Pinger later adds only "value".
            jsResult.put("type", "pingTestResult");
        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("PingTest Exception (Setting result type): " + ex));
        }
    }

    @Override
    public boolean internalExecute(Object... objArgs){
        try {
            Pinger pinger = new Pinger();
            // The attempt count is optional and must be the second argument; the first argument
            // must be the URL string, or the cast fails and is only logged.
            if (objArgs.length > 1)
                if (objArgs[1].getClass().equals(int.class) || objArgs[1].getClass().equals(Integer.class))
                    pinger.SetAmount((int) objArgs[1]);
            pinger.SetUrl((String) objArgs[0]);
            Thread pingThread = new Thread(pinger);
            pingThread.start();
        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("Execute PingHost Exception: " + ex));
        }
        // Returns true at once, since the work continues on the Pinger thread; setup failures are
        // only logged.
        return true;
    }
}
