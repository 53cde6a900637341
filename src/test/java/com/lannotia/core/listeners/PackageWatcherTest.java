package com.lannotia.core.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageWatcherTest {

    /**
     * The receiver the manifest registered for both actions. (Robolectric keeps only the actions
     * of a manifest filter, so a broadcast with package: data would match none: the test hands the
     * broadcasts to it as the system does.)
     */
    private static PackageWatcher registeredWatcher(Application app) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof PackageWatcher
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED)
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                return (PackageWatcher) wrapper.getBroadcastReceiver();
            }
        }
        throw new AssertionError("PackageWatcher is not registered");
    }

    @Test
    public void addedPackagesAreCachedAndWatchersHearAddAndRemove() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        IPackageWatcher watcher = new IPackageWatcher() {
            @Override
            public void packageAdded(int uid, String packageName) {
                heard.add("added " + packageName + " " + uid);
            }

            @Override
            public void packageRemoved(int uid, String packageName) {
                heard.add("removed " + packageName + " " + uid);
            }

            @Override
            public void packageChanged(int uid, String packageName) {
                heard.add("changed " + packageName);
            }
        };
        PackageWatcher receiver = registeredWatcher(app);
        PackageWatcher.registerPackageWatcher(watcher);
        try {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.notes";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = "Notes";
            shadowOf(app.getPackageManager()).installPackage(info);

            receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"))
                    .putExtra(Intent.EXTRA_UID, 10123));
            assertEquals("Notes", PackageWatcher.getAppName("com.example.notes"));
            assertEquals("com.example.notes", PackageWatcher.getPackageName("Notes"));

            receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.notes"))
                    .putExtra(Intent.EXTRA_UID, 10123));
            assertEquals(List.of("added com.example.notes 10123", "removed com.example.notes 10123"), heard);
        } finally {
            PackageWatcher.unregisterPackageWatcher(watcher);
        }
    }
}
