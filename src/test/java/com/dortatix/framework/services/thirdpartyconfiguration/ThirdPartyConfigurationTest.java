package com.dortatix.framework.services.thirdpartyconfiguration;

import static org.junit.Assert.assertEquals;

import com.dortatix.framework.kernel.KernelTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyConfigurationTest {

    @Test
    public void storesNeedTheRemoteConfigServerAndTheFeatureFlagIsOn() throws Exception {
        KernelTestSupport.startKernel();

        // the Remote Config stand-in has no server to fetch from
        assertEquals(ThirdPartyConfiguration.ERROR_FETCHING_THIRD_PARTY_CONFIGURATION,
                KernelTestSupport.call("thirdPartyConfiguration", IPC.protocol.request.GET_STORES, null).reason());
        assertEquals(Boolean.TRUE,
                KernelTestSupport.call("thirdPartyConfiguration", IPC.protocol.request.FEATURE_ENABLED, null).value());
    }
}
