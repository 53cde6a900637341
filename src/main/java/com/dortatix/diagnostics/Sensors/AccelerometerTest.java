package com.dortatix.diagnostics.Sensors;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.SensorTestActivity;

/**
 * Passes when the user shakes the device: a reading whose acceleration differs from gravity by
 * more than testParam01 m/s^2 (5). The largest difference goes out as Extra.
 */
public class AccelerometerTest extends SensorTestActivity {
    private float m_maxDelta = 0;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 5;
    }

    @Override
    protected String sensorName() { return "ACCELEROMETER"; }

    @Override
    protected int titleRes() { return R.string.accelerometer_header; }

    @Override
    protected int instructionsRes() { return R.string.accelerometer_instructions; }

    @Override
    protected String iconName() { return "iconsensors.svg"; }

    @Override
    protected int defaultTimeout() { return 20; }

    @Override
    protected void onReading(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float delta = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        m_maxDelta = Math.max(m_maxDelta, delta);
        m_extra = String.format("%.2f", m_maxDelta);
        if (delta > doubleParam("testParam01", 5)) {
            TestDone(true, false);
        }
    }
}
