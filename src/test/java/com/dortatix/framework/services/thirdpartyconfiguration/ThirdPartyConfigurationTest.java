package com.dortatix.framework.services.thirdpartyconfiguration;

import static org.junit.Assert.assertEquals;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyConfigurationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unpublish() {
        System.clearProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY);
    }

    @Test
    public void storesNeedTheRemoteConfigServerAndTheFeatureFlagIsOn() throws Exception {
        KernelTestSupport.startKernel();

        // nothing is published to the Remote Config stand-in
        assertEquals(ThirdPartyConfiguration.ERROR_FETCHING_THIRD_PARTY_CONFIGURATION,
                KernelTestSupport.call("thirdPartyConfiguration", IPC.protocol.request.GET_STORES, null).reason());
        assertEquals(Boolean.TRUE,
                KernelTestSupport.call("thirdPartyConfiguration", IPC.protocol.request.FEATURE_ENABLED, null).value());
    }

    @Test
    public void storesAreTheContextAndStoreOfThePublishedTemplate() throws Exception {
        File template = folder.newFile("template.json");
        Files.write(template.toPath(), ("{\"retail\":{\"context\":\"shop\",\"store\":{\"id\":\"s-1\"},\"note\":\"x\"},"
                + "\"support\":{\"context\":\"help\",\"store\":{\"id\":\"s-2\"}}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, template.getPath());
        KernelTestSupport.startKernel();

        JSONObject stores = (JSONObject) KernelTestSupport.call("thirdPartyConfiguration", IPC.protocol.request.GET_STORES, null).value();
        assertEquals(2, stores.length());
        assertEquals("{\"context\":\"shop\",\"store\":{\"id\":\"s-1\"}}", stores.getJSONObject("retail").toString());
        assertEquals("{\"context\":\"help\",\"store\":{\"id\":\"s-2\"}}", stores.getJSONObject("support").toString());
    }
}
