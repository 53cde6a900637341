package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.diagnostics.modules.data.CpuCoreData;
import com.lannotia.diagnostics.modules.data.CpuSpeedData;
import com.lannotia.diagnostics.modules.data.CpuUsage;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.diag.CpuCore;
import com.lannotia.sandy.sandbag.diag.CpuCoreInfoResult;
import com.lannotia.sandy.sandbag.diag.CpuSpeed;
import com.lannotia.sandy.sandbag.diag.CpuSpeedInfoResult;
import com.lannotia.sandy.sandbag.diag.CpuUsageInfo;
import com.lannotia.sandy.sandbag.diag.CpuUsageInfoResult;
import com.lannotia.sandy.sandbag.diag.ICpu;
import com.lannotia.sandy.sandbag.string;

/**
 * This is the class that defines a device Cpu, in terms of the methods exposed
 * on this class, as cpu related operations that can be performed on a device. <br>
 * <br>
 * It inherits from the internal class amely {@link DiagInternals} that provides
 * plumbing for performing get/set/exec operations.
 */
public class Cpu extends DiagInternals implements ICpu {
	
	/**
	 * Instantiates a new cpu, taking {@link DiagnosticsController} as a parameter.
	 * 
	 * @param controller
	 *            the controller
	 */
	protected Cpu(DiagnosticsController controller) {
		super(controller);
	}

	@Override
	public CpuSpeedInfoResult getCpuSpeedInfo() {
		CpuSpeedInfoResult speedRslt = new CpuSpeedInfoResult();
		try {
			Reference<CpuSpeedData> cpuSpeed = new Reference<CpuSpeedData>(
					new CpuSpeedData());

			speedRslt.status = get("/dev/cpu/speed", cpuSpeed);
			if (cpuSpeed.get() != null) {
				// Core speed is handed over as a scripting string, not as a number.
				speedRslt.value.cpuSpeed =
						string.getString(cpuSpeed.get().coreSpeed);
			}
		} catch (Exception e) {
			// Exceptions become 420 without being logged, unlike the other diagnostics classes.
			speedRslt.status = ExecutionStatusCodes.Failure;
		}
		return speedRslt;

	}

	@Override
	public CpuCoreInfoResult getCpuCoreInfo() {
		CpuCoreInfoResult coreRslt = new CpuCoreInfoResult();
		try {
			Reference<CpuCoreData> cpuCore = new Reference<CpuCoreData>(
					new CpuCoreData());
			coreRslt.status = get("/dev/cpu/core", cpuCore, 10000);
			if (cpuCore.get() != null) {
				// The core data is assigned as is, with no conversion.
				coreRslt.value.cpuCore = cpuCore.get().cpuCore;
			}
		} catch (Exception e) {
			// Same handling as the speed read: 420 is set and nothing is logged.
			coreRslt.status = ExecutionStatusCodes.Failure;
		}
		return coreRslt;
	}

	@Override
	public CpuUsageInfoResult getCpuUsageInfo() {
		CpuUsageInfoResult result = new CpuUsageInfoResult();
		try {
			Reference<CpuUsage> cpuUsage = new Reference<CpuUsage>(
					new CpuUsage());
			result.status = get("/dev/cpu/usage", cpuUsage, 10000);
			if (cpuUsage.get() != null) {
				// The usage percentages are copied unchanged from the device data.
				result.value.percentIdle = cpuUsage.get().percentIdle;
				result.value.percentSystem = cpuUsage.get().percentSystem;
				result.value.percentUser = cpuUsage.get().percentUser;
				result.value.percentUtil = cpuUsage.get().percentUtil;
				// processesCount is exposed under the name processes.
				result.value.processes = cpuUsage.get().processesCount;
			}
		} catch (Exception e) {
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}
}
