/*
 * Represents an installed app in a transfer without moving any of its data. Every stream, chunk
 * and write hook returns null, false or zero, and getFilePath throws. An instance is built either
 * from local ApplicationData or from a received JSON item whose details carry packageId, label,
 * size and isSystemApp. Its one action is createShortcutForApp, which places a launcher shortcut
 * named after the label that opens the app's Play Store page, with the icon chosen by
 * getShortcutIcon.
 */
package com.dortatix.framework.services.transfer.handlers;

import logging.LogFormatter;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.TransferableContentItemStatus;
import com.dortatix.framework.services.transfer.filetype.ApplicationData;

import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import transport.SocketChannel;

public class AppsHandler extends TransferHandler {

    private ApplicationData applicationData;
    private JSONObject item;
    private boolean isSystemApp;
    private Drawable appIcon;
    /**
     * Constructor from local data: id, name and size come from the package id, label and size.
     * item stays null, so getItemJsonObject returns null for such an instance.
     */
    public AppsHandler(ApplicationData applicationData) {
        super(applicationData.getPackageId(), applicationData.getLabel(), applicationData.getSize());
        this.applicationData = applicationData;
    }

    /**
     * Constructor from JSON: getJSONObject, getBoolean, getString and getLong throw JSONException
     * when details or any of its four keys is missing. The whole item is kept so getItemJsonObject
     * can hand it back unchanged, and applicationData stays null.
     */
    public AppsHandler(JSONObject item) throws JSONException {
        super(null, null, 0);
        JSONObject details = item.getJSONObject("details");
        this.isSystemApp = details.getBoolean("isSystemApp");
        setId(details.getString("packageId"));
        setName(details.getString("label"));
        setSize(details.getLong("size"));
        this.item = item;
    }

    @Override
    public TransferableContentItemStatus writeContentItem(Context context) {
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
    public Transfer.SupportedTypes getHandlerContentType() {
        return Transfer.SupportedTypes.Apps;
    }

    @Override
    public int getNumberOfChunks() {
        return 0;
    }

    @Override
    public boolean hasWritePermission(Context context) {
        // The permission checked is the install-shortcut one, because the launcher shortcut is the
        // only thing this handler writes.
        return context.checkSelfPermission(Manifest.permission.INSTALL_SHORTCUT) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public JSONObject getItemJsonObject(){
        return item;
    }

    @Override
    public TransferableContentItemStatus writeStreamToSocket(FileInputStream fileStream, long length, int numChunks, String fileToRead, SocketChannel socketChannel, EventCallback callback) {
        return null;
    }

    @Override
    public TransferableContentItemStatus writeChunksFromSocket(Context context, byte[] bytes) {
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

    public boolean createShortcutForApp(Context context) {
        // Before Android O, the shortcut is requested by broadcasting the launcher's
        // install-shortcut action. True is returned as soon as the broadcast is sent, with no
        // reply from the launcher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent shortcutIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + this.getId()));
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getName());
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                    TransferHandlerUtils.drawableToBitmap(getShortcutIcon(context)));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("duplicate", false);
            context.sendBroadcast(addIntent);
            return true;
        }

        // From Android O on, a pinned shortcut is requested from ShortcutManager, with the package
        // id as the shortcut id. When there is no manager or the launcher cannot pin, an error is
        // logged and false is returned.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {

            ShortcutInfo pinShortcutInfo =
                    new ShortcutInfo.Builder(context, this.getId()).setShortLabel(getName()).setLongLabel(getName())
                            .setIcon(Icon.createWithBitmap(TransferHandlerUtils.drawableToBitmap(
                                    getShortcutIcon(context)))).setIntent(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + this.getId())))
                            .build();
            Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
            // The PendingIntent wraps the manager's result intent as the success callback. From
            // Android S on a mutability flag is required, so FLAG_IMMUTABLE is set there and no
            // flag on earlier versions.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, /* request code */ 0,
                    pinnedShortcutCallbackIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            return shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
        } else
            Log.e("mce", LogFormatter.format("[AppsHandler] (createShortcutForApp) Shortcut is not supported by current launcher"));
        return false;
    }

    /**
     * A handler built from ApplicationData uses that app's own icon. A handler built from JSON has
     * no ApplicationData, so it falls back to the icon of the app running this code.
     */
    private Drawable getShortcutIcon(Context context) {
        if (applicationData != null) {
            return applicationData.getAppIcon();
        }
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }
}
