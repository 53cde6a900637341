package com.lannotia.enrollment.deviceinfo.storage;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.lannotia.core.logger.ApLog;

import java.io.File;

/**
 * Sizes of one storage volume, in bytes, for StorageData: free and total from the file system,
 * the device's full capacity ("actual") from the storage stats service on the primary volume,
 * media, downloads and misc from the shared folders named by StorageVolumeCategory, and apps from
 * the installed packages. The "recal" figures rebuild total and apps from the parts. Both
 * measure calls run on the calling thread.
 */
public class StorageMeasurement
{
    private final Context mContext;
    private final StorageVolume mVolume;
    private final boolean mIsPrimary;

    private long mTotalSize;
    private long mAvailSize;
    private long mActualTotalSize;
    private long mActualAvailSize;
    private long mAppsSize;
    private long mDownloadsSize;
    private long mMiscSize;
    private final long[] mMediaSizes = new long[StorageVolumeCategory.sMediaCategories.length];
    private boolean mStorageMeasured;
    private boolean mMiscMeasured;

    public StorageMeasurement(Context context, StorageVolume volume, boolean isPrimary)
    {
        mContext = context;
        mVolume = volume;
        mIsPrimary = isPrimary;
    }

    public void measureStorage()
    {
        try
        {
            StatFs statFs = new StatFs(mVolume.getPath());
            mTotalSize = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            mAvailSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            mActualTotalSize = mTotalSize;
            mActualAvailSize = mAvailSize;
            if (mIsPrimary && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                StorageStatsManager stats = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
                mActualTotalSize = stats.getTotalBytes(StorageManager.UUID_DEFAULT);
                mActualAvailSize = stats.getFreeBytes(StorageManager.UUID_DEFAULT);
            }
            mAppsSize = 0;
            for (ApplicationInfo info : mContext.getPackageManager().getInstalledApplications(0))
            {
                if (info.sourceDir != null)
                {
                    mAppsSize += new File(info.sourceDir).length();
                }
            }
            for (int i = 0; i < mMediaSizes.length; i++)
            {
                mMediaSizes[i] = 0;
                for (String path : StorageVolumeCategory.sMediaCategories[i].mDirPaths)
                {
                    mMediaSizes[i] += sizeOf(new File(path));
                }
            }
            mDownloadsSize = sizeOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
        }
        mStorageMeasured = true;
    }

    /**
     * Misc is what lies in the shared storage outside the folders measured as media or downloads.
     */
    public void measureSizesOfMisc()
    {
        mMiscSize = 0;
        File[] entries = Environment.getExternalStorageDirectory().listFiles();
        if (entries != null)
        {
            for (File entry : entries)
            {
                if (!StorageVolumeCategory.sPathsExcludedForMisc.contains(entry.getAbsolutePath()))
                {
                    mMiscSize += sizeOf(entry);
                }
            }
        }
        mMiscMeasured = true;
    }

    public boolean isMeasurementCompleted()
    {
        return mStorageMeasured && mMiscMeasured;
    }

    private static long sizeOf(File file)
    {
        if (file.isFile())
        {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private long mediaSize()
    {
        long size = 0;
        for (long s : mMediaSizes)
        {
            size += s;
        }
        return size;
    }

    public long getTotalSize()
    {
        return mTotalSize;
    }

    public long getAvailSize()
    {
        return mAvailSize;
    }

    public long getActualTotalSize()
    {
        return mActualTotalSize;
    }

    public long getActualAvailSize()
    {
        return mActualAvailSize;
    }

    public long getAppsSize()
    {
        return mAppsSize;
    }

    public long getRecalTotalSize()
    {
        return mAvailSize + mAppsSize + mediaSize() + mDownloadsSize + mMiscSize;
    }

    public long getRecalAppsSize()
    {
        return Math.max(0, mTotalSize - mAvailSize - mediaSize() - mDownloadsSize - mMiscSize);
    }

    public long[] getMediaSizes()
    {
        return mMediaSizes;
    }

    public long getmDownloadsSize()
    {
        return mDownloadsSize;
    }

    public long getMiscSize()
    {
        return mMiscSize;
    }
}
