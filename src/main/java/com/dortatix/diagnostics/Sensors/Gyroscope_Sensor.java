package com.dortatix.diagnostics.Sensors;

import android.hardware.SensorEvent;

import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.SensorTestActivity;

/**
 * Passes when the user turns the device: a reading whose angular speed is above testParam01
 * rad/s (1). The largest speed goes out as Extra.
 */
public class Gyroscope_Sensor extends SensorTestActivity {
    private float m_maxSpeed = 0;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 1;
    }

    @Override
    protected String sensorName() { return "GYROSCOPE"; }

    @Override
    protected int titleRes() { return R.string.gyroscope_header; }

    @Override
    protected int instructionsRes() { return R.string.gyroscope_instructions; }

    @Override
    protected String iconName() { return "iconsensors.svg"; }

    @Override
    protected int defaultTimeout() { return 20; }

    @Override
    protected void onReading(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float speed = (float) Math.sqrt(x * x + y * y + z * z);
        m_maxSpeed = Math.max(m_maxSpeed, speed);
        m_extra = String.format("%.2f", m_maxSpeed);
        if (speed > doubleParam("testParam01", 1)) {
            TestDone(true, false);
        }
    }
}
