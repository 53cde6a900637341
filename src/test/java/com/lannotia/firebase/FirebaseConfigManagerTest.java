package com.lannotia.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FirebaseConfigManagerTest {

    @Test
    public void withoutPlayServicesTheFetchCompletesAndTheDefaultsHold() {
        FirebaseConfigManager manager = new FirebaseConfigManager();
        final AtomicInteger completed = new AtomicInteger();
        manager.fetchRemoteConfig(RuntimeEnvironment.getApplication(), completed::incrementAndGet);

        assertEquals(1, completed.get());
        assertTrue(manager.isAppUsageAlertEnabled());
        assertTrue(manager.isWifiAlertEnabled());
        assertTrue(manager.shouldDisableBackgroundFetch());
        assertNull(manager.getJsonConfig("ratings_config", Object.class));
    }
}
