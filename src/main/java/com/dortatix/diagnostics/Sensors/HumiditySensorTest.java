package com.dortatix.diagnostics.Sensors;

import android.hardware.SensorEvent;

import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.SensorTestActivity;

/**
 * Reads the relative humidity once. Started with "min"/"max" extras, the reading must lie in that
 * range (percent); without them any reading in 0..100 shows the sensor works. The reading goes
 * out as Extra.
 */
public class HumiditySensorTest extends SensorTestActivity {
    @Override
    protected String sensorName() { return "HUMIDITY"; }

    @Override
    protected int titleRes() { return R.string.humidity_header; }

    @Override
    protected int instructionsRes() { return R.string.humidity_instructions; }

    @Override
    protected String iconName() { return "iconsensors.svg"; }

    @Override
    protected int defaultTimeout() { return 15; }

    @Override
    protected void onReading(SensorEvent event) {
        float humidity = event.values[0];
        m_extra = String.format("%.1f", humidity);
        int min = getIntent().getIntExtra("min", 0);
        int max = getIntent().getIntExtra("max", 100);
        TestDone(humidity >= min && humidity <= max, false);
    }
}
