package com.dortatix.framework.services.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dortatix.framework.kernel.KernelTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /** An installed configuration (the boot tag file is there, so the assets are not copied again). */
    private static void configure(Context context, JSONObject logging) throws Exception {
        File configuration = new File(context.getFilesDir(), "configuration");
        configuration.mkdirs();
        Files.write(new File(configuration, "services_logging.json").toPath(), logging.toString().getBytes(StandardCharsets.UTF_8));
        new File(context.getFilesDir(), "boot").createNewFile();
    }

    private static JSONObject event() throws Exception {
        return new JSONObject()
                .put("event_type", "launch")
                .put("event_severity", "info")
                .put("event_id", "e-1")
                .put("event_time", "2026-01-01T00:00:00Z")
                .put("event_info", new JSONObject().put("launch", new JSONObject().put("screen", "home")))
                .put("context", new JSONObject());
    }

    private static long rows(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mce_logging.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "logs");
        } finally {
            db.close();
        }
    }

    @Test
    public void storesEventsEncryptedAndUploadsThemToTheLogServer() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/events", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
            KernelTestSupport.startKernel(context -> configure(context, new JSONObject()
                    .put("serviceURL", url)
                    .put("flushInterval", "60000")
                    .put("batchSize", "10")
                    .put("loggingIndexes", new JSONArray().put(new JSONObject().put("tag", "app").put("depth", new JSONArray().put(0))))));
            Context context = RuntimeEnvironment.getApplication();

            JSONObject written = (JSONObject) KernelTestSupport.call("logging", IPC.protocol.request.WRITE_EVENT,
                    new JSONObject().put("logs", new JSONArray().put(event()))).value();
            assertTrue(written.getBoolean("answer"));

            // while the upload waits for the server's answer, the row is stored, encrypted
            KernelTestSupport.waitFor(() -> !received.isEmpty());
            SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mce_logging.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = db.query("logs", new String[]{"data"}, null, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                String stored = new String(cursor.getBlob(0), StandardCharsets.UTF_8);
                assertFalse(stored.contains("launch"));
            } finally {
                db.close();
            }
            answer.countDown();
            KernelTestSupport.waitFor(() -> rows(context) == 0);

            JSONObject uploaded = new JSONObject(received.get(0)).getJSONObject("event");
            assertEquals("e-1", uploaded.getString("event_id"));
            assertEquals("home", uploaded.getJSONObject("event_info").getJSONObject("launch").getString("screen"));
            JSONArray source = uploaded.getJSONArray("event_source");
            assertEquals("info", source.getString(0));
            assertEquals(context.getPackageName(), source.getString(1));
            assertFalse(uploaded.getString("framework_id").isEmpty());
        } finally {
            answer.countDown();
            server.stop(0);
        }
    }

    @Test
    public void writeFailsWithoutTheLoggingIndexes() throws Exception {
        KernelTestSupport.startKernel(context -> configure(context, new JSONObject().put("serviceURL", "")));

        KernelTestSupport.call("logging", IPC.protocol.request.WRITE_EVENT,
                new JSONObject().put("logs", new JSONArray().put(event()))).reason();
    }
}
