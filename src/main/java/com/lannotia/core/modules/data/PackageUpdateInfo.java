package com.lannotia.core.modules.data;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.lannotia.core.utils.StringUtils;

/**
 * Relates to the updates
 */
public class PackageUpdateInfo {

    private static final String KEY_IMPORTANCE        = "com.lannotia.package.update.info.importance";
    private static final String KEY_DOWNLOAD_FILE_URL = "com.lannotia.package.update.info.download.url";
    private static final String KEY_DOWNLOAD_VERSION = "com.lannotia.package.update.info.download.version";
    private static final String KEY_STORE_FILE = "com.lannotia.package.update.info.store";
    /**
     * Values for the importance key. Before any set call, getUpdateImportance returns 0, i.e.
     * LATER, because Bundle.getInt defaults to 0.
     */
    public static final int IMMEDIATE = 1;
    public static final int LATER = 0;
    public static final int NO_UPDATE = -1;


    /**
     * All state lives in this bundle under the KEY_ names. getBundle hands out this same instance,
     * so changes to it change this object.
     */
    private Bundle bundle = new Bundle();

    public PackageUpdateInfo(){

    }

    /**
     * Set  the package information to enclosed bundle
     * @param importance   - Importance Immediate/Later/None
     * @param downloadFileUrl - Download file url
     */
    public void set(int importance, String downloadFileUrl, String version , boolean isStoreMode){
        bundle.putInt(KEY_IMPORTANCE, importance);
        bundle.putString(KEY_DOWNLOAD_FILE_URL, downloadFileUrl);
        bundle.putString(KEY_DOWNLOAD_VERSION, version);
        bundle.putBoolean(KEY_STORE_FILE, isStoreMode);
    }

    /**
     * Get update importance
     * @return importance
     */
    public int getUpdateImportance(){
        return bundle.getInt(KEY_IMPORTANCE);
    }

    /**
     * Is immediate update
     * @return true is immediate update
     */
    public boolean isImmediateUpdate(){
        return bundle.getInt(KEY_IMPORTANCE) == IMMEDIATE;
    }

    /**
     * Is store mode
     * @return
     */
    public boolean isStoreUrl(){
        return bundle.getBoolean(KEY_STORE_FILE);
    }


    /**
     * Get the download file url
     * @return  download file url
     */
    public String getDownloadFileUrl(){
        return bundle.getString(KEY_DOWNLOAD_FILE_URL);
    }


    /**
     * Get the download version
     * @return download version
     */
    public String getDownloadVersion(){
        return bundle.getString(KEY_DOWNLOAD_VERSION);
    }


    /**
     * @param sharedPreferences
     */
    public void save(SharedPreferences sharedPreferences){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_IMPORTANCE, getUpdateImportance());
        editor.putString(KEY_DOWNLOAD_FILE_URL, getDownloadFileUrl());
        editor.putString(KEY_DOWNLOAD_VERSION, getDownloadVersion());
        editor.putBoolean(KEY_STORE_FILE, isStoreUrl());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }


    /**
     * Read the package update information from shared preferences
     * @param sharedPreferences
     * @return
     */
    public static PackageUpdateInfo read(SharedPreferences sharedPreferences){
        // Returns null when no non-empty download URL is stored; the other keys are then ignored.
        PackageUpdateInfo info = null;
        String url = sharedPreferences.getString(KEY_DOWNLOAD_FILE_URL, "");
        if(StringUtils.isValid(url)){
            info = new PackageUpdateInfo();
            // A stored entry without importance reads as IMMEDIATE, unlike a fresh object, which
            // reads as LATER.
            info.bundle.putInt(KEY_IMPORTANCE, sharedPreferences.getInt(KEY_IMPORTANCE, IMMEDIATE));
            info.bundle.putString(KEY_DOWNLOAD_FILE_URL, url);
            info.bundle.putString(KEY_DOWNLOAD_VERSION, sharedPreferences.getString(KEY_DOWNLOAD_VERSION, ""));
            info.bundle.putBoolean(KEY_STORE_FILE, sharedPreferences.getBoolean(KEY_STORE_FILE, false));
        }
        return info;
    }

    /**
     * Get the bundle
     * @return the bundle
     */
    public Bundle getBundle(){
        return bundle;
    }

    /**
     * Setter
     * @param bundle to set
     */
    public void set(Bundle bundle){
        // Merges into the existing bundle, so keys present here but absent from the argument are
        // kept.
        this.bundle.putAll(bundle);
    }

    /**
     * Set the download file url
     * @param url
     */
    public void setDownloadFileUrl(String url){
        bundle.putString(KEY_DOWNLOAD_FILE_URL, url);
    }
}
