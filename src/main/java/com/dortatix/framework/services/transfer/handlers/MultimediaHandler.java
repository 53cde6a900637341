/*
 * Handles a media file item in a transfer, both sending it over the socket and receiving it into a
 * file, by reusing the TransferHandler file and socket routines. The JSON constructor rewrites the
 * sender's path into a local one. On receipt, writeChunksFromSocket counts incoming bytes so
 * getInFileProgress can report them, and shouldSendInFileProgress limits those reports to at most
 * one per second. Writing a finished item through writeContentItem is refused, since the content
 * arrives as chunks.
 */
package com.dortatix.framework.services.transfer.handlers;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.dortatix.framework.services.device.helpers.PermissionManager;
import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.TransferableContentItemStatus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import transport.SocketChannel;

public class MultimediaHandler extends TransferHandler {

    private final String filePath;
    /**
     * Bytes seen by writeChunksFromSocket, counted as whole chunk lengths including the header.
     */
    private long dataReceived;
    /**
     * Time in milliseconds of the last progress report; starting at 0 makes the first check pass.
     */
    private long lastInFileProgressSent;
    /**
     * Only set by the JSON constructor, so it stays null for handlers made with the other
     * constructor.
     */
    private JSONObject item;

    public MultimediaHandler(String id, String path, String name, long size) {
        super(id, name, size);
        this.filePath = path;
        this.dataReceived = 0;
        this.lastInFileProgressSent = 0;
    }

    public MultimediaHandler(JSONObject item, boolean isAndroidToAndroid) throws JSONException {
        // Placeholders; the real id, name and size are set below from the details object.
        super(null,null,0);
        JSONObject details = item.getJSONObject("details");
        // The regex removes every backslash, so an escaped "\/storage\/emulated\/0\/a.jpg" becomes
        // "/storage/emulated/0/a.jpg".
        String filePath = details.getString("path").replaceAll("\\\\", "");

        // Paths with these prefixes go through parseIOSPathToAndroidPath whatever the flag says;
        // other paths change only when isAndroidToAndroid is false and the path has no "emulated"
        // part.
        if(filePath.startsWith("file:") || filePath.startsWith("/var") || filePath.startsWith("var")) {
            filePath = TransferHandlerUtils.parseIOSPathToAndroidPath(filePath);
        } else if(!isAndroidToAndroid && !filePath.contains("emulated")) {
            filePath = TransferHandlerUtils.convertSdCardPath(filePath);
        }

        this.filePath = filePath;
        this.setId(details.getString("id"));
        this.setName(details.getString("name"));
        this.setSize(details.getLong("size"));
        this.item = item;
    }

    @Override
    public String getFilePath() {
        return this.filePath;
    }

    @Override
    public Transfer.SupportedTypes getHandlerContentType() {
        return Transfer.SupportedTypes.Images;
    }

    @Override
    public boolean shouldReadFromSocket() {
        return true;
    }

    @Override
    public boolean shouldWriteToSocket() {
        return true;
    }

    @Override
    public TransferableContentItemStatus writeContentItem(Context context) throws Exception {
        // Media items are written by the chunk path, so this call always fails.
        throw new Exception("Multimedia handler should not write items");
    }

    @Override
    public TransferableContentItemStatus closeOutputStream(Context context, long size, String filePath) {
        return super.closeOutputStream(context, size, filePath);
    }

    @Override
    public TransferableContentItemStatus writeChunksFromSocket(Context context, byte[] b) {
        if (b != null) {
            // Counted before delegating, so a chunk that then fails to write still adds to the
            // progress.
            dataReceived += b.length;
        }
        return super.writeChunksFromSocket(context, b);
    }

    @Override
    public TransferableContentItemStatus writeStreamToSocket(FileInputStream inputStream, long bytesToWrite, int chunkCounter, String itemId, SocketChannel socketChannel, EventCallback eventCallback) {
        return super.writeStreamToSocket(inputStream,bytesToWrite,chunkCounter,itemId,socketChannel,eventCallback);
    }

    @Override
    public JSONObject getItemJsonObject() {
        return this.item;
    }

    @Override
    public long getInFileProgress() {
        return this.dataReceived;
    }

    @Override
    public boolean shouldSendInFileProgress() {
        boolean shouldSend = false;
        long now = System.currentTimeMillis();
        // Strict comparison: with the last report at 5000 ms it returns false at 6000 and true at
        // 6001, which becomes the new mark.
        if (lastInFileProgressSent + 1000 < now) {
            lastInFileProgressSent = now;
            shouldSend = true;
        }
        return shouldSend;
    }

    @Override
    public int getNumberOfChunks() {
        return super.getNumberOfChunks();
    }

    @Override
    public FileInputStream getReadStream(String filePath) throws FileNotFoundException {
        return super.getReadStream(filePath);
    }

    @Override
    public boolean prepareFileOutputStream(String filePath) {
        return super.prepareFileOutputStream(filePath);
    }

    @Override
    public boolean hasWritePermission(Context context) {
        // Above API level 29 (Q) the check uses the manage-external-storage grant; on Q and below
        // it uses the WRITE_EXTERNAL_STORAGE runtime permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return PermissionManager.hasManageExternalStoragePermission();
        } else {
            return PermissionManager.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
