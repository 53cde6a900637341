package com.lannotia.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.strings.ApStrings;
import com.lannotia.core.strings.StringsManager;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

/**
 * Job: the policy (user-interface strings) after enrolling, as the enrollment scripts ask for it
 * with getPolicy(7): the anchor's, else the asset policy.xml.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PolicyTest
{
    private AnchorFixture anchor;
    private IEnrollment enrollment;

    @Before
    public void setUp() throws Exception
    {
        anchor = new AnchorFixture();
        enrollment = anchor.enrollment();
        assertTrue(enrollment.processEnrollMsg(new string(anchor.server.url() + "/" + anchor.server.addPairing())).isEnrolled());
    }

    @After
    public void tearDown() throws Exception
    {
        anchor.close();
    }

    private String stringsDir()
    {
        return new File(anchor.app.getFilesDir(), EnrollmentData.getHomeEnrollment(anchor.app).getFilesDir()).getAbsolutePath();
    }

    private static String policy(String module, int id, String text)
    {
        return "<policies><user-interface-policy locale=\"en-us\"><policy-block module-id=\"" + module + "\">"
                + "<string id=\"" + id + "\">" + text + "</string></policy-block></user-interface-policy></policies>";
    }

    @Test
    public void anchorPoliciesBecomeTheStrings()
    {
        anchor.server.setPolicies(7, policy("0x8000", 1, "Help Desk"), policy("0x8000", 55, "Sure"), policy("0x8001", 50, "Dialling…"));

        enrollment.getPolicy(7);

        assertTrue(StringsManager.loadStrings(stringsDir()));
        assertEquals("Help Desk", ApStrings.PRODUCT_NAME.get());
        assertEquals("Sure", ApStrings.YES.get());
        assertEquals("Dialling…", ApStrings.APPLICATION_STATUS_CONNECTING.get());
    }

    @Test
    public void withoutAnAnchorPolicyTheAssetOneIsSaved()
    {
        enrollment.getPolicy(7);

        assertTrue(StringsManager.loadStrings(stringsDir()));
        assertEquals("Device Help", ApStrings.PRODUCT_NAME.get());
    }
}
