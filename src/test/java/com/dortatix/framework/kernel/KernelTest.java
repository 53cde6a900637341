package com.dortatix.framework.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dortatix.framework.services.logging.Logging;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KernelTest {

    @Test
    public void startsServicesInOrderAndMonitorStreamsChanges() throws Exception {
        KernelTestSupport.startKernel();

        KernelTestSupport.Call monitor = new KernelTestSupport.Call(ServiceManager.getInstance().monitor());
        JSONObject initial = (JSONObject) monitor.events(1).get(0);
        assertEquals("initial", initial.getString("name"));
        Map<?, ?> status = (Map<?, ?>) initial.get("status");
        for (String started : new String[]{"Configuration", "Host", "Logging", "PackageManager", "Diagnostics",
                "Audio", "Connectivity", "Sensor", "Display", "Notification", "ThirdPartyConfiguration"}) {
            assertEquals(started, ServiceManager.ServiceStatus.STARTED, status.get(started));
        }
        assertEquals(ServiceManager.ServiceStatus.STOPPED, status.get("Guidance"));
        assertTrue(ServiceManager.getService("logging") instanceof Logging);

        // a service asked for by name that this build does not hold is reported as it stops
        ServiceManager.getService("camera");
        List<Object> events = monitor.events(2);
        JSONObject change = (JSONObject) events.get(1);
        assertEquals("change", change.getString("name"));
        assertEquals("Camera", change.getString("service"));
        assertEquals(ServiceManager.ServiceStatus.STOPPED, change.get("changedTo"));

        assertEquals("{serviceResponse:\"notSupported\"}",
                KernelTestSupport.call("keystore", 1, null).reason());
    }

    @Test
    public void firstStartCopiesTheConfigurationAssets() throws Exception {
        KernelTestSupport.startKernel();

        Context context = RuntimeEnvironment.getApplication();
        File copied = new File(context.getFilesDir(), "configuration/services_logging.json");
        assertTrue(copied.exists());
        assertEquals("", new JSONObject(new String(Files.readAllBytes(copied.toPath()))).getString("serviceURL"));
        assertTrue(new File(context.getFilesDir(), "boot").exists());
    }
}
