/*
 * Reads and changes battery diagnostics through the get, set and exec calls inherited from
 * DiagInternals, each aimed at a fixed node path. Every method builds a fresh result object and
 * sets its status from the call's return. It copies data only when the filled Reference holds a
 * value, so a status can come back with default fields. In the wrapped reads, exceptions are
 * logged and mapped to Failure, except the power-save check, which maps them to NotFound. Enable
 * and disable share one private writer, so the power-save node is written in one place.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.BatteryInfoData;
import com.lannotia.diagnostics.modules.data.BatteryStatsData;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.BatteryInfo;
import com.lannotia.sandy.sandbag.diag.BatteryInfoResult;
import com.lannotia.sandy.sandbag.diag.BatteryUsageInfo;
import com.lannotia.sandy.sandbag.diag.BatteryUsageInfoResult;
import com.lannotia.sandy.sandbag.diag.IBattery;
import com.lannotia.sandy.sandbag.string;

/**
 * This is the class that defines a device Battery, in terms of the methods
 * exposed on this class, as battery related operations that can be performed on
 * a device. <br>
 * <br>
 * It inherits from the internal class amely {@link DiagInternals} that provides
 * plumbing for performing get/set/exec operations.
 */
public class Battery extends DiagInternals implements IBattery {
	/**
	 * Instantiates a new battery, taking {@link DiagnosticsController} as a
	 * parameter.
	 * 
	 * @param controller
	 *            the controller
	 */
	protected Battery(DiagnosticsController controller) {
		super(controller);
	}

	@Override
	public BatteryInfoResult getBatteryInfo() {
		BatteryInfoResult result = new BatteryInfoResult();
		// Declared outside the try so it stays in scope for the get and field copy that follow the
		// catch.
		Reference<BatteryInfoData> batteryInfo = null;
		try {
			batteryInfo = new Reference<BatteryInfoData>(new BatteryInfoData());
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
		// Only the Reference setup is guarded by the try; the get and the copy below run
		// unguarded, so anything they throw reaches the caller.
		result.status = get("/dev/battery/info", batteryInfo, 10000);
		if (batteryInfo.get() != null) {
			// Fields are copied one to one; charger, health, plugged, status and technology go
			// into the value of wrapper objects, the numeric fields go in directly.
			result.value.charger.value = batteryInfo.get().charger;
			result.value.health.value = batteryInfo.get().health;
			result.value.level = batteryInfo.get().level;
			result.value.percentageRemaining = batteryInfo.get().percentage;
			result.value.plugged.value = batteryInfo.get().plugged;
			result.value.status.value = batteryInfo.get().status;
			result.value.technology.value = batteryInfo.get().technology;
			result.value.temperatureInCelcius = batteryInfo.get().temperature;
			result.value.voltageInMV = batteryInfo.get().voltage;
		}
		return result;
	}

	@Override
	public BatteryUsageInfoResult getBatteryUsageInfo() {
		BatteryUsageInfoResult result = new BatteryUsageInfoResult();
		try {
			Reference<BatteryStatsData> batteryStats = new Reference<BatteryStatsData>(
					new BatteryStatsData());
			// Status is assigned before the null check, so a failed status can return with the
			// value fields left at their defaults.
			result.status = get("/dev/battery/stats", batteryStats, 10000);
			if (batteryStats.get() != null) {
				// The cast narrows lifeRemaining to int before it is stored.
				result.value.predictiveBatteryLifeRemainingInSecs = (int) batteryStats
						.get().lifeRemaining;
				// %.2f pads or rounds to two decimals using the default locale, so a rate of 12.3
				// becomes "12.30mA", or "12,30mA" where the locale uses a decimal comma.
				String dischargeRate = String.format("%.2f",
						batteryStats.get().dischargeRate)
						+ "mA";
				result.value.probableBatteryDischargeRate = string
						.getString(dischargeRate);
				result.value.powerSource = string.getString(batteryStats.get()
						.powerSource);
				result.value.chargerValid = batteryStats.get().chargeValidity;
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	// FIXME this function doesn't support the path being passed, its hardcoded
	// to "/launcher/dev/battery/launcher-service"
	@Override
	public SResultValue launchLocationService() {
		SResultValue result = new SResultValue();
		// The exec status is the whole outcome; nothing is read back.
		result.status = exec("/launcher/dev/battery/launcher-service");
		return result;
	}

	@Override
	public BooleanResult isPowerSaveModeEnabled() {
		BooleanResult result = new BooleanResult();
		try {
			Reference<UINT_8> value = new Reference<UINT_8>(new UINT_8());
			// Status comes from the get even when no value is copied, so callers should check
			// status before value.
			result.status = get("/dev/battery/power-save", value);
			if (value.get() != null) {
				// Only a stored byte of exactly 1 counts as enabled; 0 or any other value reads as
				// false.
				result.value = (value.get().getData() == 1);
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			// Unlike the other wrapped reads here, a thrown exception is reported as NotFound
			// rather than Failure.
			result.status = ExecutionStatusCodes.NotFound;
		}
		return result;
	}

	@Override
	public SResultValue enablePowerSaveMode() {
		return mutatePowerSaveMode(true);
	}

	@Override
	public SResultValue disablePowerSaveMode() {
		return mutatePowerSaveMode(false);
	}

	@Override
	public StringResult getBatteryLeftTime() {
		StringResult result = new StringResult();
		try {
			Reference<STRING_ASCII> leftTime = new Reference<STRING_ASCII>(
					new STRING_ASCII());
			// The extra argument 10000 is passed here as in the info, stats and charge-time reads,
			// but not in the power-save read.
			result.status = get("/dev/battery/left-time", leftTime, 10000);
			if (leftTime.get() != null) {
				// The ASCII text is stored as received, with no parsing.
				result.value.value = leftTime.get().getData();
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public StringResult getBatteryChargeTime() {
		StringResult result = new StringResult();
		try {
			Reference<STRING_ASCII> chargeTime = new Reference<STRING_ASCII>(
					new STRING_ASCII());
			result.status = get("/dev/battery/charge-time", chargeTime, 10000);
			if (chargeTime.get() != null) {
				result.value.value = chargeTime.get().getData();
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	/**
	 * Mutate_ power save mode, this is an internal routine to consolidate
	 * Enable and Disable power save mode routines.
	 * 
	 * @param mutate
	 *            the mutate flag
	 * @return the SResponse Value
	 */
	private SResultValue mutatePowerSaveMode(boolean mutate) {
		SResultValue result = new SResultValue();
		// The boolean is handed to the UINT_8 constructor; isPowerSaveModeEnabled reads the same
		// node and treats a byte of 1 as on.
		UINT_8 enabled = new UINT_8(mutate);
		// There is no try here, so an exception from set propagates through enablePowerSaveMode or
		// disablePowerSaveMode to their caller.
		result.status = set("/dev/battery/power-save", enabled);
		return result;
	}

}
