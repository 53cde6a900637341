package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.DateTime;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.string;

/**
 * Interface provides methods for device application.
 *
 */
public interface IApplication {

  /**
   * Returns number of user installed apps.
   *
   * @return UserInstalledAppCountResult that contains count.
   */
  UserInstalledAppCountResult getUserInstalledAppSize();

  /**
   * Terminates an application.
   *
   * @param packageName package name of the application to be terminated
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue terminateApp(string packageName);

  /**
   * Disables an application.
   *
   * @param packageName package name of the application to be disabled
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue disableApp(string packageName);

  /**
   * Update an application.
   *
   * @param packageName package name of the application to be updated
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue updateApp(string packageName);

  /**
   * Uninstalls an application. By default, user application data is deleted.
   *
   * @param packageName package name of the application to be uninstalled.
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue uninstallApp(string packageName);

  /**
   * Uninstalls an application. Application data can be optionally deleted.
   *
   * @param packageName package name of the application to be uninstalled
   * @param deleteUserData Specifies if user's application's data folder should be deleted.
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue uninstallApp(string packageName, boolean deleteUserData);

  /**
   * Clears an application's cache folder.
   *
   * @param packageName package name of the application to be cleared
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue clearAppCache(string packageName);

  /**
   * Clears recent apps.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue clearRecentApps(string packageName);

  /**
   * Kills apps running in background.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue clearBackgroundApps(string packageName);

  /**
   * Launches the application for the launch id and package name provided.
   *
   * @param packageName package name of the application to be activated
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue launchApp(int id, string packageName);

  /**
   * Check if app exists
   *
   * @param packageName package name of the application to be checked
   * @return status of app encapsulated in AppInfoResult.
   */
  AppInfoResult isAppExists(string packageName);

  /**
   * Check is app update available
   *
   * @param packageName package name of the application to be checked
   * @return status of app encapsulated in Booleanresult.
   */
  BooleanResult isAppUpdateAvailable(string packageName);

  /**
   * Returns list of apps installed since the given date object.
   *
   * @param dateTime specifies in which list should be created.
   * @param size count of recently installed apps
   * @return an App Model List.
   */
  AppListResult getRecentlyInstalledAppList(DateTime dateTime, int size);

  /**
   * Returns count of foreground apps.
   *
   * @return an App Model NumericResult.
   */
  NumericResult getForegroundAppsCount();

  /**
   * Returns list of all foreground apps.
   *
   * @param size count of foreground apps
   * @return an App Model List.
   */
  AppListResult getForegroundAppList(int size);

  /**
   * Returns list of all background apps.
   *
   * @param size count of background apps
   * @return an App Model List.
   */
  AppListResult getBackgroundAppList(int size);

  /**
   * Returns app info of input package name encapsulated in AppInfoResult.
   *
   * @param packageName package name of an app
   * @return AppInfoResult encapsulating the appInfo
   */
  AppInfoResult getAppInfo(string packageName);

  /**
   * Returns app displayed name.
   *
   * @param packageName package
   * @return stringResult containing the displayed name
   */
  StringResult getAppDisplayNameAsString(String packageName);

  /**
   * @param sortAscending Format of list
   * @param days Range of days
   * @return list with apps usage frequency.
   */
  AppFreqListResult getAppByFrequencyList(
      boolean sortAscending, int days, int count, boolean withSystem);

  /**
   * Returns list of app and unused app with size.
   *
   * @param count list size
   * @return AppListResult containing the APP list model
   */
  AppListResult getUnusedAppAndAllApps(int count);

  /**
   * Returns list of all apps (user apps only) with most CPU consumption value.
   *
   * @param count Number of apps to be listed
   * @return list of apps with active status.
   */
  AppListResult getAppByCpuUsageList(int count);

  /**
   * Returns list of all apps (user apps only) with most memory usage value.
   *
   * @param count Number of apps to be listed
   * @return list of apps with active status.
   */
  AppListResult getAppByMemUsageList(int count);

  /**
   * Returns list of all apps (user apps only) with most data usage value.
   *
   * @param count Number of apps to be listed
   * @return list of apps with active status.
   */
  AppListResult getAppByDataUsageList(int count);

  /**
   * Returns list of all apps (user apps only) with most storage usage value.
   *
   * @param count Number of apps to be listed
   * @return list of apps with active status.
   */
  AppListResult getAppByStorageUsageList(int count);

  /**
   * Returns list of apps with most battery percentage usage value.
   *
   * @param count Number of apps to be listed
   * @return AppListResult with the apps by battery usage
   */
  AppListResult getAppByBatteryUsageList(int count);

  /**
   * Returns list of all apps (user apps only) with most cache memory usage value.
   *
   * @param count Number of apps to be listed
   * @return list of apps with active status.
   */
  AppListResult getAppByCacheUsageList(int count);

  /**
   * Returns key value array list of all apps
   *
   * @return KeyValueArrayResult containing installed app
   */
  KeyValueArrayResult getAllAppAsAsKeyValueArray();

  /**
   * Uninstall an array of applications
   *
   * @return KeyValueArrayResult
   */
  KeyValueArrayResult uninstlallApps(DataArray<App> appInfoArray);

  /**
   * Get screen timeout values
   *
   * @return DataArray of screen timeout values
   */
  DataArray<Double> getScreenTimeoutValues();

  /**
   * Launch app info
   *
   * @return SResultValue
   */
  SResultValue launchAppInfo(DataArray<KeyValuePair> params);
}
