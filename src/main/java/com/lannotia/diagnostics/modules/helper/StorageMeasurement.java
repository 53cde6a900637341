package com.lannotia.diagnostics.modules.helper;

import android.app.usage.ExternalStorageStats;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.lannotia.core.logger.ApLog;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * Measures how one storage volume is used: apps, cache, audio, photos, videos, downloads,
 * documents and what is left (misc). Sizes are in bytes. One instance per volume path.
 */
public class StorageMeasurement {

    private static final HashMap<String, StorageMeasurement> sInstances = new HashMap<String, StorageMeasurement>();

    private final Context mContext;
    private final StorageVolume mVolume;
    private final boolean mIsPrimary;
    private boolean mMeasured;
    private boolean mAppsMeasured;

    private long mTotalSize;
    private long mAvailSize;
    private long mAppsSize;
    private long mCacheSize;
    private long mAudioSize;
    private long mPhotosSize;
    private long mVideosSize;
    private long mDownloadsSize;
    private long mDocumentsSize;

    private StorageMeasurement(Context context, StorageVolume volume, boolean isPrimary) {
        mContext = context.getApplicationContext();
        mVolume = volume;
        mIsPrimary = isPrimary;
    }

    public static synchronized StorageMeasurement getInstance(Context context, StorageVolume volume, boolean isPrimary) {
        StorageMeasurement measurement = sInstances.get(volume.getPath());
        if (measurement == null) {
            measurement = new StorageMeasurement(context, volume, isPrimary);
            sInstances.put(volume.getPath(), measurement);
        }
        return measurement;
    }

    /**
     * Measures every category, apps and cache included. With refresh false an earlier
     * measurement is kept.
     */
    public void measureStorage(boolean refresh) {
        if (mAppsMeasured && !refresh) {
            return;
        }
        measureStorageWithoutApps(refresh);
        try {
            StorageStats stats = getStatsManager().queryStatsForUser(getUuid(), Process.myUserHandle());
            mAppsSize = stats.getAppBytes() + stats.getDataBytes() - stats.getCacheBytes();
            mCacheSize = stats.getCacheBytes();
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        mAppsMeasured = true;
    }

    /**
     * Measures the volume's size and its media and files, without the per-app sizes.
     */
    public void measureStorageWithoutApps(boolean refresh) {
        if (mMeasured && !refresh) {
            return;
        }
        File directory = mVolume.getDirectory() != null ? mVolume.getDirectory() : new File(mVolume.getPath());
        try {
            StorageStatsManager statsManager = getStatsManager();
            mTotalSize = statsManager.getTotalBytes(getUuid());
            mAvailSize = statsManager.getFreeBytes(getUuid());
            ExternalStorageStats media = statsManager.queryExternalStatsForUser(getUuid(), Process.myUserHandle());
            mAudioSize = media.getAudioBytes();
            mPhotosSize = media.getImageBytes();
            mVideosSize = media.getVideoBytes();
        } catch (Exception e) {
            // The system gives no figures for this volume: its file system does.
            ApLog.printStackTrace(e);
            StatFs stat = new StatFs(directory.getAbsolutePath());
            mTotalSize = stat.getTotalBytes();
            mAvailSize = stat.getAvailableBytes();
        }
        mDownloadsSize = sizeOf(new File(directory, Environment.DIRECTORY_DOWNLOADS));
        mDocumentsSize = sizeOf(new File(directory, Environment.DIRECTORY_DOCUMENTS));
        mMeasured = true;
    }

    private StorageStatsManager getStatsManager() {
        return (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
    }

    private UUID getUuid() {
        UUID uuid = mVolume.getStorageUuid();
        return (mIsPrimary || uuid == null) ? StorageManager.UUID_DEFAULT : uuid;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getAvailSize() {
        return mAvailSize;
    }

    public long getAppsSize() {
        return mAppsSize;
    }

    public long getCacheSize() {
        return mCacheSize;
    }

    public long getNewAudioSize() {
        return mAudioSize;
    }

    public long getAudioSize() {
        return mAudioSize;
    }

    public long getPhotosSize() {
        return mPhotosSize;
    }

    public long getVideosSize() {
        return mVideosSize;
    }

    public long getPhotosAndVideosSize() {
        return mPhotosSize + mVideosSize;
    }

    public long getPicVideoSize() {
        return mPhotosSize + mVideosSize;
    }

    public long getMediaSize() {
        return mAudioSize + mPhotosSize + mVideosSize;
    }

    public long getmDownloadsSize() {
        return mDownloadsSize;
    }

    public long getDocumentsSize() {
        return mDocumentsSize;
    }

    /**
     * Used space that no other category explains; never below 0.
     */
    public long getMiscSize() {
        long explained = getMediaSize() + mDownloadsSize + mDocumentsSize + mAppsSize + mCacheSize;
        return Math.max(0, mTotalSize - mAvailSize - explained);
    }
}
