package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.string;

/**
 * Interface provides methods for device process.
 *
 */
public interface IProcess {

  /**
   * Returns process info from current running process name. Encapsulates data in ProcessInfoResult
   *
   * @param processName The process name of application.
   * @return ProcessInfoResult containing process info
   */
  ProcessInfoResult getProcessInfo(string processName);

  /**
   * Stops application by process id.
   *
   * @param pid process id of application.
   * @return SResultValue indicating the success or failure of the operation.
   */
  SResultValue killProcess(final int pid);

  /**
   * Returns a list of all the processes.
   *
   * @return the all process info as object values
   */
  KeyValueArrayResult getAllProcessInfoAsKeyValueArray();
}
