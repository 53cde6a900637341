package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericArrayResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.StringResult;

/**
 * Interface provides methods for device Audio controls.
 *
 */
public interface IAudio {

  /**
   * Sound controls type SoundControlType
   *
   * @param type The Sound Control Type
   * @return Current Sound Volume of device as NumericResult
   */
  NumericResult getSoundVolume(SoundControlType type);

  /**
   * Set the Sound volume.
   *
   * @param type The Sound Control Type
   * @param soundVolume The sound Volume, which needs to be set
   * @return SResultValue contains result of operation performed.
   */
  SResultValue setSoundVolume(SoundControlType type, int soundVolume);

  /**
   * Return the sound volume values according to the passed sound type.
   *
   * @param type The Sound Control Type
   * @return The minimum and maximum value of sound volume according to the sound type.
   */
  NumericArrayResult getSoundVolumeValuesAsNumericArray(SoundControlType type);

  /**
   * Mutes the Sound of type passed
   *
   * @param type The Sound type which needs to mute.
   * @return SResultValue that contains result of operation performed.
   */
  SResultValue muteSound(SoundControlType type);

  /**
   * Unmutes the Sound of type passed.
   *
   * @return SResultValue that contains result of operation performed.
   */
  SResultValue unmuteSound(SoundControlType type);

  /**
   * Returns a BooleanResult for the given SoundControlType. This is the same type argument
   * muteSound and unmuteSound take, so a mute or unmute can be checked against the same type.
   */
  BooleanResult isSoundMuted(SoundControlType type);

  /** Initiate head phone test */
  SResultValue doHeadphoneTest();

  /** Initiate speaker test */
  SResultValue doSpeakerTest();

  /**
   * Is vibrate enabled boolean result.
   *
   * @return the boolean result
   */
  BooleanResult isVibrateEnabled();

  /**
   * Enable haptic feedback simple result.
   *
   * @return the simple result
   */
  SResultValue enableHapticFeedback();

  /**
   * Disable haptic feedback simple result.
   *
   * @return the simple result
   */
  SResultValue disableHapticFeedback();

  /**
   * Is haptic feedback enabled boolean result.
   *
   * @return the boolean result
   */
  BooleanResult isHapticFeedbackEnabled();

  /**
   * Enable noise suppressor simple result.
   *
   * @return the simple result
   */
  SResultValue enableNoiseSuppressor();

  /**
   * Disable noise suppressor simple result.
   *
   * @return the simple result
   */
  SResultValue disableNoiseSuppressor();

  /**
   * Is noise suppressor enabled boolean result.
   *
   * @return the boolean result
   */
  BooleanResult isNoiseSuppressorEnabled();

  /**
   * Gets output source.
   *
   * @return the output source
   */
  StringResult getOutputSource();
}
