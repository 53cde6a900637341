package com.lannotia.sandy.sandbag.diag;

/**
 * Diagnostics interface is a wrapper interface which has all the elements of the android device.
 *
 */
public interface IDiagnostics {
  /**
   * Exposes device application features.
   *
   * @return the application object of the diagnostics.
   */
  IApplication getApplication();

  /**
   * Exposes device battery features.
   *
   * @return the battery object of the diagnostics.
   */
  IBattery getBattery();

  /**
   * Exposes device message features.
   *
   * @return the message object of the diagnostics.
   */
  IMessage getMessage();

  /**
   * Expose device location features.
   *
   * @return the location object of the diagnostics.
   */
  ILocation getLocation();

  /**
   * Expose device display settings features.
   *
   * @return the display settings object of the diagnostics.
   */
  IDisplaySettings getDisplaySettings();

  /**
   * Exposes device audio features.
   *
   * @return the Audio object of the diagnostics.
   */
  IAudio getAudio();

  /**
   * Expose device network features.
   *
   * @return the network object of the diagnostics.
   */
  INetwork getNetwork();

  /**
   * Expose device NFC features.
   *
   * @return the NFC object of the diagnostics.
   */
  INfc getNfc();

  /**
   * Expose device cpu features.
   *
   * @return the cpu object of the diagnostics.
   */
  ICpu getCpu();

  /**
   * Expose device Wi-Fi features.
   *
   * @return the wi-fi object of the diagnostics.
   */
  IWiFi getWiFi();

  /**
   * Expose device radio features.
   *
   * @return the radio object of the diagnostics.
   */
  IRadio getRadio();

  /**
   * Expose device phone features.
   *
   * @return the phone object of the diagnostics.
   */
  IPhone getPhone();

  /**
   * Expose device storage features.
   *
   * @return the storage object of the diagnostics.
   */
  IStorage getStorage();

  /**
   * Expose device bluetooth features.
   *
   * @return the bluetooth object of the diagnostics.
   */
  IBluetooth getBluetooth();

  /**
   * Expose device process features.
   *
   * @return the process object of the diagnostics.
   */
  IProcess getProcess();

  /**
   * Expose device user features.
   *
   * @return the user object of the diagnostics.
   */
  IUser getUser();

  /**
   * Expose device APN features.
   *
   * @return the APN object of the diagnostics.
   */
  IApn getAPN();

  /**
   * Expose device Security features.
   *
   * @return the security object of the diagnostics.
   */
  ISecurity getSecurity();

  /**
   * Expose device Device features.
   *
   * @return the device object of the diagnostics.
   */
  IDevice getDevice();
}
