package com.lannotia.sanskripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.lannotia.aplistener.ApListener;
import com.lannotia.core.interfaces.IApListenerBinder;
import com.lannotia.enrollment.AnchorFixture;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Jobs: the events family (sanskripts.sandy.events), which the script service runs on boot and when
 * the home screen connects: reconnecting the remote-support companion (ApListener, bound by the
 * Connector) or, on a device it never joined, enrolling with the anchor the managed deployment URL
 * names; joining the session the anchor hands out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.lannotia.smartcare.PageWebView.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EventScriptsTest {

    private static final String EVENTS = "com.lannotia.sanskripts.sandy.events.";
    private static final String ENROLLMENT = "com.lannotia.sanskripts.sandy.enrollment.";

    private AnchorFixture anchor;
    private final SandyScripts scripts = new SandyScripts();

    @Before
    public void setUp() throws Exception {
        anchor = new AnchorFixture();
        scripts.start();
    }

    @After
    public void tearDown() throws Exception {
        scripts.stop();
        anchor.close();
    }

    @Test
    public void bootEnrollsAFreshDeviceAndTheUiJoinsTheSession() throws Exception {
        assertEquals(EnrollmentStatus.State.NotEnrolled, anchor.enrollment().getEnrollStatus().state);

        // the companion has no session to rejoin: the device enrolls
        assertEquals(200, scripts.run(EVENTS + "BootEvent", "{}").getInt("status"));
        assertEquals(EnrollmentStatus.State.Enrolled, anchor.enrollment().getEnrollStatus().state);
        assertTrue(anchor.server.isEnrolled(anchor.enrollment().getDeviceUUID().value));
        assertFalse(companion().isConnected());

        assertEquals(200, scripts.run(EVENTS + "UiConnectEvent", "{\"sessionWait\":10,\"maxAttempts\":3}").getInt("status"));
        assertTrue(companion().isConnected());

        // on the next boot the companion rejoins, and the device keeps its enrollment
        String uuid = anchor.enrollment().getDeviceUUID().value;
        assertEquals(200, scripts.run(EVENTS + "BootEvent", "{}").getInt("status"));
        assertTrue(companion().isConnected());
        assertEquals(uuid, anchor.enrollment().getDeviceUUID().value);
    }

    @Test
    public void bootEnrollsWhenTheCompanionCannotBeBound() throws Exception {
        shadowOf(scripts.dh.app).declareComponentUnbindable(new ComponentName(scripts.dh.app, ApListener.class));

        assertEquals(200, scripts.run(EVENTS + "BootEvent", "{}").getInt("status"));
        assertEquals(EnrollmentStatus.State.Enrolled, anchor.enrollment().getEnrollStatus().state);
    }

    /** A connect message joins through the Connector only a session the anchor issued. */
    @Test
    public void connectMessageJoinsOnlyASessionTheAnchorIssued() throws Exception {
        scripts.out(ENROLLMENT + "AutoEnrollment", "{\"emailId\":\"bob@example.com\",\"autoConnect\":\"False\"}");
        String connect = "{\"message\":\"%s\",\"msgType\":\"CONNECT\"}";

        assertEquals(200, scripts.run(ENROLLMENT + "MessageEnrollment", String.format(connect, anchor.server.url() + "/session/0042")).getInt("status"));
        assertFalse(companion().isConnected());
        // a boot rejoins the last handle: still not one the anchor issued
        scripts.run(EVENTS + "BootEvent", "{}");
        assertFalse(companion().isConnected());

        String issued = anchor.enrollment().getSessionHandle().value;
        assertEquals(200, scripts.run(ENROLLMENT + "MessageEnrollment", String.format(connect, issued)).getInt("status"));
        assertTrue(companion().isConnected());
    }

    /** Job: the enrollment family (sanskripts.sandy.enrollment) against the same anchor. */
    @Test
    public void enrollmentJoinsTheSessionAndUpdatesTheBundle() throws Exception {
        JSONObject enrolled = scripts.out(ENROLLMENT + "AutoEnrollment", "{\"emailId\":\"bob@example.com\",\"autoConnect\":\"True\"}");
        assertEquals("Enrolled", enrolled.getJSONObject("enrollmentStatus").getString("state"));
        assertTrue(companion().isConnected());
        assertEquals("Enrolled", scripts.out(ENROLLMENT + "CheckEnrollment", "{}").getJSONObject("enrollmentStatus").getString("state"));
        assertTrue(scripts.out(ENROLLMENT + "GetSessionToken", "{}").getString("token").length() > 0);

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("bundle.prop"));
            out.write("version=1.1.0\n".getBytes(StandardCharsets.UTF_8));
        }
        anchor.server.publishBundle(IEnrollment.BundleType.C_BUNDLE.getValue(), "1.1", zip.toByteArray());
        JSONObject update = scripts.out(ENROLLMENT + "CheckUpdate", "{}").getJSONObject("updateResult").getJSONObject("value");
        assertTrue(update.getBoolean("updateAvailable"));
        assertTrue(scripts.out(ENROLLMENT + "DoUpdate", new JSONObject().put("updateInfo", update).toString())
                .getJSONObject("updated").getBoolean("value"));
        assertEquals("1.1", anchor.enrollment().getBundleVersion(IEnrollment.BundleType.C_BUNDLE));
    }

    private IApListenerBinder companion() {
        return IApListenerBinder.Stub.asInterface(scripts.dh.runningService(ApListener.class).onBind(null));
    }
}
