/*
 * Describes a wallpaper as a transferable multimedia item. The constructor saves a bitmap to a
 * file through TransferHandlerUtils and records that file's path and size. toJSON reports these
 * with a fixed success status and the Wallpaper type. The lock-screen bytes and wallpaper file
 * fields are reached only through their accessors; the constructor does not fill them.
 */
package com.dortatix.framework.services.transfer.filetype;

import logging.LogFormatter;

import android.graphics.Bitmap;
import android.util.Log;

import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.handlers.TransferHandlerUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperItem extends MultimediaItem {


    private byte[] lockScreen;
    private File wallpaperFile;

    public byte[] getLockScreen() {
        return lockScreen;
    }

    public File getWallpaperFile() {
        return wallpaperFile;
    }

    public void setLockScreen(byte[] lockScreen) {
        this.lockScreen = lockScreen;
    }

    public void setWallpaperFile(File wallpaperFile) {
        this.wallpaperFile = wallpaperFile;
    }

    public WallpaperItem(Bitmap img, boolean isSourceDependency) {
        super("wallpaper", "wallpaper", "", 0L, Transfer.SupportedTypes.Wallpaper);

        File file = TransferHandlerUtils.writeWallpaperToFile(img);
        // Path and size are read before the optional deletion below, so a deleted file still
        // leaves its path and byte length on the item.
        this.setPath(file.getPath());
        this.setSize(file.length());

        // keep the temporary wallpaper file only when the source depends on it
        if (!isSourceDependency)
            TransferHandlerUtils.deleteFileAndFolder(file.getPath());
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        JSONObject detailsJsonObject = new JSONObject();
        try {
            // Status and type are written as enum ordinals, so they map back only with the same
            // enum order. If any put fails, the error is logged and the partly filled object is
            // returned.
            jsonObject.put("status", Transfer.ContentStatus.Success.ordinal());
            jsonObject.put("type", Transfer.SupportedTypes.Wallpaper.ordinal());
            detailsJsonObject.put("size", this.getSize());
            detailsJsonObject.put("path", this.getPath());
            detailsJsonObject.put("name", this.getName());
            jsonObject.put("details", detailsJsonObject);

        } catch (JSONException ex) {
            Log.e("mce", LogFormatter.format("[ApplicationData] (toJSON) failed to parse object to json " + ex));
        }
        return jsonObject;
    }

}
