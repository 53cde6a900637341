/*
 * Tracks the fold state and the dual- and rear-display window-area status of a foldable device for
 * one Activity. Changes are reported as "dualScreenDataChanged" events on the promise returned by
 * start. A FoldMonitor and a DisplayCapabilitiesChecker are built with this instance. Each on*
 * method assembles an event from the fold state plus both statuses, taking the changed value from
 * its argument. start must come before the getters, events and toggles. stop completes the promise
 * and drops the monitors. The toggle methods open or end window-area sessions through the
 * checker's controller.
 */
package com.dortatix.framework.services.display;

import logging.LogFormatter;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.util.Log;
import android.view.View;

import androidx.window.area.WindowAreaCapability;
import androidx.window.area.WindowAreaInfo;

import callbacks.CheckerCallback;

import promise.Promise;

import monitoring.DisplayCapabilitiesChecker;
import monitoring.FoldMonitor;
import monitoring.RearScreenCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayCapabilities {
    private static final String LOG_TAG = "DisplayCapabilities";

    private FoldMonitor mFoldMonitor;
    private DisplayCapabilitiesChecker mDisplayCapabilitiesChecker;
    private boolean isStarted = false;
    private Promise mPromise;
    private Activity mLastActivity;

    /**
     * Returns the "state" value. It gives "UNKNOWN" when the object is null or has no "state" key,
     * which makes getString throw.
     */
    private String getFoldState(JSONObject foldState) {
        if (foldState == null) {
            return "UNKNOWN";
        }
        try {
            return foldState.getString("state");
        } catch (JSONException e) {
            return "UNKNOWN";
        }
    }

    /**
     * Valid only between start and stop, because stop sets the checker to null.
     */
    public String getDualCapabilityStatus() {
        return mDisplayCapabilitiesChecker.getDualStatus();
    }

    /**
     * Null before the first start and after stop.
     */
    public Promise getPromise() {
        return mPromise;
    }

    public String getRearCapabilityStatus() {
        return mDisplayCapabilitiesChecker.getRearStatus();
    }

    /**
     * Either WINDOW_AREA_STATUS_AVAILABLE or WINDOW_AREA_STATUS_ACTIVE counts as available.
     * isRearCapabilityAvailable uses the same pair.
     */
    public boolean isDualCapabilityAvailable() {
        // Counts a status as available if the area can be used now or is already in use.
        return mDisplayCapabilitiesChecker.dualStatus == WindowAreaCapability.Status.WINDOW_AREA_STATUS_AVAILABLE ||
                mDisplayCapabilitiesChecker.dualStatus == WindowAreaCapability.Status.WINDOW_AREA_STATUS_ACTIVE;
    }

    public boolean isRearCapabilityAvailable() {
        return mDisplayCapabilitiesChecker.rearStatus == WindowAreaCapability.Status.WINDOW_AREA_STATUS_AVAILABLE ||
                mDisplayCapabilitiesChecker.rearStatus == WindowAreaCapability.Status.WINDOW_AREA_STATUS_ACTIVE;
    }

    /**
     * Every on* method sends the same shape:
     * {"name":"dualScreenDataChanged","data":{"foldState","rearScreenStatus","dualScreenStatus"}}.
     * For example, onDualCapabilityChanged("X") sends the current fold and rear values with
     * dualScreenStatus "X". A null promise after stop throws inside the try, and the error is only
     * logged.
     */
    public void onDualCapabilityChanged(String newStatus) {
        try {
            this.mPromise.send(new JSONObject()
                    .put("name", "dualScreenDataChanged")
                    .put("data", new JSONObject()
                            .put("foldState", getFoldState(mFoldMonitor.foldState))
                            .put("rearScreenStatus", mDisplayCapabilitiesChecker.getRearStatus())
                            .put("dualScreenStatus", newStatus)));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.formatTagged(LOG_TAG, "Failed to report dual capability change event: " + e.getMessage()));
        }
    }

    /**
     * Takes the fold state from the argument instead of mFoldMonitor.foldState, so the event shows
     * the new value.
     */
    public void onFoldChanged(JSONObject foldState) {
        try {
            this.mPromise.send(new JSONObject()
                    .put("name", "dualScreenDataChanged")
                    .put("data", new JSONObject()
                            .put("foldState", getFoldState(foldState))
                            .put("rearScreenStatus", mDisplayCapabilitiesChecker.getRearStatus())
                            .put("dualScreenStatus", mDisplayCapabilitiesChecker.getDualStatus())));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.formatTagged(LOG_TAG, "Failed to report fold change event: " + e.getMessage()));
        }
    }

    /**
     * Uses the new rear status from the argument, because the checker may not have stored it yet.
     */
    public void onRearCapabilityChanged(String newStatus) {
        try {
            this.mPromise.send(new JSONObject()
                    .put("name", "dualScreenDataChanged")
                    .put("data", new JSONObject()
                            .put("foldState", getFoldState(mFoldMonitor.foldState))
                            .put("rearScreenStatus", newStatus)
                            .put("dualScreenStatus", mDisplayCapabilitiesChecker.getDualStatus())));

        } catch (Exception e) {
            Log.e("mce", LogFormatter.formatTagged(LOG_TAG, "Failed to report rear capability change event: " + e.getMessage()));
        }
    }

    /**
     * Sends no new value; it re-reads all three from the monitors.
     */
    public void onRearScreenStarted() {
        try {
            this.mPromise.send(new JSONObject()
                    .put("name", "dualScreenDataChanged")
                    .put("data", new JSONObject()
                            .put("foldState", getFoldState(mFoldMonitor.foldState))
                            .put("rearScreenStatus", mDisplayCapabilitiesChecker.getRearStatus())
                            .put("dualScreenStatus", mDisplayCapabilitiesChecker.getDualStatus())));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.formatTagged(LOG_TAG, "Failed to report rear screen started event: " + e.getMessage()));
        }
    }

    /**
     * Synchronized with stop so that the promise and monitors are swapped as one unit. While
     * running, repeat calls return the same promise and ignore the activity passed in.
     */
    public synchronized Promise start(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }

        if (isStarted) {
            return mPromise;
        }

        if (this.mPromise != null) {
            this.mPromise.complete(null);
        }

        this.mPromise = new Promise();

        // If we're still monitoring the same activity, don't recreate all the monitors
        if (mLastActivity == null || mLastActivity != activity) {
            stop(); // Clean up any existing monitoring first
            mFoldMonitor = new FoldMonitor(activity, this);
            mDisplayCapabilitiesChecker = new DisplayCapabilitiesChecker(activity, this);
            mLastActivity = activity;
        }

        // Monitoring starts only after the new promise exists, so their first callbacks have a
        // promise to send on.
        mFoldMonitor.startMonitoring();
        mDisplayCapabilitiesChecker.startChecking();

        isStarted = true;
        return mPromise;
    }

    /**
     * Completes the promise with null so its listeners see the stream end. It then clears the
     * references, so the next start builds fresh monitors for the activity it is given.
     */
    public synchronized void stop() {
        if (!isStarted) {
            return;
        }

        if (this.mFoldMonitor != null) {
            this.mFoldMonitor.stopMonitoring();
        }

        if (this.mDisplayCapabilitiesChecker != null) {
            this.mDisplayCapabilitiesChecker.stopChecking();
        }

        if (this.mPromise != null) {
            this.mPromise.complete(null);
        }

        this.mPromise = null;
        this.mFoldMonitor = null;
        this.mDisplayCapabilitiesChecker = null;
        this.mLastActivity = null;

        isStarted = false;
    }

    /**
     * A running dual-screen session is ended. Otherwise content is presented on the dual window
     * area using its token, with a CheckerCallback on the checker's executor.
     */
    public void toggleDualScreenMode() {
        if (!isStarted) {
            Log.e("mce", LogFormatter.formatTagged(LOG_TAG, "Cannot toggle dual screen - not started"));
            return;
        }

        DisplayCapabilitiesChecker checker = mDisplayCapabilitiesChecker;
        // The checker can exist but not be checking yet; in that case the toggle only logs.
        if (!checker.isChecking) {
            Log.e("mce", LogFormatter.formatTagged("DisplayCapabilitiesChecker", "Cannot toggle dual screen - checker not started"));
        } else if (checker.dualScreenSession != null) {
            // a dual screen session is running, so toggling ends it
            checker.stopDualScreen();
        } else {
            WindowAreaInfo windowAreaInfo = checker.dualWindowAreaInfo;
            if (windowAreaInfo == null) {
                Log.e("mce", LogFormatter.formatTagged("DisplayCapabilitiesChecker", "Cannot start dual screen - no window area info available"));
            } else {
                CheckerCallback callback = new CheckerCallback(checker);
                Binder token = windowAreaInfo.getToken();
                checker.windowAreaController.presentContentOnWindowArea(token, checker.activity, checker.executor, callback);
            }
        }
    }

    /**
     * Decides from the cached rearStatus rather than from whether a session object exists. ACTIVE
     * means end the session; any other status means start one.
     */
    public void toggleRearScreenMode() {
        if (!isStarted) {
            Log.e("mce", LogFormatter.formatTagged(LOG_TAG, "Cannot toggle rear screen - not started"));
            return;
        }

        DisplayCapabilitiesChecker checker = mDisplayCapabilitiesChecker;
        if (!checker.isChecking) {
            Log.e("mce", LogFormatter.formatTagged("DisplayCapabilitiesChecker", "Cannot toggle rear screen - checker not started"));
        } else if (checker.rearStatus == WindowAreaCapability.Status.WINDOW_AREA_STATUS_ACTIVE) {
            // the rear screen is active: pick up its session if it is not known yet, then end it
            if (checker.rearScreenSession == null) {
                // When the status is active but no session is known, a session is built from the
                // area info so that stopRearScreen has something to end. With no area info,
                // nothing is stopped.
                WindowAreaInfo windowAreaInfo = checker.rearWindowAreaInfo;
                if (windowAreaInfo != null) {
                    // Throws when the area info status is not ACTIVE, even though the cached
                    // rearStatus is.
                    if (!windowAreaInfo.getCapability(WindowAreaCapability.Status.WINDOW_AREA_STATUS_UNSUPPORTED).getStatus().equals(WindowAreaCapability.Status.WINDOW_AREA_STATUS_ACTIVE)) {
                        throw new IllegalStateException("No session is currently active");
                    }
                    WindowAreaCapability.Operation operation = WindowAreaCapability.Operation.OPERATION_TRANSFER_ACTIVITY_TO_AREA;
                    // Keeps the new session on the checker, where stopRearScreen can find it.
                    checker.rearScreenSession = operation.equals(operation) ? windowAreaInfo.createRearFacingSession() : null;
                }
            }
            if (checker.rearScreenSession != null) {
                checker.stopRearScreen();
            }
        } else {
            WindowAreaInfo windowAreaInfo = checker.rearWindowAreaInfo;
            if (windowAreaInfo == null) {
                Log.e("mce", LogFormatter.formatTagged("DisplayCapabilitiesChecker", "Cannot start rear screen - no window area info available"));
            } else {
                // Moves the activity to the rear window area; the RearScreenCallback gets the
                // checker to report the outcome.
                RearScreenCallback callback = new RearScreenCallback(checker);
                Binder token = windowAreaInfo.getToken();
                checker.windowAreaController.transferActivityToWindowArea(token, checker.activity, checker.executor, callback);
            }
        }
    }

    /**
     * Provides no view and always returns null.
     */
    public View onDualScreenStarted(Context context) {
        return null;
    }

}
