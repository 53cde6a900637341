package com.dortatix.framework.services.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.dortatix.frameworkhost.FrameworkHostService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pManager.class)
public class WifiDirectAndSmsTest {

    @Test
    public void wifiDirectServiceAndGroup() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        KernelTestSupport.startKernel();
        FrameworkHostService.appActivity = Robolectric.setupActivity(Activity.class);

        // enabled: answered when Wi-Fi Direct reports its state
        KernelTestSupport.Call enabled = KernelTestSupport.call("transfer", IPC.request.IS_WIFI_DIRECT_ENABLED, null);
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        assertEquals(true, enabled.value());

        assertEquals(true, KernelTestSupport.call("transfer", IPC.request.CREATE_WIFI_DIRECT_SERVICE,
                new JSONObject().put("serviceName", "mceTransfer")).value());
        assertNotNull(ShadowP2pManager.localService);
        assertEquals("success", KernelTestSupport.call("transfer", IPC.request.CREATE_WIFI_DIRECT_SERVICE,
                new JSONObject().put("serviceName", "")).value());
        assertEquals(null, ShadowP2pManager.localService);

        assertEquals(true, KernelTestSupport.call("transfer", IPC.request.WIFI_DIRECT_CREATE_DESTROY_GROUP,
                new JSONObject().put("createGroup", true)).value());
        // no group formed: no name, and nothing to remove
        assertEquals("", KernelTestSupport.call("transfer", IPC.request.GET_WIFI_DIRECT_GROUP_NAME, null).value());
        assertEquals(true, KernelTestSupport.call("transfer", IPC.request.WIFI_DIRECT_CREATE_DESTROY_GROUP,
                new JSONObject().put("createGroup", false)).value());

        shadowOf(context).denyPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        assertEquals("missingPermission", KernelTestSupport.call("transfer", IPC.request.WIFI_DIRECT_CREATE_DESTROY_GROUP,
                new JSONObject().put("createGroup", true)).reason());
    }

    @Test
    public void defaultSmsApp() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_SMS);
        KernelTestSupport.startKernel();
        Activity page = Robolectric.setupActivity(Activity.class);
        FrameworkHostService.appActivity = page;

        assertEquals(false, KernelTestSupport.call("transfer", IPC.request.IS_DEFAULT_SMS_APP_ENABLED, null).value());
        assertEquals(true, KernelTestSupport.call("transfer", IPC.request.REQUEST_DEFAULT_SMS_APP, null).value());
        // the role screen answers only a request for a result, made by the page's activity
        ShadowActivity.IntentForResult roleRequest = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(RoleManager.ROLE_SMS, roleRequest.intent.getStringExtra(Intent.EXTRA_ROLE_NAME));
        assertTrue(roleRequest.requestCode >= 0);
        // the user made this app the default SMS app
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        assertEquals(true, KernelTestSupport.call("transfer", IPC.request.IS_DEFAULT_SMS_APP_ENABLED, null).value());
        assertEquals("notSupported", KernelTestSupport.call("transfer", IPC.request.REVERT_DEFAULT_SMS_APP, null).reason());
    }
}
