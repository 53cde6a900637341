package com.dortatix.container;

import com.dortatix.sdk.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the container app under Robolectric and prints what its screen shows (not a test: CI
 * runs only *Test classes). Run it with
 *     mvn -B -q test -Dtest=StartContainerApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class StartContainerApp {

    @Test
    public void start() throws Exception {
        if (!"com.dortatix.container".equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return; // the DH app's test run: this runner starts the container app only
        }
        ContainerApp container = new ContainerApp();
        AppActivity activity = container.start("mce-agent");
        System.out.println("Started " + container.app.getClass().getName() + ", screen "
                + activity.getClass().getName() + ":");
        System.out.print(ContainerApp.screen(activity));
    }
}
