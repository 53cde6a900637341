package com.lannotia.att.devicehelp.skripts;

import static com.lannotia.att.devicehelp.skripts.Skripts.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.enrollment.AnchorFixture;
import com.lannotia.smartcare.DhApp;
import com.lannotia.smartcare.PageWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Job: the enrollment, analytics, permission, ratings and misc families run by name: enrolling
 * with the stand-in anchor, the terms and coach-mark flags kept in analytics events, page
 * tracking (the Adobe SDK, which sends nothing without its configuration), the app's permissions,
 * the store and e-mail screens, the app's version and build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class AppServicesFamiliesTest {

    private final DhApp dh = new DhApp();
    private AnchorFixture anchor;

    @After
    public void tearDown() throws Exception {
        dh.stop();
        anchor.close();
    }

    @Test
    public void enrollmentAnalyticsPermissionsRatingsAndMisc() throws Exception {
        anchor = new AnchorFixture();
        dh.start();

        assertEquals("NotEnrolled", run(dh, "enrollment.CheckEnrollment", "{}", 200).getJSONObject("enrollmentStatus").getString("state"));
        JSONObject enrolled = run(dh, "enrollment.AutoEnrollment", "{\"autoConnect\":\"False\"}", 200).getJSONObject("enrollmentStatus");
        assertEquals("Enrolled", enrolled.getString("state"));
        assertEquals(anchor.server.url(), run(dh, "enrollment.GetAnchorUrl", "{}", 200).getString("anchorUrl"));

        // terms and conditions: shown until this version is accepted
        assertTrue(run(dh, "analytics.ShowTermsConditions", "{\"version\":\"3\"}", 200).getBoolean("enable"));
        run(dh, "analytics.UpdateTermsConditions", "{\"version\":\"3\",\"accepted\":true}", 200);
        assertFalse(run(dh, "analytics.ShowTermsConditions", "{\"version\":\"3\"}", 200).getBoolean("enable"));
        assertTrue(AppUtils.getInstance(dh.app).getTnCAccepted());
        assertTrue(run(dh, "analytics.isCoachPresented", "{}", 200).getBoolean("showCoach"));
        run(dh, "analytics.UpdateCoachPresented", "{\"isPresented\":true}", 200);
        assertFalse(run(dh, "analytics.isCoachPresented", "{}", 200).getBoolean("showCoach"));
        // tracked with the Adobe SDK; the answer is its Ok code
        run(dh, "analytics.TrackPageVisit", "{\"page_name\":\"home\",\"pageValues\":[{\"key\":\"pageName\",\"value\":\"home\"}]}", 1);

        assertTrue(run(dh, "permission.GetPermissionState", "{\"permissionId\":1}", 200).getJSONObject("permissionResult").getBoolean("value"));

        run(dh, "ratings.LaunchPlaystoreRatings", "{}", 200);
        Intent store = shadowOf(dh.app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().endsWith("id=" + dh.app.getPackageName()));

        assertEquals("4.0.0.102", run(dh, "misc.GetAppAndBundleVersion", "{}", 200).getJSONObject("appAndBundleVersion").getString("appVersion"));
        assertFalse(run(dh, "misc.IsTabletDevice", "{}", 200).getJSONObject("tabletDevice").getBoolean("value"));
    }

    @Test
    public void storeRatingsWithoutAStoreAppAnswers420() throws Exception {
        anchor = new AnchorFixture();
        dh.start();
        // the device has no store app: starting its intent fails as Android fails it
        shadowOf(dh.app).checkActivities(true);

        run(dh, "ratings.LaunchPlaystoreRatings", "{}", 420);
    }

    @Test
    public void permissionDeniedForGoodIsNotReportedAsGranted() throws Exception {
        anchor = new AnchorFixture();
        Activity home = dh.start();
        shadowOf(dh.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        // the user denies the first prompt; the system then offers a rationale
        answerPrompt(home, null, true);
        assertFalse(run(dh, "permission.EnablePermission", "{\"permissionId\":1}", 200).getJSONObject("permissionResult").getBoolean("value"));

        // asked again, the user denies it for good: no rationale any more
        answerPrompt(home, shadowOf(home).getLastRequestedPermission(), false);
        assertFalse(run(dh, "permission.EnablePermission", "{\"permissionId\":1}", 200).getJSONObject("permissionResult").getBoolean("value"));
    }

    /**
     * The user denies the next permission prompt the screen shows after the given one: the system
     * hands the prompt's result to the activity on the main thread.
     */
    private static void answerPrompt(Activity home, ShadowActivity.PermissionsRequest shown, boolean rationale) {
        new Thread(() -> {
            ShadowActivity.PermissionsRequest request;
            while ((request = shadowOf(home).getLastRequestedPermission()) == shown
                    || shadowOf(home).peekNextStartedActivityForResult() == null) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
            ShadowActivity.PermissionsRequest asked = request;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (String permission : asked.requestedPermissions) {
                    shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
                }
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                Intent answer = new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
            });
        }).start();
    }
}
