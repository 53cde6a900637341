package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.StringResult;

/**
 * Interface provides methods for device radio.
 *
 */
public interface IRadio {

  /**
   * Returns CDMA network info.
   *
   * @return CdmaNetworkInfoResult contains parameters of a CDMA network connection and indicating
   *     the success or failure of the operation.
   */
  CdmaNetworkInfoResult getCdmaNetworkInfo();

  /**
   * Returns CDMA signal info.
   *
   * @return CdmaSignalResult contains signal levels and quality of a CDMA network connection and
   *     indicating the success or failure of the operation.
   */
  CdmaSignalResult getCdmaSignal();

  /**
   * Returns detail of current Data call technology
   *
   * @return data technology encapsulated in StringResult
   */
  StringResult getDataTechnology();

  /**
   * Returns GSM network info.
   *
   * @return GsmNetworkInfoResult contains parameters of a GSM network connection and indicating the
   *     success or failure of the operation.
   */
  GsmNetworkInfoResult getGsmNetworkInfo();

  /**
   * Returns GSM signal info.
   *
   * @return GsmSignalResult contains signal levels and quality of a GSM network connection and
   *     indicating the success or failure of the operation.
   */
  GsmSignalResult getGsmSignal();

  /**
   * Returns LTE signal info.
   *
   * @return LteSignalResult contains signal levels and quality of a LTE network connection and
   *     indicating the success or failure of the operation.
   */
  LteSignalResult getLteSignal();

  /**
   * Enables mobile data of the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue enableMobileData();

  /**
   * Disables mobile data of the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue disableMobileData();

  /**
   * Check if mobile data is enabled.
   *
   * @return BooleanResult indicating whether mobile data is enabled.
   */
  BooleanResult isMobileDataEnabled();

  /**
   * Enables mobile data roaming of the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue enableDataRoaming();

  /**
   * Check if data roaming enabled.
   *
   * @return BooleanResult indicating whether data roaming is enabled.
   */
  BooleanResult isDataRoamingEnabled();

  /**
   * Check if roaming.
   *
   * @return BooleanResult indicating whether the device is roaming.
   */
  BooleanResult isRoaming();

  /**
   * Disables mobile data roaming of the android device.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue disableDataRoaming();

  /**
   * Returns radio chipset (modem) availability encapsulated in BooleanResult.
   *
   * @return BooleanResult indicating the success or failure of the operation.
   */
  BooleanResult isRadioChipsetAvailable();

  /**
   * Returns radio chipset (modem) enable status encapsulated in BooleanResult.
   *
   * @return BooleanResult indicating the success or failure of the operation.
   */
  BooleanResult isRadioChipsetEnabled();

  /**
   * Returns SIM state information encapsulated in SimStateResult.
   *
   * @return SimStateResult contains SIM state information.
   */
  SimStateResult getSimStateInfo();

  /**
   * Returns voice mail number encapsulated in StringResult.
   *
   * @return StringResult contains parameters of a voice mail number associated to the user.
   */
  StringResult getVoiceMailNumber();

  /**
   * Returns Radio Network Information encapsulated in RadioNetworkInfoResult.
   *
   * @return RadioNetworkInfoResult contains parameters of a Radio Network Information of a SIM card.
   */
  RadioNetworkInfoResult getRadioNetworkInfo(CellularVoiceTechnology technology);

  /**
   * Returns voice network technology.
   *
   * @return StringResult
   */
  StringResult getVoiceTechnology();

  /**
   * Set the cellular data limit value for monthly network traffic monitoring.
   *
   * @param value Monthly cellular data limit value in MiB
   * @return SResultValue contains result of operation performed
   */
  SResultValue setMobileDataLimit(int value);

  /**
   * Return the cellular data limit set for monthly network traffic monitoring.
   *
   * @return mobile data limit value in MiB
   */
  NumericResult getMobileDataLimitAsNumeric();
}
