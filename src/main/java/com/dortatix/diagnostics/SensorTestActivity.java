package com.dortatix.diagnostics;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * A generic-layout test that listens to one sensor: CANCELED when the device has none, and
 * onReading for each reading until the test ends.
 */
public abstract class SensorTestActivity extends GenericTestActivity implements SensorEventListener {
    protected SensorManager mSensorManager;
    protected Sensor mSensor;

    /** The sensor name for SensorLibraryActivity.getSensorNum. */
    protected abstract String sensorName();

    protected abstract void onReading(SensorEvent event);

    @Override
    protected void startTest() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(SensorLibraryActivity.getSensorNum(sensorName()));
        if (mSensor == null) {
            cancelTest("Hardware isn't available");
            return;
        }
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void stopTest() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        onReading(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
