package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;

/**
 * Interface provides methods for device security.
 *
 */
public interface ISecurity {

  /**
   * Returns device storage encryption status.
   *
   * @return BooleanResult indicating whether the device storage is encrypted.
   */
  BooleanResult isEncrypted();
}
