package com.lannotia.diagnostics;

import static com.lannotia.diagnostics.DeviceNodesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.lannotia.diagnostics.messages.bearer.Execute;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.modules.data.AppInfoData;
import com.lannotia.diagnostics.modules.data.ShortcutInfoData;
import com.lannotia.diagnostics.modules.objects.apps.UninstallerInvoker;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class AppsNodesTest {

    private static final String GAME = "com.example.game";

    private static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static void install(DiagnosticsLink link) {
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.versionName = "2.1";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.uid = 10123;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(link.app.getPackageManager()).installPackage(game);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(GAME, 4321, new String[] {GAME});
        shadowOf(link.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void installedAndRunningApps() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        install(link);

        assertTrue(Arrays.asList(link.call(() -> link.controller.getAttributes("/apps/list", DiagnosticsLink.WAIT))).contains(GAME));
        assertTrue(Arrays.asList(link.call(() -> link.controller.getAttributes("/apps/list/" + GAME, DiagnosticsLink.WAIT)))
                .containsAll(Arrays.asList("info", "storage", "usages", "clearcache", "uninstall")));
        AppInfoData info = get(link, "/apps/list/" + GAME + "/info", new AppInfoData());
        assertEquals("Game", info.label);
        assertEquals("2.1", info.versionName);

        assertEquals(Arrays.asList(GAME), Arrays.asList(link.call(() -> link.controller.getAttributes("/apps/running", DiagnosticsLink.WAIT))));
        assertTrue(Arrays.asList(link.call(() -> link.controller.getAttributes("/apps/running/" + GAME, DiagnosticsLink.WAIT)))
                .containsAll(Arrays.asList("4321", "kill")));
        // the app's process, as a /proc node
        assertEquals(Arrays.asList("info", "kill"), sorted(link.call(() -> link.controller.getAttributes("/apps/running/" + GAME + "/4321", DiagnosticsLink.WAIT))));
        assertEquals(200, (int) link.call(() -> link.controller.exec("/apps/running/" + GAME + "/4321/kill", DiagnosticsLink.WAIT)));
        assertTrue(ShadowProcess.wasKilled(4321));
    }

    @Test
    public void uninstallAsksTheUserThroughUninstallerInvoker() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        install(link);

        // the client's uninstallApp(name): no argument, so the user is asked
        Future<Integer> uninstall = link.begin(() -> link.controller.exec("/apps/list/" + GAME + "/uninstall", 25000));
        UninstallerInvoker invoker = answerUninstall(link, Activity.RESULT_OK);
        assertEquals(200, (int) link.finish(uninstall));
        assertTrue(invoker.isFinishing());
    }

    @Test
    public void aFailedUninstallIsRejected() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        install(link);
        final UINT_8 notSilent = new UINT_8((byte) 0);

        Future<Integer> uninstall = link.begin(() -> link.controller.exec("/apps/list/" + GAME + "/uninstall", notSilent, 25000));
        answerUninstall(link, Activity.RESULT_FIRST_USER);
        assertEquals(420, (int) link.finish(uninstall));
    }

    /**
     * Plays the system's uninstall screen: takes the UninstallerInvoker start, runs it, and answers
     * its uninstall request with the given result.
     */
    private static UninstallerInvoker answerUninstall(DiagnosticsLink link, int result) throws Exception {
        final Intent[] started = new Intent[1];
        link.await(() -> (started[0] = shadowOf(link.app).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        assertEquals(GAME, started[0].getStringExtra("packageName"));
        UninstallerInvoker invoker = Robolectric.buildActivity(UninstallerInvoker.class, started[0]).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(invoker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.intent.getAction());
        assertEquals(Uri.parse("package:" + GAME), request.intent.getData());
        // the user takes a moment to answer
        link.settle();
        shadowOf(invoker).receiveResult(request.intent, result, null);
        return invoker;
    }

    @Test
    public void shortcutSentAsAsciiText() throws Exception {
        final DiagnosticsLink link = new DiagnosticsLink();
        ShortcutInfoData shortcut = new ShortcutInfoData();
        shortcut.action = Settings.ACTION_WIFI_SETTINGS;
        shortcut.category = shortcut.className = shortcut.dataUri = shortcut.datatype = shortcut.packageName = "";
        shortcut.intenttype = 1;
        shortcut.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        // a peer that sends the JSON as ASCII text: one byte a character, the encoding byte 1 (ASCII)
        DataRecord utf8 = new DataRecord(DataRecord.DataEncoding.UTF8, DataRecord.DataCompression.None, DataRecord.DataSerialization.JSON);
        utf8.setData(ShortcutInfoData.class, shortcut);
        byte[] sent = utf8.serialize();
        sent[3] = DataRecord.DataEncoding.ASCII.getValue();
        DataRecord ascii = new DataRecord();
        ascii.deserialize(sent, 0);
        final Execute.ExecRequest request = new Execute.ExecRequest();
        request.setNode("/apps/short-cut");
        request.setRecord(ascii);

        Execute.ExecResponse response = (Execute.ExecResponse) link.call(() -> link.controller.sendWait(request, DiagnosticsLink.WAIT));
        assertEquals(StatusCodes.Completed, response.getStatus());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(link.app).getNextStartedActivity().getAction());
    }
}
