package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.string;

/**
 * Interface provides methods for device Apn.
 *
 */
public interface IApn {

  /**
   * Returns current preferred ApnRecord details in ApnRecordResult.
   *
   * @return the current preferred apn details as ApnRecordResult.
   */
  ApnRecordResult getPreferredApnRecord();

  /**
   * Returns current available ApnSettings with apn name.
   *
   * @return ApnRecordResult with ApnSettings
   */
  ApnRecordResult getApnRecord(string name);

  /**
   * Add ApnSettings provided as parameter; NumericResult stores return value of add operations.
   *
   * @param apnSettings The ApnSettings that to be added.
   * @return NumericResult type with value of addition operation.
   */
  NumericResult addApnRecord(ApnSettings apnSettings);

  /**
   * Update ApnSettings provided as parameter; SResultValue stores return value of update
   * operations.
   *
   * @param apnSettings The ApnSettings to be updated
   * @return SResultValue contains error code of operation performed.
   */
  SResultValue updateApn(ApnSettings apnSettings);

  /**
   * Delete ApnSettings of given APN name and stores value in SResultValue.
   *
   * @param APN name
   * @return SResultValue contains code operation performed
   */
  SResultValue deleteApn(string APN);

  /**
   * Return Key value array list of all apn
   *
   * @return KeyValueArrayResult key value array list
   */
  KeyValueArrayResult getAllCurrentApnAsKeyValueArray();

  /**
   * Set ApnSettings of give ApnSettings as parameter and stores value in SResultValue.
   *
   * @param apnSettings
   * @return SResultValue contains return value of operation performed.
   */
  SResultValue setPrefferedAPN(ApnSettings apnSettings);

  /**
   * Check is apn exist
   *
   * @param apnSettings apn settings object
   * @return status of apn existence encapsulated in numeric result.
   */
  NumericResult isExistingAPN(ApnSettings apnSettings);

  /**
   * Update Mms with the data from MmsSettings object
   *
   * @param mmsSettings MmsSettings object
   * @return status of operation encapsulated in simple result.
   */
  SResultValue updateMms(MmsSettings mmsSettings);
}
