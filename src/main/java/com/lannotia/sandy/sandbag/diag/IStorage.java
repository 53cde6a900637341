package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.storage.model.JunkInfo;
import com.lannotia.sandy.sandbag.storage.model.JunkInfoResult;
import com.lannotia.sandy.sandbag.string;

/**
 * Interface provides methods for device storage
 *
 */
public interface IStorage {

  /**
   * Clears application cache for all applications.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue clearCacheData();

  /**
   * Sets permission and copies file or directory to target location.
   *
   * @param sourcePath, the full path to copy from
   * @param targetPath, the full path to copy to
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue copyData(string sourcePath, string targetPath);

  /**
   * Wipes the content of external storage volume of particular type input.
   *
   * @param type the type of external storage volume e.g. SD card, USB etc.
   * @return SResultValue, indicating the success or failure of the operation
   */
  SResultValue wipeStorageVolume(string type);

  /**
   * Uninstalls applications selected by their usage frequency.
   * @param keepData, flag to decide keep data of app or not
   * @param days, till when applications is installed
   * @param totalApps, number of apps need to be uninstalled
   * @return NumericResult, indicating the result of the operation.
   */
  NumericResult uninstallAppsByFrequency(boolean keepData, int days, int totalApps);

  /**
   * Returns list of storage volumes details. Encapsulates data in StorageInfoListResult
   *
   * @return StorageInfoListResult contains available storage volume configuration details
   */
  StorageInfoListResult getStorageInfoList();

  /**
   * Returns list of mounted storage volumes. Encapsulates data in StorageVolumeInfoListResult
   *
   * @param storageInfo contains type of external storage volume
   * @return StorageVolumeInfoListResult contains list of mounted storage volume
   */
  StorageVolumeInfoListResult getStorageVolumeInfoList(StorageInfo storageInfo);

  /**
   * Returns list of storage volumes without considering apps size.
   * Encapsulates data in StorageVolumeInfoListResult
   *
   * @param storageInfo contains type of external storage volume
   * @return StorageVolumeInfoListResult contains list of mounted storage volumes
   */
  StorageVolumeInfoListResult getStorageVolumeWithoutApps(StorageInfo storageInfo);

  /**
   * Gets total cache size
   */
  TotalCacheSizeResult getTotalCacheSize();

  /**
   * Gets old media size
   */
  OldMediaSizeResult getOldMediaSize(int days);


  /**
   * Returns junk file details in a JunkInfoResult. The JunkInfo entries it describes are the same
   * type that deleteJunkFiles accepts, so the two calls can be chained.
   */
  JunkInfoResult getJunkFileInfo();

  /**
   * Deletes the junk files described by the given JunkInfo array, such as entries from
   * getJunkFileInfo. The SResultValue reports the outcome of the operation.
   */
  SResultValue deleteJunkFiles(DataArray<JunkInfo> junkInfos);
}
