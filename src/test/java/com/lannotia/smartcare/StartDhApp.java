package com.lannotia.smartcare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the DH app under Robolectric and prints what its screen shows (not a test: CI runs only
 * *Test classes). Run it with
 *     mvn -B -q test -Dtest=StartDhApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class StartDhApp {

    private final DhApp dh = new DhApp();

    @Test
    public void start() throws Exception {
        if (!"com.att.dh".equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return; // the container app's test run: this runner starts the DH app only
        }
        dh.start();
        dh.await(() -> false, 1000);
        System.out.println("Started " + dh.app.getClass().getName() + ", screen "
                + dh.controller.get().getClass().getName() + ":");
        System.out.print(dh.screen());
    }

    @After
    public void tearDown() {
        dh.stop();
    }
}
