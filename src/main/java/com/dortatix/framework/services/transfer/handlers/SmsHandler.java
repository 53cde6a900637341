/*
 * Restores text messages into the system SMS provider instead of a file. A handler is either one
 * message, built by the JSON constructor with isHandlingArray set to false, or a batch held by
 * JSONArrayHandler, and writeContentItem picks its path from that flag. Each message is turned
 * into ContentValues by createSingleSms and inserted through the ContentResolver, which only goes
 * ahead when this app is the default SMS app. The socket, stream and file methods from
 * TransferHandler answer with NotSupported, null, false or an exception, so the item never travels
 * as file chunks.
 */
package com.dortatix.framework.services.transfer.handlers;

import logging.LogFormatter;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.TransferableContentItemStatus;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import transport.SocketChannel;

public class SmsHandler extends JSONArrayHandler {
    private String body;
    private String date;
    private boolean isRead;
    private int messageType;
    private long dateSent;
    private String subject;
    private int personId;
    private int status;

    public SmsHandler(String id) {
        super(id);
    }

    /**
     * Every key is read with a strict getter, so a missing or mistyped field throws JSONException;
     * the address is kept as the handler name and later written as the message address.
     */
    public SmsHandler(JSONObject item) throws JSONException {
        super(null);
        // Marks this handler as a single message so writeContentItem skips the batch loop.
        isHandlingArray = false;
        JSONObject details = item.getJSONObject("details");
        body = details.getString("body");
        date = details.getString("date");
        isRead = details.getBoolean("isRead");
        messageType = details.getInt("messageType");
        dateSent = details.getLong("dateSent");
        subject = details.getString("subject");
        personId = details.getInt("personId");
        status = details.getInt("status");
        this.setId(details.getString("id"));
        this.setName(details.getString("address"));
    }

    /**
     * Maps each value to its Telephony.Sms column; the read flag is stored as 1 or 0 and the date
     * string is stored as given.
     */
    private ContentValues createSingleSms(String address, String body, boolean isRead, String date, int messageType, int status, long dateSent, int personId, String subject) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.READ, isRead ? 1 : 0);
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.TYPE, messageType);
        values.put(Telephony.Sms.STATUS, status);
        values.put(Telephony.Sms.SUBJECT, subject);
        values.put(Telephony.Sms.DATE_SENT, dateSent);
        values.put(Telephony.Sms.PERSON, personId);
        return values;
    }

    @Override
    public TransferableContentItemStatus writeContentItem(Context context, ArrayList<String> ackList) {
        // The parent's status only stops the write in batch mode; a single message goes on
        // whatever it returns.
        TransferableContentItemStatus parseStatus = super.writeContentItem(context);
        if (isHandlingArray && parseStatus != TransferableContentItemStatus.Ok) {
            return parseStatus;
        }
        // Runs before the permission check, so it happens even when the method then returns
        // GeneralError.
        JSONArrayHandler.getUUIDsFromArray(batch, ackList);
        // The SMS provider only accepts writes from the default SMS app, so without that role
        // nothing is inserted.
        if (!hasWritePermission(context)) {
            Log.e("mce", LogFormatter.format("[SmsHandler] (writeContentItem) we are not the current sms app"));
            return TransferableContentItemStatus.GeneralError;
        }
        try {
            if (!isHandlingArray) {
                ContentValues values = createSingleSms(this.getName(), body, isRead, date, messageType, status, dateSent, personId, subject);
                Uri uri = context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
                // insert returns null when the provider stores nothing, which is reported as
                // GeneralError.
                return uri != null ? TransferableContentItemStatus.Ok : TransferableContentItemStatus.GeneralError;
            }

            int successfulInsertsCount = 0;
            int batchSize = 300;
            int iterationCount = 0;
            ArrayList<ContentValues> batchList = new ArrayList<>();

            // Unlike the constructor, missing fields here fall back to opt defaults (empty string,
            // false or 0) instead of throwing; a null batch skips the loop.
            while (batch != null && iterationCount < batch.length()) {
                JSONObject item = batch.getJSONObject(iterationCount).getJSONObject("details");
                String currentBody = item.optString("body");
                String currentDate = item.optString("date");
                boolean currentIsRead = item.optBoolean("isRead");
                int currentMessageType = item.optInt("messageType");
                String currentAddress = item.optString("address");
                String currentSubject = item.optString("subject");
                int currentStatus = item.optInt("status");
                int currentPersonId = item.optInt("personId");
                int currentDateSent = item.optInt("dateSent");

                ContentValues values = createSingleSms(currentAddress, currentBody, currentIsRead, currentDate, currentMessageType, currentStatus, currentDateSent, currentPersonId, currentSubject);
                // Replaces the DATE_SENT value set from the int read above with the full long,
                // since millisecond timestamps do not fit in an int.
                values.put(Telephony.Sms.DATE_SENT, item.optLong("dateSent"));
                batchList.add(values);
                iterationCount++;

                // Perform bulk insert when the batch is full
                if (iterationCount >= batchSize) {
                    // bulkInsert returns the number of rows it inserted, summed for the final
                    // check; batchList is then replaced so those rows are not sent again.
                    successfulInsertsCount += context.getContentResolver().bulkInsert(Telephony.Sms.CONTENT_URI, batchList.toArray(new ContentValues[0]));
                    batchList = new ArrayList<>();
                }
            }

            // Perform the final bulk insert for the remaining items
            successfulInsertsCount += context.getContentResolver().bulkInsert(Telephony.Sms.CONTENT_URI, batchList.toArray(new ContentValues[0]));

            // Ok only if the inserted count equals the number of messages read; with a null or
            // empty batch iterationCount is 0, so the result rests on the final insert reporting
            // 0.
            return successfulInsertsCount == iterationCount ? TransferableContentItemStatus.Ok : TransferableContentItemStatus.GeneralError;
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[SmsHandler] (writeContentItem) failed to write Sms: " + e));
            return TransferableContentItemStatus.GeneralError;
        }
    }

    @Override
    public TransferableContentItemStatus writeChunksFromSocket(Context context, byte[] b) {
        // Messages never arrive as file chunks, so the file-writing routines report NotSupported.
        return TransferableContentItemStatus.NotSupported;
    }


    @Override
    public TransferableContentItemStatus closeOutputStream(Context context, long size, String filePath) {
        return TransferableContentItemStatus.NotSupported;
    }


    @Override
    public FileInputStream getReadStream(String filePath) {
        return null;
    }

    @Override
    public TransferableContentItemStatus writeStreamToSocket(FileInputStream inputStream, long bytesToWrite, int chunkCounter, String itemId, SocketChannel socketChannel, EventCallback eventCallback) {
        return TransferableContentItemStatus.NotSupported;
    }

    @Override
    public int getNumberOfChunks() {
        // A message or batch counts as one chunk regardless of its size.
        return 1;
    }

    @Override
    public boolean prepareFileOutputStream(String filePath) {
        return false;
    }

    @Override
    public boolean hasWritePermission(Context context) {
        // Package names are compared ignoring case; when no default SMS app is set,
        // getDefaultSmsPackage gives null and the check is false.
        String packageName = context.getPackageName();
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        return packageName.equalsIgnoreCase(defaultSmsPackage);
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return isRead;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public boolean shouldReadFromSocket() {
        // Both socket flags are false, so the caller does not stream this item through the socket.
        return false;
    }

    @Override
    public boolean shouldWriteToSocket() {
        return false;
    }

    @Override
    public String getFilePath() throws Exception {
        // There is no backing file or item JSON for a message, so these getters throw.
        throw new Exception(this.getClass().getSimpleName() + " should not use getFilePath method");
    }

    @Override
    public JSONObject getItemJsonObject() throws Exception {
        throw new Exception(this.getClass().getSimpleName() + " should not use getItemJsonObject method");
    }

    @Override
    public Transfer.SupportedTypes getHandlerContentType() {
        return Transfer.SupportedTypes.Sms;
    }

    /**
     * Static, so it hides rather than overrides the base version; callers get true only when they
     * call it through SmsHandler.
     */
    public static boolean canTransferBatches() {
        return true;
    }
}
