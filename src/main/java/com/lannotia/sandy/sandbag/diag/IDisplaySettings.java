package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericArrayResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;

/** The interface IDisplaySettings. */
public interface IDisplaySettings {

  /**
   * Gets screen brightness as numeric body.
   *
   * @return the screen brightness as numeric body
   */
  NumericResult getScreenBrightnessAsNumeric();

  /**
   * Gets screen brightness values as numeric array.
   *
   * @return the screen brightness values as numeric array
   */
  NumericArrayResult getScreenBrightnessValuesAsNumericArray();

  /**
   * Gets screen timeout as numeric body.
   *
   * @return the screen timeout as numeric body
   */
  NumericResult getScreenTimeoutAsNumeric();

  /**
   * Gets screen timeout values as numeric array.
   *
   * @return the screen timeout values as numeric array
   */
  NumericArrayResult getScreenTimeoutValuesAsNumericArray();

  /**
   * Sets screen timeout.
   *
   * @param timeout the timeout
   * @return the simple result
   */
  SResultValue setScreenTimeout(Double timeout);

  /**
   * Enable auto brightness simple result.
   *
   * @return the simple result
   */
  SResultValue enableAutoBrightness();

  /**
   * Disable auto brightness simple result.
   *
   * @return the simple result
   */
  SResultValue disableAutoBrightness();

  /**
   * Is auto brightness enabled boolean result.
   *
   * @return the boolean result
   */
  BooleanResult isAutoBrightnessEnabled();

  /**
   * Sets screen brightness.
   *
   * @param brightness the brightness
   * @return the simple result
   */
  SResultValue setScreenBrightness(Double brightness);
  /**
   * Enable live wallpaper simple result.
   *
   * @return the simple result
   */
  SResultValue enableLiveWallpaper();

  /**
   * Disable live wallpaper simple result.
   *
   * @return the simple result
   */
  SResultValue disableLiveWallpaper();

  /**
   * Is live wallpaper enabled boolean result.
   *
   * @return the boolean result
   */
  BooleanResult isLiveWallpaperEnabled();

  /**
   * Enable auto rotate simple result.
   *
   * @return the simple result
   */
  SResultValue enableAutoRotate();

  /**
   * Disable auto rotate simple result.
   *
   * @return the simple result
   */
  SResultValue disableAutoRotate();

  /**
   * Is auto rotate enabled boolean result.
   *
   * @return the boolean result
   */
  BooleanResult isAutoRotateEnabled();

  /**
   * Enable power save mode simple result.
   *
   * @return the simple result
   */
  SResultValue enablePowerSaveMode();

  /**
   * Disable power save mode simple result.
   *
   * @return the simple result
   */
  SResultValue disablePowerSaveMode();

  /**
   * Is power save enabled boolean result.
   *
   * @return the boolean result
   */
  BooleanResult isPowerSaveEnabled();
}
