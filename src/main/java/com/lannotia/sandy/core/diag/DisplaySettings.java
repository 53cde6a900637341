/*
 * Reads and changes display settings (brightness, screen timeout, auto-rotation, auto-brightness,
 * live wallpaper) through controller nodes under /dev/display, and passes power-save requests to a
 * Battery it owns. Getters query a node into a Reference, store the status, convert the typed
 * value when the reference holds one, and turn any exception into Failure. Setters build a typed
 * value and write it with set, without a try block, so their exceptions reach the caller. Range
 * strings are parsed by the DiagInternals helpers: brightness as a dash or comma range, timeout
 * with unit words turned into milliseconds.
 */
package com.lannotia.sandy.core.diag;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.NumericArrayResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;

public class DisplaySettings extends DiagInternals implements IDisplaySettings {

	/**
	 * Used only to start the live-wallpaper chooser activity.
	 */
	private final Context context;
	// power save is the battery's node
	private final Battery battery;

	protected DisplaySettings(DiagnosticsController controller, Context context) {
		super(controller);
		this.context = context;
		this.battery = new Battery(controller);
	}

	@Override
	public NumericArrayResult getScreenBrightnessValuesAsNumericArray() {
		NumericArrayResult result = new NumericArrayResult();

		try {

			Reference<STRING_UNICODE> range = new Reference<STRING_UNICODE>(new STRING_UNICODE());
			result.status = get("/dev/display/brightness/range", range);
			if (range.get() != null) {
				// Parse errors from toNumericArray, such as a two-part "0-255", are caught below
				// and give Failure.
				result.value = toNumericArray(range.get().getData());
			}
		} catch (Exception ex) {	
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	@Override
	public NumericResult getScreenBrightnessAsNumeric() {
		NumericResult result = new NumericResult();

		try {

			Reference<UINT_32> value = new Reference<UINT_32>(new UINT_32());
			result.status = get("/dev/display/brightness/value", value);
			if (value.get() != null) {
				result.value = value.get().getData().doubleValue();
			}
		} catch (Exception ex) {	
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	@Override
	public SResultValue setScreenBrightness(Double value) {
		SResultValue result = new SResultValue();

		UINT_32 level = new UINT_32();
		// The long cast truncates the Double, so 127.9 is written as 127; a null value throws
		// NullPointerException straight to the caller.
		level.setData(new UnsignedInteger(
				(long) value.doubleValue()
				));

		result.status = set("/dev/display/brightness/value", level);

		return result;
	}

	@Override
	public NumericArrayResult getScreenTimeoutValuesAsNumericArray() {
		NumericArrayResult result = new NumericArrayResult();

		try {

			Reference<STRING_UNICODE> range = new Reference<STRING_UNICODE>(new STRING_UNICODE());
			result.status = get("/dev/display/screen-timeout/range", range);
			if (range.get() != null) {
				// Unit words become milliseconds, e.g. "30 seconds,1 minute" gives [30000.0,
				// 60000.0]; getScreenTimeoutAsNumeric returns the node's number without any such
				// conversion.
				result.value = toNumericIntegerArray(range.get().getData());
			}
		} catch (Exception ex) {	
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	@Override
	public NumericResult getScreenTimeoutAsNumeric() {
		NumericResult result = new NumericResult();

		try {

			Reference<UINT_32> value = new Reference<UINT_32>(new UINT_32());
			result.status = get("/dev/display/screen-timeout/value", value);
			if (value.get() != null) {
				result.value = value.get().getData().doubleValue(); 
			}
		} catch (Exception ex) {	
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	@Override
	public SResultValue setScreenTimeout(Double value) {
		SResultValue result = new SResultValue();

		UINT_32 level = new UINT_32();
		// Same truncation as in setScreenBrightness: 15000.5 is written as 15000.
		level.setData(new UnsignedInteger(
				(long) value.doubleValue()
				));

		result.status = set("/dev/display/screen-timeout/value", level);

		return result;
	}

	@Override
	public BooleanResult isPowerSaveEnabled() {
		// Delegates to this object's own Battery, so status and value come straight from it.
		return battery.isPowerSaveModeEnabled();
	}

	@Override
	public SResultValue enablePowerSaveMode() {
		return battery.enablePowerSaveMode();
	}

	@Override
	public SResultValue disablePowerSaveMode() {
		return battery.disablePowerSaveMode();
	}

	@Override
	public BooleanResult isLiveWallpaperEnabled() {
		BooleanResult result = new BooleanResult();

		try {
			Reference<UINT_8> enabled = new Reference<UINT_8>(new UINT_8());
			result.status = get("/dev/display/wallpaper/is-live", enabled);
			if (enabled.get() != null) {
				// Only a byte equal to 1 counts as enabled; 0 or any other value reads as false.
				result.value = enabled.get().getData().byteValue()==1 ? true : false;
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	@Override
	public SResultValue disableLiveWallpaper() {
		SResultValue result = new SResultValue();
		// exec with only a node passes no arguments, and its status is returned as is.
		result.status = exec("/dev/display/wallpaper/disable-live");
		return result;
	}

	@Override
	public SResultValue enableLiveWallpaper() {
		// No node switches a live wallpaper on: the user picks one in the system's chooser.
		SResultValue result = new SResultValue();
		try {
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
			// Activity, as Android requires; when no app handles the chooser intent,
			// ActivityNotFoundException maps to NotFound, and Ok only means the chooser was
			// started.
			context.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			result.status = ExecutionStatusCodes.Ok;
		} catch (ActivityNotFoundException ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	@Override
	public BooleanResult isAutoRotateEnabled() {
		BooleanResult result = new BooleanResult();

		try {
			Reference<UINT_8> enabled = new Reference<UINT_8>(new UINT_8());
			result.status = get("/dev/display/auto-rotation", enabled);
			if (enabled.get() != null) {
				result.value = enabled.get().getData().byteValue()==1 ? true : false;
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	/**
	 * Shared by enableAutoRotate and disableAutoRotate: the boolean is wrapped in UINT_8 and
	 * written to the same node that isAutoRotateEnabled reads.
	 */
	private SResultValue mutateAutoRotate(boolean mutate) {
		SResultValue result = new SResultValue();
		UINT_8 enabled = new UINT_8(mutate);
		result.status = set("/dev/display/auto-rotation", enabled);
		return result;
	}

	@Override
	public SResultValue enableAutoRotate() {
		return mutateAutoRotate(true);
	}

	@Override
	public SResultValue disableAutoRotate() {
		return mutateAutoRotate(false);
	}

	@Override
	public BooleanResult isAutoBrightnessEnabled() {
		BooleanResult result = new BooleanResult();

		try {
			Reference<UINT_8> enabled = new Reference<UINT_8>(new UINT_8());
			result.status = get("/dev/display/auto-brightness", enabled);
			if (enabled.get() != null) {
				result.value = enabled.get().getData().byteValue()==1 ? true : false;
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}

		return result;
	}

	/**
	 * Same as mutateAutoRotate, for the auto-brightness node.
	 */
	private SResultValue mutateAutoBrightness(boolean mutate) {
		SResultValue result = new SResultValue();
		UINT_8 enabled = new UINT_8(mutate);
		result.status = set("/dev/display/auto-brightness", enabled);
		return result;
	}

	@Override
	public SResultValue enableAutoBrightness() {
		return mutateAutoBrightness(true);
	}

	@Override
	public SResultValue disableAutoBrightness() {
		return mutateAutoBrightness(false);
	}

}
