package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.string;

/**
 * Interface provides methods for device network.
 *
 */
public interface INetwork {

  /**
   * Enable air plane mode.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue enableAirplaneMode();

  /**
   * Disable air plane mode.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue disableAirplaneMode();

  /**
   * To verify if the airplane mode is enabled or not.
   *
   * @return the boolean result
   */
  BooleanResult isAirplaneModeEnabled();

  /**
   * Check whether auto-sync data is enabled
   *
   * @return boolean status encapsulated in BooleanResult,
   */
  BooleanResult isAutoSyncDataEnabled();

  /**
   * Launches inbuilt data roaming settings on the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue launchDataRoaming();

  /**
   * Launches Wi-Fi settings on the device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue launchWiFiSettings();

  /**
   * Launches the airplane mode settings on the device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue launchAirplaneMode();

  /**
   * Launches mobile data settings on the device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue launchMobileData();

  /**
   * Launches APN settings on the device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue launchApnSettings();

  /**
   * Perform HTTP download test for the network
   *
   * @param fileName: name of the file to be downloaded
   * @param duration: duration for which test is to be performed
   * @param size: size of the file to be downloaded
   * @return: Number of downloads completed during the test
   */
  NumericResult doHttpDownloadTest(string fileName, int duration, int size);

  /**
   * Perform HTTP download test for the network
   *
   * @return: Response encapsulated in SResultValue
   */
  SResultValue doHttpDownloadTestAsync();

  /**
   * Perform HTTP upload test for the network
   *
   * @param fileName: name of the file to be uploaded
   * @param duration: duration for which test is to be performed
   * @param size: size of the file to be uploaded
   * @param param: Parameter name as per the HTTP server
   * @return: Number of uploads performed during the test
   */
  NumericResult doHttpUploadTest(string fileName, int duration, int size, int param);

  /**
   * Perform HTTP upload test for the network
   *
   * @return: Response encapsulated in SResultValue
   */
  SResultValue doHttpUploadTestAsync();

  /**
   * Check network status
   *
   * @param remoteAddress Address to be checked for the network connectivity
   * @param delay Initial delay before starting the test
   * @return Time in milli seconds required to send packets from the device to a remote machine
   */
  NumericResult doPing(string remoteAddress, int delay);

  /**
   * Check tcp connectivity with the remote machine
   *
   * @param remoteAddress Address to be checked for the tcp connectivity
   * @param remotePort Port to be checked for the tcp connectivity
   * @param delay Initial delay before starting the test
   * @return Time in milli seconds required to establish tcp connection with remote machine
   */
  NumericResult doTcpPing(string remoteAddress, int remotePort, int delay);

  /**
   * Returns active network type information
   *
   * @return: network type as unknown/mobile/wifi
   */
  NetworkTypeResult getActiveNetworkType();

  /**
   * Returns the status of ongoing async HTTP test
   *
   * @param testId: test Id of the run test
   * @return status of the performed test
   */
  SResultValue getHttpAsyncTestStats(string testId);

  /**
   * Returns the network usage of the given network type
   *
   * @param networkType NetworkType as enum
   * @return network usage encapsulated in NetworkUsageResult
   */
  NetworkUsageResult getNetworkUsage(NetworkType networkType);

  /**
   * Launches hotspot setting of the device
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue launchHotspotSettings();
}
