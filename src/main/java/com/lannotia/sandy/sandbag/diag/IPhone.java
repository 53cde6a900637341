package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.SResultValue;

/**
 * Interface provides methods for device phone.
 *
 */
public interface IPhone {

  /**
   * Clear call log.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue clearCallLogs();

  /**
   * Checks the voice call capability of the current SIM.
   *
   * @return BooleanResult indicating whether the current SIM is voice call capable.
   */
  BooleanResult isVoiceCallCapable();

  /**
   * Dial the number provided in input.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue dialNumber(String number);

  /**
   * Terminate the current call.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue terminateCall();

  /**
   * Check if dialtone present.
   *
   * @return BooleanResult indicating whether a dialtone is present.
   */
  BooleanResult isDialtonePresent();
}
