/*
 * Writes call-log entries received as JSON into the device's call log provider. A batch handler
 * parses its string through JSONArrayHandler.writeContentItem and adds each item's uuid to the
 * caller's list. It then checks the call-log write permission and bulk-inserts every entry it
 * could build. A handler built from one JSON item inserts that single entry from its fields.
 * createSingleCallLog turns the values into a row, using the CallLogType picked from the received
 * one-based type number. Socket and file hooks return null or false, and getFilePath and
 * getItemJsonObject throw.
 */
package com.dortatix.framework.services.transfer.handlers;

import logging.LogFormatter;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.util.Log;

import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.TransferableContentItemStatus;
import com.dortatix.framework.services.transfer.filetype.CallLogItem;
import com.dortatix.framework.services.transfer.filetype.CallLogItem.CallLogType;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import transport.SocketChannel;

public class CallLogHandler extends JSONArrayHandler {

    /**
     * Entry fields for the single-item path; only the JSONObject constructor fills them.
     */
    private long date;
    private String duration;
    private CallLogType type;
    private String cachedName;
    private int numberPresentation;
    private int cachedNumberType;
    private String cachedNumberLabel;

    public CallLogHandler(CallLogItem item) {
        super(null);
    }

    public CallLogHandler(String batch) {
        super(batch);
    }

    /**
     * Unlike the batch path, every key here is read with a get method, so a missing key throws
     * JSONException and no handler is built. The type number is one-based: 1 selects the first
     * CallLogType. A 0, or a number past the last constant, throws ArrayIndexOutOfBoundsException.
     */
    public CallLogHandler(JSONObject jsonObject) throws JSONException {
        super(null);
        JSONObject itemJsonObject = jsonObject.getJSONObject("details");
        this.date = itemJsonObject.getLong("date");
        this.duration = itemJsonObject.getString("duration");
        this.type = CallLogType.values()[itemJsonObject.getInt("type") - 1];
        this.cachedName = itemJsonObject.getString("cachedName");
        this.numberPresentation = itemJsonObject.getInt("numberPresentation");
        this.cachedNumberType = itemJsonObject.getInt("cachedNumberType");
        this.cachedNumberLabel = itemJsonObject.getString("cachedNumberLabel");
        this.setId(itemJsonObject.getString("id"));
        // The number is kept as the handler's name and is later written as the entry's phone
        // number.
        this.setName(itemJsonObject.getString("number"));
    }

    private ContentValues createSingleCallLog(String phoneNumber, long date, String duration,
                                              CallLogType type, String cachedName,
                                              int numberPresentation, int cachedNumberType,
                                              String cachedNumberLabel) {
        ContentValues callLogValues = new ContentValues();
        callLogValues.put(CallLog.Calls.NUMBER, phoneNumber);
        callLogValues.put(CallLog.Calls.DATE, date);
        callLogValues.put(CallLog.Calls.DURATION, duration);
        // The row stores the constant's value field, not the one-based position that picked the
        // constant.
        callLogValues.put(CallLog.Calls.TYPE, type.value); // type can be incoming, outgoing or missed etc..
        callLogValues.put(CallLog.Calls.CACHED_NAME, cachedName);
        callLogValues.put(CallLog.Calls.NUMBER_PRESENTATION, numberPresentation);
        callLogValues.put(CallLog.Calls.CACHED_NUMBER_LABEL, cachedNumberLabel);
        callLogValues.put(CallLog.Calls.CACHED_NUMBER_TYPE, cachedNumberType);
        return callLogValues;
    }

    @Override
    public TransferableContentItemStatus writeContentItem(Context context, ArrayList<String> uuids) {
        try {
            TransferableContentItemStatus parseStatus = super.writeContentItem(context);
            if (parseStatus != TransferableContentItemStatus.Ok) {
                return parseStatus;
            }

            // Uuids go into the caller's list before the permission check, so they are reported
            // even when MissingPermission is returned.
            JSONArrayHandler.getUUIDsFromArray(batch, uuids);

            // stop early if permission not granted
            if (!hasWritePermission(context)) {
                Log.w("mce", LogFormatter.format("[CallLogHandler] (writeContentItem) cannot write CallLogs due to lack of permission"));
                return TransferableContentItemStatus.MissingPermission;
            }

            if (isHandlingArray) {
                ArrayList<ContentValues> callLogEntries = new ArrayList<>();

                // Each item has its own try: a bad item is logged and skipped, and the remaining
                // items are still inserted.
                for (int i = 0; batch != null && i < batch.length(); i++) {
                    try {
                        JSONObject itemJsonObject = batch.getJSONObject(i).getJSONObject("details");
                        // optString, optLong and optInt without a default give an empty string or
                        // 0 for a missing key. Only type has its own default of 1, so an item
                        // without a type maps to the first CallLogType.
                        String contactHandlerId = itemJsonObject.optString("number");
                        String duration = itemJsonObject.optString("duration");
                        long date = itemJsonObject.optLong("date");
                        int callType = itemJsonObject.optInt("type", 1);
                        String cachedName = itemJsonObject.optString("cachedName");
                        int numberPresentation = itemJsonObject.optInt("numberPresentation");
                        int cachedNumberType = itemJsonObject.optInt("cachedNumberType");
                        String cachedNumberLabel = itemJsonObject.optString("cachedNumberLabel");

                        // For example, type 2 becomes values()[1]. Type 0 throws, and the catch
                        // below skips the item.
                        CallLogType type = CallLogType.values()[callType - 1];

                        callLogEntries.add(createSingleCallLog(contactHandlerId, date, duration, type, cachedName,
                                numberPresentation, cachedNumberType, cachedNumberLabel));
                    } catch (Exception ex) {
                        Log.e("mce", LogFormatter.format("[CallLogHandler] (writeContentItem) failed to write 1 CallLog from batch: " + ex));
                    }
                }

                int numInserted = context.getContentResolver().bulkInsert(CallLog.Calls.CONTENT_URI,
                        callLogEntries.toArray(new ContentValues[0]));

                // The count is compared with the entries built, not with the batch length, so
                // skipped items do not by themselves make the result GeneralError. For example,
                // five items with one bad type give four entries, and four inserted rows return
                // Ok.
                return numInserted == callLogEntries.size() ? TransferableContentItemStatus.Ok : TransferableContentItemStatus.GeneralError;
            } else {
                // Single-item path: it writes the one entry read by the JSONObject constructor.
                // Any exception is caught below and reported as GeneralError.
                ContentValues values = createSingleCallLog(this.getName(), this.date, this.duration, this.type,
                        this.cachedName, this.numberPresentation, this.cachedNumberType, this.cachedNumberLabel);
                context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
            }

        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CallLogHandler] (writeContentItem) failed to write CallLog: " + e));
            return TransferableContentItemStatus.GeneralError;
        }

        return TransferableContentItemStatus.Ok;
    }

    @Override
    public TransferableContentItemStatus writeChunksFromSocket(Context context, byte[] buffer) {
        return null;
    }

    @Override
    public FileInputStream getReadStream(String uuid) {
        return null;
    }

    @Override
    public boolean shouldReadFromSocket() {
        return false;
    }

    @Override
    public boolean shouldWriteToSocket() {
        return false;
    }

    @Override
    public String getFilePath() throws Exception {
        throw new Exception(this.getClass().getSimpleName() + " should not use getFilePath method");
    }

    @Override
    public TransferableContentItemStatus writeStreamToSocket(FileInputStream fileStream, long length, int numChunks, String fileToRead, SocketChannel socketChannel, EventCallback callback) {
        return null;
    }

    @Override
    public boolean prepareFileOutputStream(String folderPath) {
        return false;
    }

    @Override
    public TransferableContentItemStatus closeOutputStream(Context context, long position, String path) {
        return null;
    }

    @Override
    public Transfer.SupportedTypes getHandlerContentType() {
        return Transfer.SupportedTypes.CallLog;
    }

    @Override
    public int getNumberOfChunks() {
        return 1;
    }

    @Override
    public JSONObject getItemJsonObject() throws Exception {
        throw new Exception(this.getClass().getSimpleName() + " should not use getItemJsonObject method");
    }

    @Override
    public boolean hasWritePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always true: call-log items can be handed over together as one batch string for the String
     * constructor.
     */
    public static boolean canTransferBatches() {
        return true;
    }
}
