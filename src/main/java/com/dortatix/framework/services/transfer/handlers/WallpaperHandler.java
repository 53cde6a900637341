/*
 * Moves the device's home-screen wallpaper between devices through the shared TransferHandler
 * chunk machinery. On the sending side a handler built from a WallpaperItem captures the current
 * wallpaper as a PNG in getReadStream, streams it in writeStreamToSocket, then deletes the file at
 * its stored path. On the receiving side a handler built from the JSON descriptor collects chunks
 * through the base class, and setWallpaper then decodes the received file, scales it to the
 * screen, applies it and deletes it. Writing individual content items is not supported.
 */
package com.dortatix.framework.services.transfer.handlers;

import logging.LogFormatter;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.dortatix.framework.services.device.helpers.PermissionManager;
import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.TransferableContentItemStatus;
import com.dortatix.framework.services.transfer.filetype.WallpaperItem;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import transport.SocketChannel;

public class WallpaperHandler extends TransferHandler {

    private Context mContext;
    private final String path;
    private JSONObject item;

    public WallpaperHandler(Context context, JSONObject jsonObject) throws JSONException {
        // The base fields start empty and are filled from the "details" object below; the id is
        // fixed to "wallpaper" whatever the sender's JSON holds.
        super(null, null, 0L);
        this.mContext = context;
        JSONObject details = jsonObject.getJSONObject("details");
        setId("wallpaper");
        setName(details.getString("name"));
        setSize(details.getLong("size"));
        this.path = details.getString("path");
        // The raw descriptor is kept only here, so getItemJsonObject returns null for handlers
        // built from a WallpaperItem.
        this.item = jsonObject;
    }

    public WallpaperHandler(Context context, WallpaperItem wallpaperItem) {
        // Both id and name are "wallpaper"; only the size and path come from the item.
        super("wallpaper", "wallpaper", wallpaperItem.getSize());
        this.mContext = context;
        this.path = wallpaperItem.getPath();
    }

    @Override
    public TransferableContentItemStatus closeOutputStream(Context context, long bytesLeft, String message) {
        return super.closeOutputStream(context, bytesLeft, message);
    }

    @Override
    public String getFilePath() {
        return this.path;
    }

    @Override
    public Transfer.SupportedTypes getHandlerContentType() {
        return Transfer.SupportedTypes.Wallpaper;
    }

    @Override
    public JSONObject getItemJsonObject() {
        return this.item;
    }

    @Override
    public int getNumberOfChunks() {
        return super.getNumberOfChunks();
    }

    @Override
    public FileInputStream getReadStream(String fileName) throws FileNotFoundException {
        // The requested fileName is ignored. Each call renders the home-screen wallpaper
        // (lockScreen false) into the fixed wallpaper.png and streams that file. If no bitmap can
        // be obtained, bitmapToByteArray yields an empty array, so the file is written with zero
        // bytes.
        File file = TransferHandlerUtils.writeWallpaperToFile(getWallpaperAsBitmap(this.mContext, false));

        return super.getReadStream(file.getPath());
    }

    /**
     * @param context Context
     * @param lockScreen boolean, if true the bitmap for Lock Screen wallpaper will be retuned, else the Home Screen bitmap
     * @return Bitmap, wallpaper bitmap
     */
    public Bitmap getWallpaperAsBitmap(Context context, boolean lockScreen) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // FLAG_LOCK selects the lock-screen image and FLAG_SYSTEM the home-screen image.
        int type = (lockScreen)? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // getWallpaperFile can return null, for example when no separate wallpaper of that
            // type is set; execution then falls through to the drawable path below.
            parcelFileDescriptor = wallpaperManager.getWallpaperFile(type);
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // The finally block still closes the descriptor after this return, once decoding
                // has finished. A failed decode returns null here rather than using the drawable
                // fallback.
                return BitmapFactory.decodeFileDescriptor(fileDescriptor);
            } else {
                Log.w("mce", LogFormatter.format("[WallpaperHandler] (getWallpaperAsBitmap) failed to get " + ((lockScreen) ? "LockScreen" : "Wallpaper")));
            }
        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("[WallpaperHandler] (getWallpaperAsBitmap) Exception: " + ex));
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException ex) {
                Log.e("mce", LogFormatter.format("[WallpaperHandler] (getWallpaperAsBitmap) failed to close file descriptor: " + ex));
            }
        }

        // in case we fail to get the wallpaper file, take the wallpaper as drawable and convert it to bitmap
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        // drawableToBitmap reuses a BitmapDrawable's own bitmap when present; otherwise it renders
        // at the intrinsic size, or 1x1 when that size is not positive.
        return TransferHandlerUtils.drawableToBitmap(wallpaperDrawable);
    }

    /**
     * checks if needed permissions exist.
     */
    @Override
    public boolean hasWritePermission(Context context) {
        boolean permissionExist = false;

        // Up to Android Q the check passes with SET_WALLPAPER plus WRITE_EXTERNAL_STORAGE, or with
        // read access to external storage alone. Newer versions need SET_WALLPAPER plus image-read
        // access, or all-files storage access.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (PermissionManager.hasPermission(context, Manifest.permission.SET_WALLPAPER) &&
                    PermissionManager.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionExist = true;
            } else if (PermissionManager.hasReadExternalStorage(context)) {
                permissionExist =  true;
            }
        } else {
            if (PermissionManager.hasPermission(context, Manifest.permission.SET_WALLPAPER) &&
                    PermissionManager.hasReadImagesPermission(context)) {
                permissionExist =  true;
            } else {
                if (PermissionManager.hasManageExternalStoragePermission()) {
                    permissionExist = true;
                }
            }
        }

        return permissionExist;
    }

    @Override
    public boolean prepareFileOutputStream(String itemPath) {
        return super.prepareFileOutputStream(itemPath);
    }

    /**
     * sets received wallpaper to the device.
     *
     * @param context Context
     * @param wallpaperPath wallpaper path
     * @return Ok if succeed, MissingPermission without permission or GeneralError if fail
     */
    public TransferableContentItemStatus setWallpaper(Context context, String wallpaperPath) {
        // Permission is checked before the received file is read, so a missing permission leaves
        // that file on disk.
        if (!hasWritePermission(context)) {
            Log.w("mce", LogFormatter.format("[WallpaperHandler] (setWallpaper) cannot write Wallpaper due to lack of permission"));
            return TransferableContentItemStatus.MissingPermission;
        }

        try {
            // A missing file raises FileNotFoundException, an IOException, which the catch below
            // maps to GeneralError.
            byte[] dataToWrite = TransferHandlerUtils.readFileToBytes(wallpaperPath);

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The bitmap is decoded as mutable so the scaling step can work with it.
            opt.inMutable = true;
            Bitmap wallpaperBitmap = BitmapFactory.decodeByteArray(dataToWrite, 0, dataToWrite.length, opt);

            // Scaling recycles the decoded bitmap unless createScaledBitmap returned that same
            // object, so only the returned reference may be used afterwards.
            wallpaperBitmap = TransferHandlerUtils.getScaledBitMapBaseOnScreenSize(context, wallpaperBitmap);

            //set the wallpaper from temp file
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            wallpaperManager.setBitmap(wallpaperBitmap);

            // Runs only after setBitmap succeeds. It removes the received file and then each
            // parent folder that becomes empty; its result is ignored here.
            TransferHandlerUtils.deleteFileAndFolder(wallpaperPath);
        } catch (IOException ex) {
            Log.e("mce", LogFormatter.format("[WallpaperHandler] (setWallpaper) failed to set wallpaper " + ex));
            return TransferableContentItemStatus.GeneralError;
        }

        return TransferableContentItemStatus.Ok;
    }

    @Override
    public boolean shouldReadFromSocket() {
        // Returns true, the same as shouldWriteToSocket, so the base transfer code handles this
        // type in both directions.
        return true;
    }

    @Override
    public boolean shouldWriteToSocket() {
        return true;
    }

    @Override
    public TransferableContentItemStatus writeChunksFromSocket(Context context, byte[] chunk) {
        return super.writeChunksFromSocket(context, chunk);
    }

    /**
     * should not receive items
     *
     * @param context Context
     */
    @Override
    public TransferableContentItemStatus writeContentItem(Context context) throws Exception {
        // Always throws, because a wallpaper is applied through setWallpaper rather than written
        // as a content item.
        throw new Exception("Wallpaper handler should not write items");
    }

    @Override
    public TransferableContentItemStatus writeStreamToSocket(FileInputStream fileInputStream, long sizeToRead, int maxChunkSize, String id, SocketChannel socketChannel, EventCallback eventCallback) {
        // The base class streams the chunks first; deletion happens afterwards whatever status it
        // returns, so a failed send does not leave the file behind.
        TransferableContentItemStatus transferableContentItemStatus = super.writeStreamToSocket(fileInputStream, sizeToRead, maxChunkSize, id, socketChannel, eventCallback);

        //delete the create wallpaper file when we finish to write it
        if (!TransferHandlerUtils.deleteFileAndFolder(this.path)) {
            Log.e("mce", LogFormatter.format("[WallpaperHandler] (writeStreamToSocket) failed to delete wallpaper file"));
        }

        return transferableContentItemStatus;
    }
}
