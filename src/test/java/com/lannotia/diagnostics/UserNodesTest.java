package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.lannotia.diagnostics.modules.data.UserProfile;
import com.lannotia.diagnostics.modules.data.UserType;
import com.lannotia.diagnostics.modules.data.WorkProfileInfoResult;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserNodesTest {

    @Test
    public void usersAndTheCurrentUsersType() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        ComponentName admin = new ComponentName("com.example.mdm", "com.example.mdm.Admin");
        DevicePolicyManager dpm = link.app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);

        // an owner whose device an admin app owns
        assertEquals(UserType.ManagedOwner.ordinal(), get(link, "/users/current/type", new UINT_8()).getData().intValue());
        // no work profile can be made on a device an admin owns
        assertEquals(WorkProfileInfoResult.NOT_ABLE_CONFIGURE.ordinal(),
                get(link, "/users/workprofile/info", new UINT_8()).getData().intValue());
    }

    @Test
    public void currentUsersInfo() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();

        // a single-user device: the one user's info next to the type
        assertTrue(Arrays.asList(link.call(() -> link.controller.getAttributes("/users/current", DiagnosticsLink.WAIT))).contains("info"));
        assertEquals(0, get(link, "/users/current/info", new UserProfile()).userId);
    }
}
