package com.dortatix.framework.services.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.dortatix.framework.services.transfer.filetype.WallpaperItem;
import com.dortatix.framework.services.transfer.handlers.TransferHandlerUtils;
import com.dortatix.framework.services.transfer.handlers.WallpaperHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TransferLinkTest {

    private static JSONObject item(int type, String uuid, JSONObject details) throws Exception {
        return new JSONObject().put("type", type).put("uuid", uuid).put("status", 0).put("details", details);
    }

    /** The events of a request whose "name" is name. */
    private static List<JSONObject> named(KernelTestSupport.Call call, String name) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (call.events) {
            for (Object event : call.events) {
                if (name.equals(((JSONObject) event).optString("name"))) {
                    found.add((JSONObject) event);
                }
            }
        }
        return found;
    }

    /**
     * The device's contacts store: the sending end reads Ann's phone number from it, the receiving
     * end's rows are kept.
     */
    public static class ContactsStore extends ContentProvider {
        final List<String> rows = new CopyOnWriteArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(uri + " " + values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                return null;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{"data1", "data2"});
            phones.addRow(new Object[]{"5551234", 2});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sendsFilesAndBatchesBetweenTwoEndsOverCurve() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // the receiving end may write contacts, calls, calendar, all files, and holds the SMS role
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.WRITE_CALENDAR);
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.addExternalDir("emulated");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        // this device's Wi-Fi address is the loopback, so both ends meet on 127.0.0.1
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.1")));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        ContactsStore contacts = Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
        // the receiving device's one calendar that takes events is calendar 3
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Arrays.asList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{"3"}});
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        byte[] bytes = new byte[150000];
        new Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        KernelTestSupport.startKernel();

        KernelTestSupport.Call server = KernelTestSupport.call("transfer", IPC.request.OPEN_TRANSFER_LINK_SERVER,
                new JSONObject().put("preferredConnectionTypes", new JSONArray("[0]")));
        assertEquals("ready", ((JSONObject) server.events(1).get(0)).getString("name"));
        JSONObject link = (JSONObject) KernelTestSupport.call("transfer", IPC.request.GET_LINK_DETAILS, null).value();
        assertEquals("127.0.0.1", link.getJSONObject("details").getString("address"));
        assertEquals(40, link.getJSONObject("details").getString("serverPublicKey").length());

        KernelTestSupport.Call client = KernelTestSupport.call("transfer", IPC.request.LINK_DEVICE,
                new JSONObject().put("linkDetails", link));
        assertEquals("ready", ((JSONObject) client.events(1).get(0)).getString("name"));
        String pingId = "11111111-2222-3333-4444-555555555555";
        client.promise.sendNotification(new JSONObject().put("name", "ping").put("notification", pingId));
        KernelTestSupport.waitFor(() -> named(client, "pong").size() == 1);
        assertEquals(pingId, named(client, "pong").get(0).getString("data"));

        // a text longer than one chunk, of characters that take several bytes each
        String smsBody = "see you " + "\u20ac".repeat(30000);
        JSONArray items = new JSONArray()
                .put(item(2, "00000000-0000-0000-0000-00000000000a", new JSONObject().put("id", "1").put("name", "photo.jpg")
                        .put("path", photo.getPath()).put("size", bytes.length)))
                .put(item(0, "00000000-0000-0000-0000-00000000000b", new JSONObject().put("id", "4").put("name", "Ann")))
                .put(item(5, "00000000-0000-0000-0000-00000000000c", new JSONObject().put("number", "5559876").put("duration", "60")
                        .put("date", 1700000000000L).put("type", 2)))
                .put(item(6, "00000000-0000-0000-0000-00000000000d", new JSONObject().put("title", "Dentist").put("dateStart", 1700000000000L)))
                .put(item(1, "00000000-0000-0000-0000-00000000000e", new JSONObject().put("address", "5551234").put("body", smsBody)
                        .put("date", "1700000000000").put("messageType", 1)));
        client.promise.sendNotification(new JSONObject().put("name", "transfer").put("notification", items));

        // each item's outcome comes to both ends: itemsArrived at the receiver, transferResult at the sender
        KernelTestSupport.waitFor(() -> named(server, "itemsArrived").size() == 5 && named(client, "transferResult").size() == 5);
        for (JSONObject result : named(client, "transferResult")) {
            assertEquals(TransferableContentItemStatus.Ok.ordinal(),
                    result.getJSONObject("data").getJSONArray("results").getJSONObject(0).getInt("transferStatus"));
        }
        for (JSONObject arrived : named(server, "itemsArrived")) {
            assertEquals(TransferableContentItemStatus.Ok.ordinal(),
                    arrived.getJSONObject("data").getJSONArray("results").getJSONObject(0).getInt("status"));
        }
        assertTrue(named(server, "inFileProgress").size() >= 1);
        assertTrue(named(client, "inFileProgress").size() >= 1);
        // the file is written whole, and the batches go to their providers
        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
        KernelTestSupport.waitFor(() -> contacts.rows.toString().contains("5551234"));
        assertTrue(contacts.rows.toString().contains("Ann"));
        List<String> written = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
            written.add(insert.getUri() + " " + Arrays.toString(insert.getBulkContentValues()));
        }
        assertTrue(written.toString(), written.toString().contains(CallLog.Calls.CONTENT_URI + " [") && written.toString().contains("5559876"));
        assertTrue(written.toString(), written.toString().contains(CalendarContract.Events.CONTENT_URI + " [") && written.toString().contains("Dentist")
                && written.toString().contains("calendar_id=3"));
        assertTrue(written.toString(), written.toString().contains(Telephony.Sms.CONTENT_URI + " [") && written.toString().contains(smsBody));

        // no more items: the receiver refreshes the gallery; the client then closes the receiver
        client.promise.sendNotification(new JSONObject().put("name", "noMoreItems"));
        KernelTestSupport.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(Environment.getExternalStorageDirectory().getPath()));
        client.promise.sendNotification(new JSONObject().put("name", "close"));
        server.promise.sendNotification(new JSONObject().put("name", "close"));
        server.value();
    }

    @Test
    public void aHandlerForTheListedWallpaperReadsTheWallpaper() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Bitmap wallpaper = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        WallpaperManager.getInstance(context).setBitmap(wallpaper, null, true, WallpaperManager.FLAG_SYSTEM);
        WallpaperHandler handler = new WallpaperHandler(context, new WallpaperItem(wallpaper, false));
        try (FileInputStream in = handler.getReadStream(handler.getFilePath())) {
            assertTrue(in.available() > 0);
        } finally {
            TransferHandlerUtils.deleteFileAndFolder(handler.getFilePath());
        }
    }
}
