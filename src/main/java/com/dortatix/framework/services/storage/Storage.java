package com.dortatix.framework.services.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.dortatix.framework.services.Service;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;
import promise.Promise;

/**
 * The storage service: queries of the device's content for the other services (transfer lists
 * and counts files through it) and the free-space check. It has no requests of its own.
 */
public class Storage extends Service {

    @Override
    public void setServiceName() {
        mServiceName = "storage";
    }

    @Override
    public void setServiceMethodsMap() {
    }

    @Override
    public Promise internalServiceInitialize() {
        FilesLister.getInstance().setContext(mContext);
        return Promise.resolved(true);
    }

    /**
     * Queries uri. For a media uri (media set) the rows are kept to one storage by their "_data"
     * path: internal keeps the files under the primary shared storage, otherwise those outside it
     * (removable cards). selectionArgs are the values of the selection's placeholders. Returns null
     * when the query fails.
     */
    public Cursor queryFilesFromDevice(Context context, Uri uri, String[] projection, String selection,
                                       String sortOrder, boolean internal, boolean media, String... selectionArgs) {
        String where = selection;
        String[] args = selectionArgs.length > 0 ? selectionArgs : null;
        if (media) {
            String storageClause = "_data " + (internal ? "LIKE ?" : "NOT LIKE ?");
            args = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            args[selectionArgs.length] = Environment.getExternalStorageDirectory().getAbsolutePath() + "/%";
            where = selection == null ? storageClause : "(" + selection + ") AND " + storageClause;
        }
        try {
            return context.getContentResolver().query(uri, projection, where, args, sortOrder);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[Storage] (queryFilesFromDevice) Exception: " + e));
            return null;
        }
    }

    /**
     * A selection of the files whose name ends with one of the extensions: "_data LIKE ? OR ...",
     * its values given by selectionArgsForExtension.
     */
    public String buildSelectionForExtension(List<String> extensions) {
        StringBuilder selection = new StringBuilder();
        for (String extension : extensions) {
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append("_data LIKE ?");
        }
        return selection.toString();
    }

    /** The values of buildSelectionForExtension's placeholders: "%.pdf", ... */
    public String[] selectionArgsForExtension(List<String> extensions) {
        String[] args = new String[extensions.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = "%." + extensions.get(i);
        }
        return args;
    }

    /**
     * {"quantity": rows, "size": sum of their "_size"} of the cursor, which is closed; a null
     * cursor counts as empty.
     */
    public static JSONObject countFilesAndSumSize(Cursor cursor) {
        long quantity = 0;
        long size = 0;
        if (cursor != null) {
            try {
                int sizeColumn = cursor.getColumnIndex("_size");
                while (cursor.moveToNext()) {
                    quantity++;
                    if (sizeColumn > -1) {
                        size += cursor.getLong(sizeColumn);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("quantity", quantity);
            result.put("size", size);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[Storage] (countFilesAndSumSize) Exception: " + e));
        }
        return result;
    }

    /**
     * Whether bytesToStore more bytes no longer fit on the shared storage. The answer is sent as
     * an event and resolves the promise.
     */
    public Promise isStorageFull(Context context, int bytesToStore) {
        Promise promise = new Promise();
        boolean full;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            full = stat.getAvailableBytes() < bytesToStore;
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[Storage] (isStorageFull) Exception: " + e));
            full = false;
        }
        promise.emit(full);
        promise.resolve(full);
        return promise;
    }
}
