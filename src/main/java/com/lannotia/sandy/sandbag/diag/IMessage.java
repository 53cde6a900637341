package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResultValue;

/**
 * Interface provides methods for device message.
 *
 */
public interface IMessage {

  /**
   * Deletes all message history.
   *
   * @return SResultValue, indicating the success or failure of the operation.
   */
  SResultValue clearMessageHistory();
}
