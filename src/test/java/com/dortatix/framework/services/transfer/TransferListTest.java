package com.dortatix.framework.services.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.dortatix.framework.kernel.KernelTestSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferListTest {

    private static RoboCursor cursor(String[] columns, Object[]... rows) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(columns));
        cursor.setResults(rows);
        return cursor;
    }

    /** Contacts, messages and calls, which have no provider here: the resolver answers with these rows. */
    private static void deviceContent(ShadowContentResolver resolver) {
        resolver.setCursor(ContactsContract.RawContacts.CONTENT_URI, cursor(new String[]{"contact_id"},
                new Object[]{"4"}, new Object[]{"4"}, new Object[]{"7"}));
        resolver.setCursor(Uri.parse("content://sms"), cursor(new String[]{"_id", "body", "address", "read", "date", "type", "date_sent"},
                new Object[]{"1", "hello", "5551234", "1", "1700000000000", "1", 1699999990000L}));
        resolver.setCursor(CallLog.Calls.CONTENT_URI, cursor(new String[]{"_id", "number", "duration", "date", "type", "presentation", "name"},
                new Object[]{"51", "5559876", 60, 1700000000000L, "2", 1, "Bob"}));
    }

    /** A file in the media store; returns its id. */
    private static String media(Uri uri, String folder, String name, String mime, long size) {
        ContentValues values = new ContentValues();
        values.put("_display_name", name);
        values.put("relative_path", folder);
        values.put("mime_type", mime);
        values.put("_size", size);
        values.put("title", name.substring(0, name.indexOf('.')));
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values).getLastPathSegment();
    }

    /** The details of the listed item of that name. */
    private static JSONObject named(JSONArray items, String name) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            JSONObject details = items.getJSONObject(i).getJSONObject("details");
            if (name.equals(details.getString("name"))) {
                return details;
            }
        }
        throw new AssertionError(name + " not in " + items);
    }

    @Test
    public void listsEachContentTypeCountsAndSupportedTypes() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_CALL_LOG);
        shadowOf(context).denyPermissions(Manifest.permission.READ_CALENDAR);
        WallpaperManager.getInstance(context).setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null, true, WallpaperManager.FLAG_SYSTEM);
        deviceContent(shadowOf(context.getContentResolver()));
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/", "a.jpg", "image/jpeg", 100);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/", "b.jpg", "image/jpeg", 200);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "m.mp4", "video/mp4", 5000);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "song.mp3", "audio/mpeg", 700);
        String documentId = media(MediaStore.Files.getContentUri("external"), "Documents/", "r.pdf", "application/pdf", 900);
        // all-files access (for documents): the app op is allowed, and the check reads the first external volume
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.addExternalDir("emulated");
        KernelTestSupport.startKernel();

        assertEquals("[0,1,2,3,4,5,6,7,8,10]",
                KernelTestSupport.call("transfer", IPC.request.GET_SUPPORTED_CONTENT_TYPES, null).value().toString());

        KernelTestSupport.Call list = KernelTestSupport.call("transfer", IPC.request.LIST_ITEMS, new JSONObject()
                .put("storageTypes", new JSONArray("[0]")).put("contentTypes", new JSONArray("[0,1,2,3,4,5,6,7,8,9,10]"))
                .put("sendEventForXValues", 100));
        list.value();
        Map<Integer, JSONArray> items = new HashMap<>();
        for (Object event : list.events(1)) {
            assertEquals("contentAvailable", ((JSONObject) event).getString("name"));
            JSONArray batch = ((JSONObject) event).getJSONArray("data");
            for (int i = 0; i < batch.length(); i++) {
                JSONObject item = batch.getJSONObject(i);
                items.computeIfAbsent(item.getInt("type"), t -> new JSONArray()).put(item);
            }
        }
        // raw contacts of one contact give one item
        assertEquals(2, items.get(0).length());
        assertEquals("7", items.get(0).getJSONObject(1).getJSONObject("details").getString("id"));
        JSONObject sms = items.get(1).getJSONObject(0).getJSONObject("details");
        assertEquals("hello", sms.getString("body"));
        assertTrue(sms.getBoolean("isRead"));
        assertEquals(1699999990000L, sms.getLong("dateSent"));
        JSONObject image = named(items.get(2), "b.jpg");
        assertTrue(image.getString("path").startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertEquals(200, image.getLong("size"));
        named(items.get(3), "m.mp4");
        named(items.get(4), "song");
        JSONObject call = items.get(5).getJSONObject(0).getJSONObject("details");
        assertEquals("5559876", call.getString("number"));
        assertEquals(2, call.getInt("type"));
        assertEquals(1, call.getInt("numberPresentation"));
        // no calendar permission: one item with status MissingPermission
        assertEquals(Transfer.ContentStatus.MissingPermission.ordinal(), items.get(6).getJSONObject(0).getInt("status"));
        assertEquals(1, items.get(7).length());
        assertEquals(1, items.get(8).length());
        assertEquals(documentId, named(items.get(8), "r.pdf").getString("id"));
        assertFalse(items.containsKey(9));

        JSONObject counts = (JSONObject) KernelTestSupport.call("transfer", IPC.request.GET_QUANTITY_AND_SIZE, new JSONObject()
                .put("storageTypes", new JSONArray("[0]")).put("contentTypes", new JSONArray("[8,6]"))).value();
        JSONObject internal = counts.getJSONObject("0");
        assertEquals(1, internal.getJSONObject("8").getInt("quantity"));
        assertEquals(900, internal.getJSONObject("8").getLong("size"));
        assertEquals(0, internal.getJSONObject("6").getInt("quantity"));
    }
}
