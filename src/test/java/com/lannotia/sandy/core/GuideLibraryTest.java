package com.lannotia.sandy.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lannotia.smartcare.sandra.SandyResponse;
import com.lannotia.tutorials.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The guides kept on the device: offline guides listed and deleted (GetLocalTutorialList,
 * DeleteTutorial), and the guide cache seeded from the downloaded bundle when the script runtime
 * starts, then read by GetGuidesList / GetAllGuides.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideLibraryTest {

    private static final String SCRIPTS = "com.lannotia.sanskripts.sandy.tutorial.";
    private static final String GUIDES = "com.lannotia.att.devicehelp.skripts.guides.";

    private GenieLink link;

    @Before
    public void setUp() throws Exception {
        link = new GenieLink();
    }

    @After
    public void tearDown() {
        link.close();
    }

    @Test
    public void listsAndDeletesOfflineGuides() throws Exception {
        File guide = Constants.getNewTutorialFile(link.app, "guide-wifi");
        guide.getParentFile().mkdirs();
        write(guide, GenieLink.resource("/guides/wifi.astor").getBytes(StandardCharsets.UTF_8));

        JSONArray list = new JSONObject(link.finish(link.script(SCRIPTS + "GetLocalTutorialList", "{}")).output).getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals("guide-wifi", list.getJSONObject(0).getString("key"));
        assertEquals("Open Wi-Fi settings", list.getJSONObject(0).getString("value"));

        assertEquals(200, link.finish(link.script(SCRIPTS + "DeleteTutorial", "{\"tutorialUuid\":\"guide-wifi\"}")).status);
        assertFalse(guide.exists());
        assertEquals(420, link.finish(link.script(SCRIPTS + "DeleteTutorial", "{\"tutorialUuid\":\"guide-wifi\"}")).status);
        list = new JSONObject(link.finish(link.script(SCRIPTS + "GetLocalTutorialList", "{}")).output).getJSONArray("list");
        assertEquals(0, list.length());
    }

    @Test
    public void seedsGuideCacheFromBundleAndListsItsGuides() throws Exception {
        // the downloaded bundle, and the setting that names it as the guides' source
        File bundle = new File(link.app.getFilesDir(), "dbundle");
        bundle.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(bundle, "astors_os_9.zip")))) {
            zip.putNextEntry(new ZipEntry("guide-wifi.astor"));
            zip.write(GenieLink.resource("/guides/wifi.astor").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        write(new File(bundle, "guides_mapping_os_9.json"), ("{\"version\":\"1\",\"guideMaps\":{\"wifi\":"
                + "[{\"guideId\":\"guide-wifi\",\"title\":\"Open Wi-Fi settings\"}]}}").getBytes(StandardCharsets.UTF_8));
        write(new File(bundle, "guide_config.json"), "{\"autoExpandForFirstStep\":true}".getBytes(StandardCharsets.UTF_8));
        link.app.getSharedPreferences("SCUEPrefs", Context.MODE_PRIVATE).edit()
                .putString("dbundle.source.key", "file://" + bundle.getAbsolutePath()).commit();

        SandyResponse listed = link.finish(link.script(GUIDES + "GetGuidesList", "{\"mappingid\":\"wifi\"}"));

        assertTrue(Constants.getCachedTutorialFile(link.app, "guide-wifi").isFile());
        assertTrue(new File(Constants.getTutorialsCachePath(link.app), "guide_config.json").isFile());
        JSONArray guides = new JSONObject(listed.output).getJSONArray("guidesList");
        assertEquals(1, guides.length());
        assertEquals("guide-wifi", guides.getJSONObject(0).getString("guideId"));
        assertEquals("Open Wi-Fi settings", guides.getJSONObject(0).getString("title"));
        JSONObject all = new JSONObject(link.finish(link.script(GUIDES + "GetAllGuides", "{}")).output).getJSONObject("guidesMap");
        assertEquals("guide-wifi", all.getJSONArray("wifi").getJSONObject(0).getString("guideId"));
    }

    private static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
