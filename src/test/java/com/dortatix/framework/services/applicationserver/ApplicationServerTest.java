package com.dortatix.framework.services.applicationserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dortatix.framework.kernel.KernelTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationServerTest {

    @Test
    public void givesTheBasePathAndFindsMceResourcesInInstalledPackages() throws Exception {
        File[] app = new File[1];
        KernelTestSupport.startKernel(context -> {
            app[0] = new File(context.getFilesDir(), "applications/shop");
            new File(app[0], "img").mkdirs();
            Files.write(new File(app[0], "package.json").toPath(),
                    "{\"name\":\"shop\",\"version\":\"1.0.0\",\"main\":\"index.html\"}".getBytes());
            Files.write(new File(app[0], "mcepackagedesc").toPath(), "{}".getBytes());
            Files.write(new File(app[0], "index.html").toPath(), "<html/>".getBytes());
            Files.write(new File(app[0], "img/logo.png").toPath(), new byte[]{1});
        });

        JSONObject basePath = (JSONObject) KernelTestSupport.call("applicationServer",
                IPC.protocol.request.GET_BASE_PATH, null).value();
        assertEquals("mce://", basePath.getString("basePath"));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ApplicationServer server = new ApplicationServer();
        assertEquals(new File(app[0], "img/logo.png").getCanonicalPath(),
                server.getApplicationResourceByURL(activity, "mce://shop/img/logo.png").getCanonicalPath());
        assertEquals(new File(app[0], "index.html").getCanonicalPath(),
                server.getApplicationResourceByURL(activity, "mce://shop/").getCanonicalPath());
        assertNull(server.getApplicationResourceByURL(activity, "mce://shop/missing.png"));
    }
}
