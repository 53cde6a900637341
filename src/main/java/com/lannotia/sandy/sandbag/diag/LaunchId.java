/*
 * Lists launch targets that can be looked up by position.
 */
package com.lannotia.sandy.sandbag.diag;

/**
 * List of launch Id
 */
public enum LaunchId {
  None,
  AirplaneMode,
  LocationService,
  AppInfo,
  MobileData,
  DataRoaming,
  ApnSettings,
  WiFiSettings,
  HotspotSettings;

  /**
   * Maps an ordinal to its constant, so 3 gives AppInfo; indexes outside 0 to 8 throw.
   */
  public static LaunchId valueOf(int type) {
    return values()[type];
  }
}
