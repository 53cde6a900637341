package com.dortatix.framework.services.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.dortatix.framework.kernel.KernelTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    private static final Object[][] STREAMS = {
            {IPC.request.GET_ACCELEROMETER_DATA, PackageManager.FEATURE_SENSOR_ACCELEROMETER, Sensor.TYPE_ACCELEROMETER, "accelerometerData"},
            {IPC.request.GET_BAROMETER_DATA, PackageManager.FEATURE_SENSOR_BAROMETER, Sensor.TYPE_PRESSURE, "barometerData"},
            {IPC.request.GET_GYROSCOPE_DATA, PackageManager.FEATURE_SENSOR_GYROSCOPE, Sensor.TYPE_GYROSCOPE, "gyroscopeData"},
            {IPC.request.GET_HEART_RATE_DATA, PackageManager.FEATURE_SENSOR_HEART_RATE, Sensor.TYPE_HEART_RATE, "heartRateData"},
            {IPC.request.GET_LIGHT_DATA, PackageManager.FEATURE_SENSOR_LIGHT, Sensor.TYPE_LIGHT, "lightData"},
            {IPC.request.GET_MAGNETOMETER_DATA, PackageManager.FEATURE_SENSOR_COMPASS, Sensor.TYPE_MAGNETIC_FIELD, "magnetometerData"},
            {IPC.request.GET_PROXIMITY_DATA, PackageManager.FEATURE_SENSOR_PROXIMITY, Sensor.TYPE_PROXIMITY, "proximityData"},
    };

    private static JSONObject fiveSeconds() throws Exception {
        return new JSONObject().put("durationMs", 5000);
    }

    @Test
    public void eachSensorStreamsItsReadingsUntilTheClientStops() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        for (Object[] stream : STREAMS) {
            shadowOf(context.getPackageManager()).setSystemFeature((String) stream[1], true);
            sensors.addSensor(ShadowSensor.newInstance((Integer) stream[2]));
        }
        shadowOf(context).grantPermissions(Manifest.permission.BODY_SENSORS);
        KernelTestSupport.startKernel();

        for (Object[] stream : STREAMS) {
            KernelTestSupport.Call call = KernelTestSupport.call("sensor", (Integer) stream[0], fiveSeconds());
            Sensor sensor = sensorManager.getDefaultSensor((Integer) stream[2]);
            SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[]{2.5f, 1f, 1f}).build();
            sensors.sendSensorEventToListeners(event, sensor);
            JSONObject reading = (JSONObject) call.events(1).get(0);
            assertEquals(stream[3], reading.getString("name"));
            call.notifyClient("stop");
            assertNull(stream[3].toString(), call.value());
        }
    }

    @Test
    public void answersNotSupportedMissingPermissionAndPens() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).denyPermissions(Manifest.permission.BODY_SENSORS);
        KernelTestSupport.startKernel();

        assertEquals("notSupported", KernelTestSupport.call("sensor", IPC.request.GET_BAROMETER_DATA, fiveSeconds()).reason());
        assertEquals("missingPermission", KernelTestSupport.call("sensor", IPC.request.GET_HEART_RATE_DATA, fiveSeconds()).reason());
        assertEquals(false, KernelTestSupport.call("sensor", IPC.request.IS_PEN_SUPPORTED, null).value());
        assertEquals("notSupported", KernelTestSupport.call("sensor", IPC.request.IS_PEN_EXISTS, null).reason());
    }

    @Test
    public void aPenCheckThatHearsNoPenBroadcastEnds() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("lge");
        PackageInfo pen = new PackageInfo();
        pen.packageName = "com.lge.penprime";
        pen.applicationInfo = new ApplicationInfo();
        pen.applicationInfo.packageName = pen.packageName;
        shadowOf(context.getPackageManager()).installPackage(pen);
        KernelTestSupport.startKernel();

        KernelTestSupport.Call[] call = new KernelTestSupport.Call[1];
        Thread caller = new Thread(() -> call[0] = KernelTestSupport.call("sensor", IPC.request.IS_PEN_EXISTS, null));
        caller.setDaemon(true);
        caller.start();
        caller.join(10000);
        assertFalse(caller.isAlive());
        assertEquals("sensorIsNotResponding", call[0].reason());
        assertTrue(shadowOf(context).getReceiversForIntent(new Intent("com.lge.android.intent.action.ACCESSORY_PEN_EVENT")).isEmpty());
    }
}
