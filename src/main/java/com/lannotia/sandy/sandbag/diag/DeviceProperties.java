package com.lannotia.sandy.sandbag.diag;

import java.util.List;

/**
 * Device properties class contains list of screenTimeoutValues
 */
public class DeviceProperties {
  /**
   * There is no initializer, so this list is null until assigned.
   */
  public List<String> screenTimeoutValues;
}
