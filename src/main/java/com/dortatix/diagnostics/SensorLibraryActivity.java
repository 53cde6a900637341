package com.dortatix.diagnostics;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * Base of the sensor tests: holds the SensorManager and the sensor under test, and maps the
 * sensor names the tests use to their types.
 */
public class SensorLibraryActivity extends TestLibraryActivity implements SensorEventListener {
    public SensorManager mSensorManager;
    public Sensor mSensor;

    /** The sensor type for a name, or -1 for a name with no type. */
    public static int getSensorNum(String name) {
        switch (name) {
            case "LIGHT":
                return Sensor.TYPE_LIGHT;
            case "PROXIMITY":
                return Sensor.TYPE_PROXIMITY;
            case "PRESSURE":
                return Sensor.TYPE_PRESSURE;
            case "HUMIDITY":
                return Sensor.TYPE_RELATIVE_HUMIDITY;
            case "ACCELEROMETER":
                return Sensor.TYPE_ACCELEROMETER;
            case "GYROSCOPE":
                return Sensor.TYPE_GYROSCOPE;
            default:
                return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDestroy() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }
}
