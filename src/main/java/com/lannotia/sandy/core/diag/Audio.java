package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.NumericArrayResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.IAudio;
import com.lannotia.sandy.sandbag.diag.SoundControlType;
import com.lannotia.sandy.sandbag.string;

/**
 * This is the class that defines a device Audio, in terms of the methods
 * exposed on this class, as audio related operations that can be performed on a
 * device. <br>
 * <br>
 * It inherits from the internal class amely {@link DiagInternals} that provides
 * plumbing for performing get/set/exec operations.
 */
public class Audio extends DiagInternals implements IAudio {
	/**
	 * Instantiates a new audio, taking {@link DiagnosticsController} as a
	 * parameter.
	 * 
	 * @param controller
	 *            the controller
	 */
	protected Audio(DiagnosticsController controller) {
		super(controller);
	}

	@Override
	public BooleanResult isSoundMuted(SoundControlType inputType) {
		BooleanResult result = new BooleanResult();
		try {
			Reference<UINT_8> muted = new Reference<UINT_8>(new UINT_8());

			// TODO Make sure the sound types map correctly

			switch (inputType) {
			// System has no node, so 404 is set without any get. The null check below still runs
			// on the unread holder it was created with.
			case System:
				result.status = ExecutionStatusCodes.NotFound;
				break;
			case Media:
				result.status = get("/dev/audio/music/mute", muted);
				break;
			case Ringtone:
				result.status = get("/dev/audio/ringer/mute", muted);
				break;
			case Call:
				result.status = get("/dev/audio/call/mute", muted);
				break;
			case Notifications:
				result.status = get("/dev/audio/notification/mute", muted);
				break;
			case Alarm:
				result.status = get("/dev/audio/alarm/mute", muted);
				break;
			}
			// Only a data value of exactly 1 counts as muted. Any other value reads as unmuted.
			if (muted.get() != null) {
				result.value = (muted.get().getData() == 1);
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			// Any exception overwrites the status from get with 420.
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	/**
	 * Mute sound. This is an internal routine to help get a one-line
	 * implementation of Mute and UnMute.
	 * 
	 * @param inputType
	 *            the Type of sound.
	 * @param mute
	 *            the mute flag
	 * @return the SResponse Value
	 */
	private SResultValue muteSound(SoundControlType inputType, boolean mute) {
		SResultValue result = new SResultValue();
		UINT_8 muted = new UINT_8(mute);

		// On the write path, System has no node. dmNode stays null and the
		// result is 404 without calling set.
		String dmNode = null;
		switch (inputType) {
		case System:
			break;
		case Notifications:
			dmNode = "/dev/audio/notification/mute";
			break;
		case Media:
			dmNode = "/dev/audio/music/mute";
			break;
		case Ringtone:
			dmNode = "/dev/audio/ringer/mute";
			break;
		case Call:
			dmNode = "/dev/audio/call/mute";
			break;
		case Alarm:
			dmNode = "/dev/audio/alarm/mute";
			break;
		}
		if (dmNode != null) {
			result.status = set(dmNode, muted);
		} else {
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	@Override
	public SResultValue muteSound(SoundControlType inputType) {
		return muteSound(inputType, true);
	}

	@Override
	public SResultValue unmuteSound(SoundControlType inputType) {
		return muteSound(inputType, false);
	}

	@Override
	public BooleanResult isVibrateEnabled() {
		BooleanResult result = new BooleanResult();
		try {
			Reference<STRING_UNICODE> value = new Reference<STRING_UNICODE>(
					new STRING_UNICODE());
			// Vibrate is reported only for an exact, case-sensitive match of the mode string
			// "Vibrate". Any other mode is false.
			result.status = get("/dev/audio/ringer/mode", value);
			value.get().getData();
			if (value.get() != null) {
				result.value = (value.get().getData().compareTo("Vibrate") == 0);
			}

		} catch (Exception e) {
			ApLog.printStackTrace(e);
			// Failures here report 404, whereas the volume and mute reads report 420.
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	@Override
	public NumericArrayResult getSoundVolumeValuesAsNumericArray(
			SoundControlType inputType) {
		NumericArrayResult result = new NumericArrayResult();
		try {
			Reference<STRING_UNICODE> range = new Reference<STRING_UNICODE>(
					new STRING_UNICODE());

			// TODO Make sure the sound types map correctly
			switch (inputType) {
			case System:
				result.status = ExecutionStatusCodes.NotFound;
				break;
			case Media:
				result.status = get("/dev/audio/music/range", range);
				break;
			case Ringtone:
				result.status = get("/dev/audio/ringer/range", range);
				break;
			case Call:
				result.status = get("/dev/audio/call/range", range);
				break;
			case Notifications:
				result.status = get("/dev/audio/notification/range", range);
				break;
			case Alarm:
				result.status = get("/dev/audio/alarm/range", range);
				break;
			}
			if (range.get() != null) {
				// The range node returns a single string, and toNumericArray turns it into the
				// numeric array.
				result.value = toNumericArray(range.get().getData());
			}

		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public NumericResult getSoundVolume(SoundControlType inputType) {
		NumericResult result = new NumericResult();
		try {
			Reference<UINT_16> level = new Reference<UINT_16>(new UINT_16());

			// TODO Make sure the sound types map correctly
			switch (inputType) {
			case System:
				result.status = ExecutionStatusCodes.NotFound;
				break;
			case Media:
				result.status = get("/dev/audio/music/level", level);
				break;
			case Ringtone:
				result.status = get("/dev/audio/ringer/level", level);
				break;
			case Call:
				result.status = get("/dev/audio/call/level", level);
				break;
			case Notifications:
				result.status = get("/dev/audio/notification/level", level);
				break;
			case Alarm:
				result.status = get("/dev/audio/alarm/level", level);
				break;
			}
			if (level.get() != null) {
				// The unsigned 16-bit level is widened to double for NumericResult.
				result.value = level.get().getData().doubleValue();
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	@Override
	public SResultValue setSoundVolume(SoundControlType inputType, int value) {
		SResultValue result = new SResultValue();
		try {
			UINT_16 level = new UINT_16();
			// The int is wrapped before the switch. If that conversion throws, every type, System
			// included, reports 420 rather than 404.
			level.setData(new UnsignedShort(value));

			// TODO Make sure the sound types map correctly
			switch (inputType) {
			// System writes nothing and reports 404.
			case System:
				result.status = ExecutionStatusCodes.NotFound;
				break;
			case Media:
				result.status = set("/dev/audio/music/level", level);
				break;
			case Ringtone:
				result.status = set("/dev/audio/ringer/level", level);
				break;
			case Call:
				result.status = set("/dev/audio/call/level", level);
				break;
			case Notifications:
				result.status = set("/dev/audio/notification/level", level);
				break;
			case Alarm:
				result.status = set("/dev/audio/alarm/level", level);
				break;
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public BooleanResult isHapticFeedbackEnabled() {
		BooleanResult result = new BooleanResult();
		try {
			Reference<UINT_8> value = new Reference<UINT_8>(new UINT_8());
			result.status = get("/dev/audio/haptic", value);
			if (value.get() != null) {
				result.value = (value.get().getData() == 1);
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	/**
	 * Mutate the haptic, this method is an internal routine to consolidate Enable
	 * and Disable haptic methods.
	 * 
	 * @param mutate
	 *            the mutate hapic flag.
	 * @return the SResponse Value.
	 */
	private SResultValue mutateHaptic(boolean mutate) {
		SResultValue result = new SResultValue();
		UINT_8 value = new UINT_8(mutate);
		// The same haptic node is used for reading and writing, so the written flag is what
		// isHapticFeedbackEnabled reads back as 1 or not.
		result.status = set("/dev/audio/haptic", value);
		return result;
	}

	@Override
	public SResultValue enableHapticFeedback() {
		return mutateHaptic(true);
	}

	@Override
	public SResultValue disableHapticFeedback() {
		return mutateHaptic(false);
	}

	@Override
	public SResultValue doSpeakerTest() {

		// No device call is made, and this always reports 404.
		SResultValue value = new SResultValue();
		value.status = ExecutionStatusCodes.NotFound;
		return value;
	}

	@Override
	public SResultValue doHeadphoneTest() {
		// No device call is made, and this always reports 404.
		SResultValue value = new SResultValue();
		value.status = ExecutionStatusCodes.NotFound;
		return value;
	}

	@Override
	public BooleanResult isNoiseSuppressorEnabled() {
		BooleanResult result = new BooleanResult();
		try {
			Reference<UINT_8> value = new Reference<UINT_8>(new UINT_8());
			result.status = get("/dev/audio/effects/noise-suppressor", value);
			if (value.get() != null) {
				// As with the other flags, only 1 means enabled.
				result.value = (value.get().getData() == 1);

			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	@Override
	public SResultValue enableNoiseSuppressor() {
		return controlNoiceSuppressor(true);
	}

	@Override
	public SResultValue disableNoiseSuppressor() {
		return controlNoiceSuppressor(false);
	}

	@Override
	public StringResult getOutputSource() {
		StringResult result = new StringResult();
		try {

			Reference<STRING_UNICODE> value = new Reference<STRING_UNICODE>(
					new STRING_UNICODE());
			result.status = get("/dev/audio/output/source", value);
			if (value.get() != null) {
				// The Unicode node value is wrapped in the scripting string type before being
				// returned.
				result.value = string.getString(value.get().getData());
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	/**
	 * Control/Mutate Noice Suppressor (noise suppression). This is an internal
	 * routine to consolidate Enable and Disable routines into a function.
	 * 
	 * @param noiseSuppressor
	 *            the mutate noise suppressor flag.
	 * @return the SResponse Value.
	 */
	private SResultValue controlNoiceSuppressor(boolean noiseSuppressor) {
		SResultValue result = new SResultValue();
		UINT_8 value = new UINT_8(noiseSuppressor);
		// The same node is read by isNoiseSuppressorEnabled, where only 1 counts as enabled.
		result.status = set("/dev/audio/effects/noise-suppressor", value);
		return result;
	}
}
