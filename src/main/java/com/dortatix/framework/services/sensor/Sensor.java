/*
 * Exposes device sensor and input checks as promise-returning calls that a host looks up by name
 * through the tables filled in setServiceMethodsMap. Each streaming reader checks the matching
 * system feature and registers a listener with the sensor manager. It emits one JSON event per
 * reading. It ends the promise from one of three places: a duration timer that resolves, a
 * 3-second watchdog that rejects when no qualifying reading has set its flag, or a "stop"
 * notification that arrives through the trigger listener. The fingerprint and pen-insert checks
 * block the calling thread for 2 seconds before deciding. The stylus check answers at once from
 * the input devices.
 */
package com.dortatix.framework.services.sensor;

import com.dortatix.framework.services.notification.ReceiverCompat;

import activity.BackgroundStartHelper;

import logging.LogFormatter;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;

import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.device.execute.executables.ActivityForResult;
import com.dortatix.frameworkhost.FrameworkHostService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import promise.Promise;
import promise.TriggerListener;

import org.json.JSONException;
import org.json.JSONObject;

import compat.PermissionChecker;

/**
 * Holds no state of its own beyond what Service provides. Every call builds its own promise,
 * executors and listener, so two calls for the same sensor each register a separate listener and
 * end independently.
 */
public class Sensor extends Service {
    // region [ Private Static Methods ]
    private static boolean isLGPenSupported(Context context) {
        // Scans every installed package name, lowercased, for the substring below. The first hit
        // returns true, and an empty package list returns false. Flags 0 asks for no extra package
        // details.
        List<PackageInfo> pkgAppsList = context.getApplicationContext().getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < pkgAppsList.size(); i++) {
            String pckg = pkgAppsList.get(i).packageName;

            // Matching is by substring, so any package whose name contains this text counts, not
            // only an exact match.
            if (pckg.toLowerCase().contains("com.lge.penprime")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true as soon as any input device's lowercased name contains the three letters "pen"
     * anywhere. A null input manager or an empty id array gives false.
     */
    private static boolean isSamsungPenSupported(Context context) {
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);

        if(inputManager != null) {
            int[] ids = inputManager.getInputDeviceIds();

            for (int devID : ids) {
                InputDevice inputDevice = inputManager.getInputDevice(devID);
                String devName = inputDevice.getName().toLowerCase();

                if (devName.contains("pen")) {
                    return true;
                }
            }
        }

        return false;
    }
    // endregion

    // region [ Public Methods ]
    public Promise getAccelerometerData(int durationMs) {
        // The promise is returned at once. Readings arrive later as emitted events, followed by a
        // final resolve or reject from the end timer, the watchdog or a stop trigger.
        final Promise promise = new Promise();

        // A device without the accelerometer feature rejects with "notSupported" before any
        // listener or thread is created.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            promise.reject("notSupported");

            return promise;
        }

        final SensorManager sensorManager = (SensorManager) mContext.getSystemService(mContext.SENSOR_SERVICE);

        if (sensorManager != null) {
            // Two single-thread schedulers. One ends the run after durationMs, and the other
            // checks after 3 seconds that a reading came in. Each shuts itself down once its task
            // has run.
            final ScheduledExecutorService testTimer = Executors.newSingleThreadScheduledExecutor();
            final ScheduledExecutorService watchdogTimer = Executors.newSingleThreadScheduledExecutor();
            // A one-element array lets the anonymous listener set the flag and the watchdog read
            // it. It turns true on the first qualifying reading, and the watchdog rejects only
            // while it is still false.
            final boolean[] sensorIsNotResponding = {false};
            final  android.hardware.Sensor sensorAccelerometer = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
            final SensorEventListener sensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // The flag is set once and never cleared. Any reading with values sets it.
                    if (!sensorIsNotResponding[0] && event.values.length > 0) {
                        sensorIsNotResponding[0] = true;
                    }

                    try {
                        // Each reading becomes one event {name: "accelerometerData", data: {x, y,
                        // z}}, with the three axis values in the order the sensor reports them. A
                        // JSON or indexing failure is logged and only that reading is dropped, so
                        // the stream continues.
                        promise.emit(new JSONObject()
                                .put("name", "accelerometerData")
                                .put("data", new JSONObject()
                                        .put("x", event.values[0])
                                        .put("y", event.values[1])
                                        .put("z", event.values[2])
                                )
                        );
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getAccelerometerData) failed to report event " + e));
                    }
                }

                @Override
                public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

                }
            };

            // SENSOR_DELAY_NORMAL is the sampling-rate hint. Readings keep reaching the listener
            // until one of the three ending paths unregisters it.
            sensorManager.registerListener(sensorEventListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

            // A durationMs of -1 or less schedules no end timer, so the stream runs until a "stop"
            // notification or the watchdog ends it. With 5000, the promise resolves about 5
            // seconds after registration.
            if (durationMs > -1) {
                testTimer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Resolves with null when the duration has passed, then removes the
                            // listener so no further events are emitted.
                            promise.resolve(null);
                            sensorManager.unregisterListener(sensorEventListener);
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.format("[Sensor] (getAccelerometerData) failed to report timeout " + e));
                        }
                        // Shutting down after the try lets the timer thread end even when
                        // resolving or unregistering throws.
                        testTimer.shutdown();
                    }
                }, durationMs, TimeUnit.MILLISECONDS);
            }

            // Fires once, 3 seconds after registration, whatever durationMs is. With a durationMs
            // below 3000 the end timer has already resolved by then, but this check still runs.
            watchdogTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    // The watchdog shuts its own executor down first, so its thread ends whichever
                    // way the check goes.
                    watchdogTimer.shutdown();
                    if (!sensorIsNotResponding[0]) {
                        promise.reject("sensorIsNotResponding");
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                }
            }, 3000, TimeUnit.MILLISECONDS);

            // Handles messages sent back to the promise while it streams. Only a payload whose
            // notification.name is "stop" acts. Other names are ignored, and a payload missing
            // those keys is logged.
            promise.setTriggerListener(new TriggerListener() {
                @Override
                public void onTrigger(Object data) {
                    JSONObject jsonObject = (JSONObject) data;

                    try {
                        final String cmd = jsonObject.getJSONObject("notification").getString("name");

                        if (cmd.equals("stop")) {
                            // shutdownNow cancels the pending end timer, so it cannot resolve a
                            // second time after this stop. The executor is a final local created
                            // above, so the null test always passes.
                            if (testTimer != null && !testTimer.isShutdown()) {
                                testTimer.shutdownNow();
                            }

                            sensorManager.unregisterListener(sensorEventListener);
                            promise.resolve(null);
                        }
                    } catch (JSONException e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getAccelerometerData) (onTrigger) Exception " + e));
                    }
                }
            });
        } else {
            // A null sensor manager rejects with no reason string, unlike the "notSupported" case
            // above.
            promise.reject(null);
        }

        return promise;
    }

    /**
     * Streams air pressure as {name: "barometerData", data: {millibarsOfPressure}}. Unlike the
     * accelerometer and gyroscope readers, this one always schedules its end timer. A negative
     * durationMs therefore runs that timer at once, because the scheduler treats a negative delay
     * as zero.
     */
    public Promise getBarometerData(int durationMs) {
        final Promise promise = new Promise();

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) {
            promise.reject("notSupported");

            return promise;
        }

        final SensorManager sensorManager = (SensorManager) mContext.getSystemService(mContext.SENSOR_SERVICE);

        if (sensorManager != null) {
            final ScheduledExecutorService testTimer = Executors.newSingleThreadScheduledExecutor();
            final ScheduledExecutorService watchdogTimer = Executors.newSingleThreadScheduledExecutor();
            final boolean[] sensorIsNotResponding = {false};
            // Latest pressure reading exactly as the sensor reports it, in hectopascals, which
            // equal millibars. It is only used to build the event.
            final float[] millibarsOfPressure = {0};
            final  android.hardware.Sensor sensorPressure = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_PRESSURE);
            final SensorEventListener sensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Only a strictly positive pressure sets the flag. A sensor that reports
                    // nothing but 0 is therefore rejected by the watchdog after 3 seconds.
                    if (!sensorIsNotResponding[0] && event.values[0] > 0) {
                        sensorIsNotResponding[0] = true;
                    }

                    try {
                        millibarsOfPressure[0] = event.values[0];

                        promise.emit(new JSONObject()
                                .put("name", "barometerData")
                                .put("data", new JSONObject()
                                        .put("millibarsOfPressure", millibarsOfPressure[0])
                                )
                        );
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getBarometerData) failed to report event " + e));
                    }
                }

                @Override
                public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

                }
            };

            sensorManager.registerListener(sensorEventListener, sensorPressure, SensorManager.SENSOR_DELAY_NORMAL);

            // Resolves after durationMs milliseconds. With 10000, the stream ends about 10 seconds
            // after registration unless a stop arrives first.
            testTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        promise.resolve(null);
                        sensorManager.unregisterListener(sensorEventListener);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getBarometerData) failed to report timeout " + e));
                    }
                    testTimer.shutdown();
                }
            }, durationMs, TimeUnit.MILLISECONDS);

            watchdogTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    watchdogTimer.shutdown();
                    if (!sensorIsNotResponding[0]) {
                        promise.reject("sensorIsNotResponding");
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                }
            }, 3000, TimeUnit.MILLISECONDS);

            // Stop handling matches the other readers: cancel the end timer, unregister the
            // listener, then resolve with null.
            promise.setTriggerListener(new TriggerListener() {
                @Override
                public void onTrigger(Object data) {
                    JSONObject jsonObject = (JSONObject) data;

                    try {
                        final String cmd = jsonObject.getJSONObject("notification").getString("name");

                        if (cmd.equals("stop")) {
                            if (testTimer != null && !testTimer.isShutdown()) {
                                testTimer.shutdownNow();
                            }

                            sensorManager.unregisterListener(sensorEventListener);
                            promise.resolve(null);
                        }
                    } catch (JSONException e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getBarometerData) (onTrigger) Exception " + e));
                    }
                }
            });
        } else {
            promise.reject(null);
        }

        return promise;
    }

    /**
     * Streams angular speed around x, y and z as "gyroscopeData" events laid out like the
     * accelerometer's. As in that reader, a durationMs of -1 or less skips the end timer, so only
     * a stop or the watchdog ends the stream.
     */
    public Promise getGyroscopeData(int durationMs) {
        final Promise promise = new Promise();

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            promise.reject("notSupported");

            return promise;
        }

        final SensorManager sensorManager = (SensorManager) mContext.getSystemService(mContext.SENSOR_SERVICE);

        if (sensorManager != null) {
            final ScheduledExecutorService testTimer = Executors.newSingleThreadScheduledExecutor();
            final ScheduledExecutorService watchdogTimer = Executors.newSingleThreadScheduledExecutor();
            final boolean[] sensorIsNotResponding = {false};
            final  android.hardware.Sensor sensorGyroscope = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_GYROSCOPE);
            final SensorEventListener sensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Any x other than exactly -1 sets the flag, so a still device reporting 0
                    // counts as responding.
                    if (!sensorIsNotResponding[0] && event.values[0] != -1) {
                        sensorIsNotResponding[0] = true;
                    }

                    try {
                        promise.emit(new JSONObject()
                                .put("name", "gyroscopeData")
                                .put("data", new JSONObject()
                                        .put("x", event.values[0])
                                        .put("y", event.values[1])
                                        .put("z", event.values[2])
                                )
                        );
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getGyroscopeData) failed to report event " + e));
                    }
                }

                @Override
                public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

                }
            };

            sensorManager.registerListener(sensorEventListener, sensorGyroscope, SensorManager.SENSOR_DELAY_NORMAL);

            if (durationMs > -1) {
                testTimer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            promise.resolve(null);
                            sensorManager.unregisterListener(sensorEventListener);
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.format("[Sensor] (getGyroscopeData) failed to report timeout " + e));
                        }
                        testTimer.shutdown();
                    }
                }, durationMs, TimeUnit.MILLISECONDS);
            }

            // Rejects "sensorIsNotResponding" and unregisters only when, after 3 seconds, every
            // reading so far had an x of exactly -1 or none arrived.
            watchdogTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    watchdogTimer.shutdown();
                    if (!sensorIsNotResponding[0]) {
                        promise.reject("sensorIsNotResponding");
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                }
            }, 3000, TimeUnit.MILLISECONDS);

            promise.setTriggerListener(new TriggerListener() {
                @Override
                public void onTrigger(Object data) {
                    JSONObject jsonObject = (JSONObject) data;

                    try {
                        final String cmd = jsonObject.getJSONObject("notification").getString("name");

                        if (cmd.equals("stop")) {
                            if (testTimer != null && !testTimer.isShutdown()) {
                                testTimer.shutdownNow();
                            }

                            sensorManager.unregisterListener(sensorEventListener);
                            promise.resolve(null);
                        }
                    } catch (JSONException e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getGyroscopeData) (onTrigger) Exception " + e));
                    }
                }
            });
        } else {
            promise.reject(null);
        }

        return promise;
    }

    /**
     * Streams heart rate as {name: "heartRateData", data: {heartRate}}. It needs both the
     * body-sensor permission and a default heart-rate sensor.
     */
    public Promise getHeartRateData(int durationMs) {
        final Promise promise = new Promise();

        // The permission is checked before the feature, so a device lacking both rejects with
        // "missingPermission".
        if (PermissionChecker.checkPermission(mContext, Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("mce", LogFormatter.format("[Sensor] (getHeartRateData) Permission Not Granted"));
            promise.reject("missingPermission");

            return promise;
        }

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HEART_RATE)) {
            promise.reject("notSupported");

            return promise;
        }

        final SensorManager sensorManager = (SensorManager) mContext.getSystemService(mContext.SENSOR_SERVICE);

        if (sensorManager != null) {
            final ScheduledExecutorService testTimer = Executors.newSingleThreadScheduledExecutor();
            final ScheduledExecutorService watchdogTimer = Executors.newSingleThreadScheduledExecutor();
            final boolean[] sensorIsNotResponding = {false};
            final  android.hardware.Sensor sensorHeartRate = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_HEART_RATE);

            // Even with the feature declared, a missing default sensor rejects "notSupported". The
            // two executors were already created above, so both are shut down first to end their
            // threads.
            if (sensorHeartRate == null) {
                testTimer.shutdown();
                watchdogTimer.shutdown();
                promise.reject("notSupported");
                return promise;
            }

            final SensorEventListener sensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Any event carrying at least one value marks the sensor as responding,
                    // including a heart rate of 0.
                    if (!sensorIsNotResponding[0] && event.values.length > 0) {
                        sensorIsNotResponding[0] = true;
                    }

                    // Emits only events from a heart-rate sensor that carry a value. The type test
                    // reads the sensor attached to the event.
                    if (event.sensor.getType() == android.hardware.Sensor.TYPE_HEART_RATE && event.values.length > 0) {
                        try {
                            promise.emit(new JSONObject()
                                    .put("name", "heartRateData")
                                    .put("data", new JSONObject()
                                            .put("heartRate", event.values[0])
                                    )
                            );
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.format("[Sensor] (getHeartRateData) failed to report event " + e));
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

                }
            };

            sensorManager.registerListener(sensorEventListener, sensorHeartRate, SensorManager.SENSOR_DELAY_NORMAL);

            // The end timer is always scheduled here, as in the barometer reader, so a negative
            // durationMs ends the run at once.
            testTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        promise.resolve(null);
                        sensorManager.unregisterListener(sensorEventListener);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getMagnetometerData) failed to report timeout " + e));
                    }
                    testTimer.shutdown();
                }
            }, durationMs, TimeUnit.MILLISECONDS);

            watchdogTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    watchdogTimer.shutdown();
                    if (!sensorIsNotResponding[0]) {
                        promise.reject("sensorIsNotResponding");
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                }
            }, 3000, TimeUnit.MILLISECONDS);

            promise.setTriggerListener(new TriggerListener() {
                @Override
                public void onTrigger(Object data) {
                    JSONObject jsonObject = (JSONObject) data;

                    try {
                        final String cmd = jsonObject.getJSONObject("notification").getString("name");

                        if (cmd.equals("stop")) {
                            if (testTimer != null && !testTimer.isShutdown()) {
                                testTimer.shutdownNow();
                            }

                            sensorManager.unregisterListener(sensorEventListener);
                            promise.resolve(null);
                        }
                    } catch (JSONException e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getMagnetometerData) (onTrigger) Exception " + e));
                    }
                }
            });
        } else {
            promise.reject(null);
        }

        return promise;
    }

    /**
     * Streams only a lit/unlit flag as {name: "lightData", data: {isIlluminated}}, derived from
     * the relative change between consecutive light readings.
     */
    public Promise getLightData(int durationMs) {
        final Promise promise = new Promise();

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)) {
            promise.reject("notSupported");

            return promise;
        }

        final SensorManager sensorManager = (SensorManager) mContext.getSystemService(mContext.SENSOR_SERVICE);

        if (sensorManager != null) {
            final ScheduledExecutorService testTimer = Executors.newSingleThreadScheduledExecutor();
            final ScheduledExecutorService watchdogTimer = Executors.newSingleThreadScheduledExecutor();
            final boolean[] sensorIsNotResponding = {false};
            // Current lit state. It starts false and flips only on a large relative jump between
            // two consecutive readings.
            final boolean[] isIlluminated = {false};
            final float[] illuminance = {0};
            final  android.hardware.Sensor sensorLight = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_LIGHT);
            // Readings are scaled against the sensor's maximum range, so a value inside that range
            // maps to 0 to 100 percent.
            final float maximumRange = sensorLight.getMaximumRange();
            // Previous reading in percent. It starts at 0, so the first positive reading yields a
            // relative change of 100 and switches the state on.
            final double[] lastSensorChangedInPercentage = new double[1];
            final double[] sensorValuesInPercentage = new double[1];
            final SensorEventListener sensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Any non-negative lux value sets the flag, including 0 in a dark room.
                    if (!sensorIsNotResponding[0] && event.values[0] >= 0) {
                        sensorIsNotResponding[0] = true;
                    }

                    try {
                        illuminance[0] = event.values[0];
                        // Example: a maximum range of 1000 and a reading of 300 lux give 30
                        // percent.
                        sensorValuesInPercentage[0] = (illuminance[0] * 100) / maximumRange;
                        // Relative change measured against the current reading. Going from 10% to
                        // 30% gives (30-10)*100/30 = 66.7, and going from 30% to 10% gives
                        // (10-30)*100/10 = -200. A reading of 0 after a higher one gives negative
                        // infinity, which counts as a drop. A reading of 0 after 0 gives NaN,
                        // which passes neither test.
                        double diff = (sensorValuesInPercentage[0] - lastSensorChangedInPercentage[0]) * 100 / sensorValuesInPercentage[0];

                        // The state changes only when the change passes 50 in the direction that
                        // flips it, so small flickers keep the current state. With the trace
                        // above, 10% to 30% turns it on and 30% to 10% turns it off.
                        if (diff < -50 && isIlluminated[0]) {
                            isIlluminated[0] = false;
                        } else if (diff > 50 && !isIlluminated[0]) {
                            isIlluminated[0] = true;
                        }

                        // One event per reading, even when the state did not change. The lux value
                        // itself is not sent.
                        promise.emit(new JSONObject()
                                .put("name", "lightData")
                                .put("data", new JSONObject()
                                        .put("isIlluminated", isIlluminated[0])
                                )
                        );
                        // Stored after emitting, so the next reading is compared with this one. If
                        // emitting throws, the old value stays and the next comparison spans two
                        // readings.
                        lastSensorChangedInPercentage[0] = sensorValuesInPercentage[0];
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getLightSensorData) failed to report event " + e));
                    }
                }

                @Override
                public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

                }
            };

            sensorManager.registerListener(sensorEventListener, sensorLight, SensorManager.SENSOR_DELAY_NORMAL);

            testTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        promise.resolve(null);
                        sensorManager.unregisterListener(sensorEventListener);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getLightSensorData) failed to report timeout " + e));
                    }
                    testTimer.shutdown();
                }
            }, durationMs, TimeUnit.MILLISECONDS);

            watchdogTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    watchdogTimer.shutdown();
                    if (!sensorIsNotResponding[0]) {
                        promise.reject("sensorIsNotResponding");
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                }
            }, 3000, TimeUnit.MILLISECONDS);

            promise.setTriggerListener(new TriggerListener() {
                @Override
                public void onTrigger(Object data) {
                    JSONObject jsonObject = (JSONObject) data;

                    try {
                        final String cmd = jsonObject.getJSONObject("notification").getString("name");

                        if (cmd.equals("stop")) {
                            if (testTimer != null && !testTimer.isShutdown()) {
                                testTimer.shutdownNow();
                            }

                            sensorManager.unregisterListener(sensorEventListener);
                            promise.resolve(null);
                        }
                    } catch (JSONException e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getLightSensorData) (onTrigger) Exception " + e));
                    }
                }
            });
        } else {
            promise.reject(null);
        }

        return promise;
    }

    /**
     * Streams a compass heading in whole degrees as {name: "magnetometerData", data: {azimuth}},
     * computed from the raw magnetic field on each reading.
     */
    public Promise getMagnetometerData(int durationMs) {
        final Promise promise = new Promise();

        // Support is judged by the compass feature, while the listener reads the default
        // magnetic-field sensor.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            promise.reject("notSupported");

            return promise;
        }

        final SensorManager sensorManager = (SensorManager) mContext.getSystemService(mContext.SENSOR_SERVICE);

        if (sensorManager != null) {
            final ScheduledExecutorService testTimer = Executors.newSingleThreadScheduledExecutor();
            final ScheduledExecutorService watchdogTimer = Executors.newSingleThreadScheduledExecutor();
            final boolean[] sensorIsNotResponding = {false};
            final int[] azimuth = {0};
            final  android.hardware.Sensor sensorCompass = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
            final SensorEventListener sensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Only an x component other than exactly 0 sets the flag.
                    if (!sensorIsNotResponding[0] && event.values[0] != 0.0f) {
                        sensorIsNotResponding[0] = true;
                    }

                    try {
                        // atan2 of y over x gives -180 to 180 degrees, and adding 360 and taking
                        // the remainder maps that to 0 to 360. For x=0, y=10 the result is 90; for
                        // x=0, y=-10 it is 270; for x=-10, y=0 it is 180. The int cast truncates,
                        // so 89.9 becomes 89. Only the device's own x and y axes are used, so the
                        // heading depends on how the device is held.
                        azimuth[0] = (int) ((Math.toDegrees(Math.atan2(event.values[1], event.values[0])) + 360) % 360);

                        promise.emit(new JSONObject()
                                .put("name", "magnetometerData")
                                .put("data", new JSONObject()
                                        .put("azimuth", azimuth[0])
                                )
                        );
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getMagnetometerData) failed to report event " + e));
                    }
                }

                @Override
                public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

                }
            };

            sensorManager.registerListener(sensorEventListener, sensorCompass, SensorManager.SENSOR_DELAY_NORMAL);

            testTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        promise.resolve(null);
                        sensorManager.unregisterListener(sensorEventListener);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getMagnetometerData) failed to report timeout " + e));
                    }
                    testTimer.shutdown();
                }
            }, durationMs, TimeUnit.MILLISECONDS);

            watchdogTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    watchdogTimer.shutdown();
                    if (!sensorIsNotResponding[0]) {
                        promise.reject("sensorIsNotResponding");
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                }
            }, 3000, TimeUnit.MILLISECONDS);

            promise.setTriggerListener(new TriggerListener() {
                @Override
                public void onTrigger(Object data) {
                    JSONObject jsonObject = (JSONObject) data;

                    try {
                        final String cmd = jsonObject.getJSONObject("notification").getString("name");

                        if (cmd.equals("stop")) {
                            if (testTimer != null && !testTimer.isShutdown()) {
                                testTimer.shutdownNow();
                            }

                            sensorManager.unregisterListener(sensorEventListener);
                            promise.resolve(null);
                        }
                    } catch (JSONException e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getMagnetometerData) (onTrigger) Exception " + e));
                    }
                }
            });
        } else {
            promise.reject(null);
        }

        return promise;
    }

    /**
     * Streams {name: "proximityData", data: {isSensorCovered}} for each proximity reading.
     */
    public Promise getProximityData(int durationMs) {
        final Promise promise = new Promise();

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
            promise.reject("notSupported");

            return promise;
        }

        final SensorManager sensorManager = (SensorManager) mContext.getSystemService(mContext.SENSOR_SERVICE);

        if (sensorManager != null) {
            final ScheduledExecutorService testTimer = Executors.newSingleThreadScheduledExecutor();
            final ScheduledExecutorService watchdogTimer = Executors.newSingleThreadScheduledExecutor();
            final boolean[] sensorIsNotResponding = {false};
            // Latest proximity reading, in the sensor's own units. It is used only to build the
            // event.
            final float[] illuminance = {0};
            final  android.hardware.Sensor sensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_PROXIMITY);
            final SensorEventListener sensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Any reading counts, including 0 from a covered sensor.
                    if (!sensorIsNotResponding[0] && event.values[0] >= 0) {
                        sensorIsNotResponding[0] = true;
                    }

                    try {
                        illuminance[0] = event.values[0];

                        // Covered means a reading of exactly 0. Any positive value, near or far,
                        // reports uncovered: 0 gives true and 5 gives false.
                        promise.emit(new JSONObject()
                                .put("name", "proximityData")
                                .put("data", new JSONObject()
                                        .put("isSensorCovered", illuminance[0] == 0)
                                )
                        );
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getProximityData) failed to report event " + e));
                    }
                }

                @Override
                public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

                }
            };

            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

            testTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        promise.resolve(null);
                        sensorManager.unregisterListener(sensorEventListener);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getProximityData) failed to report timeout " + e));
                    }
                    testTimer.shutdown();
                }
            }, durationMs, TimeUnit.MILLISECONDS);

            watchdogTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    watchdogTimer.shutdown();
                    if (!sensorIsNotResponding[0]) {
                        promise.reject("sensorIsNotResponding");
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                }
            }, 3000, TimeUnit.MILLISECONDS);

            promise.setTriggerListener(new TriggerListener() {
                @Override
                public void onTrigger(Object data) {
                    JSONObject jsonObject = (JSONObject) data;

                    try {
                        final String cmd = jsonObject.getJSONObject("notification").getString("name");

                        if (cmd.equals("stop")) {
                            if (testTimer != null && !testTimer.isShutdown()) {
                                testTimer.shutdownNow();
                            }

                            sensorManager.unregisterListener(sensorEventListener);
                            promise.resolve(null);
                        }
                    } catch (JSONException e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (getProximityData) (onTrigger) Exception " + e));
                    }
                }
            });
        } else {
            promise.reject(null);
        }

        return promise;
    }

    /**
     * Judges the fingerprint sensor on Samsung devices. It opens the fingerprint settings screen,
     * waits 2 seconds, brings the app back to the front, then parses a status from "dumpsys
     * fingerprint". A status of 1 or more resolves true, a negative status resolves false and 0
     * rejects "sensorStateOff". Other outcomes reject with a reason or with null. The call blocks
     * its thread for the 2-second wait once the screen opens.
     */
    public Promise isFingerprintWorking() {
        final Promise promise = new Promise();

        try {
            // Any manufacturer other than Samsung, compared without case, rejects "notSupported"
            // before anything else is checked.
            if (!Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                promise.reject("notSupported");

                return promise;
            }

            final int sdkVersion = Build.VERSION.SDK_INT;

            // Reading the dumpsys output below needs DUMP. Without it, the call rejects before
            // opening any screen.
            if (mContext.checkSelfPermission("android.permission.DUMP") != PackageManager.PERMISSION_GRANTED ) {
                promise.reject("missingPermission");

                return promise;
            }

            final Intent fingerLaunchIntent = new Intent();

            // NEW_TASK allows starting an activity from a non-activity context.
            // EXCLUDE_FROM_RECENTS keeps the settings screen out of the recent-apps list.
            fingerLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            if (sdkVersion >= Build.VERSION_CODES.Q) { // Android 10
                final KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

                // On Android 10 and later, a device without a secure lock rejects
                // "fingerprintNotInitializedAndroid10" instead of opening the enroll screen. A
                // null keyguard manager skips this test.
                if (keyguardManager != null && !keyguardManager.isDeviceSecure()) {
                    promise.reject("fingerprintNotInitializedAndroid10");

                    return promise;
                }

                fingerLaunchIntent.setAction(Settings.ACTION_FINGERPRINT_ENROLL);
            } else {
                fingerLaunchIntent.setAction("android.intent.action.MAIN");
                // Before Android 10, the settings app's fingerprint entry activity is named
                // directly.
                fingerLaunchIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.fingerprint.FingerprintEntry"));
            }

            // A local lock used only as a 2-second timer. No other code can reach it to call
            // notify, so the wait runs its full length unless the thread is interrupted.
            final Object lock = new Object();

            try {
                // Rejects with null when no activity resolves the intent, before anything is
                // started.
                if (!ActivityForResult.isIntentWorks(mContext, fingerLaunchIntent)) {
                    Log.d("mce", LogFormatter.format("[Sensor] (isFingerprintWorking) intent is not valid"));
                    promise.reject(null);

                    return promise;
                }

                // The settings screen is started first, then this thread waits 2 seconds before
                // bringing the app back and reading dumpsys.
                mContext.startActivity(fingerLaunchIntent);

                synchronized (lock) {
                    lock.wait(2000);

                    // Targets the class of the host's app activity. SINGLE_TOP with CLEAR_TOP
                    // returns to that activity and clears anything stacked above it in its task.
                    final Intent intent = new Intent(mContext, FrameworkHostService.appActivity.getClass());

                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // PendingIntents need FLAG_IMMUTABLE or FLAG_MUTABLE from Android 12 (S) on,
                    // and earlier versions pass 0.
                    final int flag = sdkVersion >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
                    final PendingIntent pendingIntent;

                    // Up to Android 13, no options are attached. Later versions attach an options
                    // bundle prepared by BackgroundStartHelper.allowBackgroundStart.
                    if (sdkVersion <= Build.VERSION_CODES.TIRAMISU) {
                        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flag);
                    } else {
                        final ActivityOptions options = ActivityOptions.makeBasic();

                        BackgroundStartHelper.allowBackgroundStart(options);
                        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flag, options.toBundle());
                    }

                    try {
                        // A cancelled pending intent is only logged, and the check still goes on
                        // to read dumpsys.
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (isFingerprintWorking) failed to bring app to front Exception: " + e));
                    }
                }
            } catch (Exception e) {
                // Any failure while checking, launching or waiting, including an interrupted wait,
                // rejects with null.
                Log.e("mce", LogFormatter.format("[Sensor] (isFingerprintWorking) failed to build intent: " + e));
                promise.reject(null);

                return promise;
            }

            // Runs dumpsys and reads its whole output. Lines are appended without separators, so
            // the text searched below is a single line.
            final Process process = Runtime.getRuntime().exec("dumpsys fingerprint");
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            StringBuilder sb = new StringBuilder();

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                // The reader is closed and the process destroyed even when reading fails. The
                // IOException then reaches the outer catch.
                reader.close();
                process.destroy();
            }

            final String dumpsysOutput = sb.toString();

            // Output containing this text maps to "notSupported" before any status is parsed.
            if (dumpsysOutput.length() > 0 && dumpsysOutput.contains("Can't find service")) {
                promise.reject("notSupported");

                return promise;
            }

            try {
                int code;
                // Finds the first "status" followed by a colon and an optionally signed run of
                // digits, with optional spaces around the colon. For example, "... status : -1
                // ..." yields -1.
                final Pattern statusPattern = Pattern.compile("status\\s*:\\s*(-{0,1}\\d*)", Pattern.MULTILINE);
                final Matcher matcher = statusPattern.matcher(dumpsysOutput);

                // This pattern always has one group, so this test depends only on find. With no
                // match, the call rejects with null below.
                if (matcher.find() && matcher.groupCount() > 0) {
                    // The digit run may be empty, as in "status: ok". parseInt then throws, and
                    // the catch leads to a rejection with null.
                    code = Integer.parseInt(matcher.group(1));

                    // Example codes: 2 resolves true, 0 rejects "sensorStateOff" and -1 resolves
                    // false.
                    if (code >= 1) {
                        promise.resolve(true);

                        return promise;
                    } else if (code == 0) {
                        promise.reject("sensorStateOff");

                        return promise;
                    } else {
                        promise.resolve(false);

                        return promise;
                    }
                }

                promise.reject(null);

                return promise;
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[Sensor] (isFingerprintWorking) Exception while try to get dumpsys " + e));
            }

            // Reached only after parsing threw, and rejects with null.
            promise.reject(null);
        } catch (IOException e) {
            // Failures from starting the dumpsys process or reading its output land here.
            promise.reject(null);
            Log.e("mce", LogFormatter.format("[Sensor] (isFingerprintWorking) Exception: " + e));
        }

        return promise;
    }

    /**
     * Blocks the calling thread for up to 2 seconds until a pen broadcast arrives, then resolves
     * with the reported insert state, or rejects "sensorIsNotResponding" when none came. The
     * receiver is registered only for a manufacturer whose pen check passes. Otherwise the call
     * rejects "notSupported" at once.
     */
    public Promise isPenExists() {
        final String manufacturer = Build.MANUFACTURER;
        final boolean isSamsung = manufacturer.equalsIgnoreCase("samsung");
        // Either spelling, compared without case, counts as LG.
        final boolean isLG = manufacturer.equalsIgnoreCase("lg") || manufacturer.equalsIgnoreCase("lge");
        final IntentFilter filter = new IntentFilter();
        final Promise promise = new Promise();

        // LG is tested first. A device that passes neither manufacturer's pen check rejects at
        // once, without registering a receiver or waiting.
        if (isLG && isLGPenSupported(mContext)) {
            filter.addAction("com.lge.android.intent.action.ACCESSORY_PEN_EVENT");
        } else if (isSamsung && isSamsungPenSupported(mContext)) {
            filter.addAction("com.samsung.pen.INSERT");
        } else {
            promise.reject("notSupported");

            return promise;
        }

        final Object lock = new Object();
        final BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (lock) {
                    try {
                        // Defaults to false when the intent or the extra is missing. The LG action
                        // carries an int where 1 means inserted, and the Samsung action carries a
                        // boolean.
                        boolean penInsertState = false;

                        if (intent != null) {
                            if (isLG) {
                                penInsertState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_PEN_STATE", 0) == 1;
                            } else if (isSamsung) {
                                penInsertState = intent.getBooleanExtra("penInsert", false);
                            }
                        }

                        promise.resolve(penInsertState);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Sensor] (PenExistence) Exception in pen BroadcastReceiver " + e));
                    }

                    // notify sits outside the try, so the waiting caller wakes even when resolving
                    // throws.
                    lock.notify();
                }
            }
        };

        // Up to Android 13 the plain registerReceiver is used, and later versions go through
        // ReceiverCompat.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter);
        } else {
            ReceiverCompat.registerReceiver(mContext, receiver, filter);
        }

        synchronized (lock) {
            try {
                // The wait ends after 2 seconds without a broadcast. If it is interrupted, this is
                // logged. Either way the code goes on to unregister.
                lock.wait(2000);
            } catch (InterruptedException e) {
                Log.e("mce", LogFormatter.format("[Sensor] (PenExistence) failed to wait " + e));
            }
        }

        // The receiver is unregistered on every path that reaches here, including after an
        // interrupt. A promise that no broadcast has resolved then rejects.
        mContext.unregisterReceiver(receiver);
        promise.reject("sensorIsNotResponding");

        return promise;
    }

    /**
     * Resolves at once with whether any input device supports either stylus source, plain or
     * Bluetooth. It never rejects, and a null input manager resolves false.
     */
    public Promise isPenSupported() {
        final Promise promise = new Promise();
        boolean hasStylusSupport = false;
        final InputManager inputManager = (InputManager) mContext.getSystemService(mContext.INPUT_SERVICE);

        if (inputManager != null) {
            int id[] = inputManager.getInputDeviceIds();
            InputDevice device;

            // A null id array counts as no devices.
            for (int i = 0; id != null && i < id.length; i++) {
                device = inputManager.getInputDevice(id[i]);

                // A null device leaves the result unchanged. The result is still false then,
                // because the loop stops at the first true.
                if (device != null) {
                    hasStylusSupport = device.supportsSource(InputDevice.SOURCE_STYLUS) || device.supportsSource(InputDevice.SOURCE_BLUETOOTH_STYLUS);
                }

                if (hasStylusSupport) {
                    break;
                }
            }
        }

        promise.resolve(hasStylusSupport);

        return promise;
    }
    // endregion

    // region [ Override Methods ]
    @Override
    public void setServiceMethodsMap() {
        // Fills three lookup tables: request code to method name, method name to parameter names,
        // and method name to parameter types. Each string equals a public method name in this
        // class, and each type list matches that method's Java signature. Renaming a method or
        // changing its parameters therefore means updating all three tables together.
        mServiceMethodsMap.put(IPC.request.IS_PEN_EXISTS, "isPenExists");
        mServiceMethodsMap.put(IPC.request.IS_FINGERPRINT_WORKING, "isFingerprintWorking");
        mServiceMethodsMap.put(IPC.request.GET_BAROMETER_DATA, "getBarometerData");
        mServiceMethodsMap.put(IPC.request.GET_PROXIMITY_DATA, "getProximityData");
        mServiceMethodsMap.put(IPC.request.GET_LIGHT_DATA, "getLightData");
        mServiceMethodsMap.put(IPC.request.GET_MAGNETOMETER_DATA, "getMagnetometerData");
        mServiceMethodsMap.put(IPC.request.GET_HEART_RATE_DATA, "getHeartRateData");
        mServiceMethodsMap.put(IPC.request.GET_ACCELEROMETER_DATA, "getAccelerometerData");
        mServiceMethodsMap.put(IPC.request.GET_GYROSCOPE_DATA, "getGyroscopeData");
        mServiceMethodsMap.put(IPC.request.IS_PEN_SUPPORTED, "isPenSupported");

        // durationMs is the only named parameter of each streaming reader. The fingerprint check
        // and the two pen checks take none.
        mNativeMethodParamNames.put("isPenExists", new String[]{});
        mNativeMethodParamNames.put("isFingerprintWorking", new String[]{});
        mNativeMethodParamNames.put("getBarometerData", new String[]{"durationMs"});
        mNativeMethodParamNames.put("getProximityData", new String[]{"durationMs"});
        mNativeMethodParamNames.put("getLightData", new String[]{"durationMs"});
        mNativeMethodParamNames.put("getMagnetometerData", new String[]{"durationMs"});
        mNativeMethodParamNames.put("getHeartRateData", new String[]{"durationMs"});
        mNativeMethodParamNames.put("getAccelerometerData", new String[]{"durationMs"});
        mNativeMethodParamNames.put("getGyroscopeData", new String[]{"durationMs"});
        mNativeMethodParamNames.put("isPenSupported", new String[]{});

        this.mNativeMethodParamTypes.put("isPenExists", new Class[]{});
        this.mNativeMethodParamTypes.put("isFingerprintWorking", new Class[]{});
        // int.class matches the primitive int parameter that these readers declare.
        this.mNativeMethodParamTypes.put("getBarometerData", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("getProximityData", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("getLightData", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("getMagnetometerData", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("getHeartRateData", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("getAccelerometerData", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("getGyroscopeData", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("isPenSupported", new Class[]{});
    }

    @Override
    public void setServiceName() {
        this.mServiceName = "sensor";
    }
    // endregion
}
