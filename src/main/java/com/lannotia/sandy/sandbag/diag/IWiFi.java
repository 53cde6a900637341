package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;

/**
 * Interface provides methods for device wiFi.
 *
 */
public interface IWiFi {

  /**
   * Enables Wi-Fi radio on the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue enableWifi();

  /**
   * Disables Wi-Fi radio on the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue disableWifi();

  /**
   * Enables auto scanning on the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue enableAutoScanning();

  /**
   * Disables auto scanning on the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue disableAutoScanning();

  /**
   * Enable voice routed wifi simple result.
   *
   * @return the simple result
   */
  SResultValue enableVoiceRoutedWifi();

  /**
   * Disable voice routed wifi simple result.
   *
   * @return the simple result
   */
  SResultValue disableVoiceRoutedWifi();

  /**
   * Enables wi-fi hotspot on the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue enableWifiAP();

  /**
   * Disables wi-fi hotspot on the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue disableWifiAP();

  /**
   * Returns wi-fi available networks on the android device encapsulated in KeyValueArrayResult.
   *
   * @return KeyValueArrayResult contains key value pairs from scan result
   */
  KeyValueArrayResult getAllWifiNetworkAsKeyValueArray();

  /**
   * Returns connected network info.
   *
   * @return WifiInfoResult containing connection info from connected access point and indicating
   *     the success or failure of the operation.
   */
  WifiInfoResult getActiveWifiInfo();

  /**
   * Check if auto scanning enabled on the android device.
   *
   * @return BooleanResult indicating whether auto scanning is enabled.
   */
  BooleanResult isAutoScanningEnabled();

  /**
   * Check if voice routed wifi enabled on the android device.
   *
   * @return BooleanResult indicating whether voice routed wifi is enabled.
   */
  BooleanResult isVoiceRoutedWifiEnabled();

  /**
   * Return the state of the Wi-Fi radio.
   *
   * @return WiFiStateResult containing current Wi-Fi state and indicating the success or failure of
   *     the operation.
   */
  WiFiStateResult getWifiState();

  /**
   * Gets count of wi-fi networks
   */
  NumericResult getWifiCount();

  /** Return the number of Wi-Fi APs. */
  NumericResult getWifiApCount();

  /** Return the current state of Wi-Fi AP. */
  WiFiStateResult getWifiApState();
}
