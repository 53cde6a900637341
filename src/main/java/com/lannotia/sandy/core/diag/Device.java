/*
 * Reads device-wide diagnostic data (OS and Android build details, OEM identity, clocks, displays,
 * RAM, CPU description and CPU usage) by querying controller nodes through the get and
 * getAttributes helpers inherited from DiagInternals. It copies each answer into the matching
 * sandbag result object. Each reading method follows one pattern: create the result, pass a
 * Reference holding a fresh data object to get, and store the returned status. It then copies
 * fields only if the Reference still holds an object, and on an exception logs it and sets
 * Failure. getAllDisplayAsKeyValueArray lists the display ids that getDisplay then reads one at a
 * time, and no state is kept between calls apart from the controller held by the base class.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.AndroidOsInfoData;
import com.lannotia.diagnostics.modules.data.ClockInfoData;
import com.lannotia.diagnostics.modules.data.CpuInfoData;
import com.lannotia.diagnostics.modules.data.CpuUsage;
import com.lannotia.diagnostics.modules.data.DisplayInfoData;
import com.lannotia.diagnostics.modules.data.InternalMemoryData;
import com.lannotia.diagnostics.modules.data.OemInfoData;
import com.lannotia.diagnostics.modules.data.OsInfoData;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.DateTime;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.diag.ClockResult;
import com.lannotia.sandy.sandbag.diag.CpuInfo;
import com.lannotia.sandy.sandbag.diag.CpuInfoResult;
import com.lannotia.sandy.sandbag.diag.CpuUsageInfoResult;
import com.lannotia.sandy.sandbag.diag.Display;
import com.lannotia.sandy.sandbag.diag.DisplayResult;
import com.lannotia.sandy.sandbag.diag.IDevice;
import com.lannotia.sandy.sandbag.diag.MemoryInfoResult;
import com.lannotia.sandy.sandbag.diag.OemInfoResult;
import com.lannotia.sandy.sandbag.diag.OsInfoResult;
import com.lannotia.sandy.sandbag.string;

import java.util.Date;

public class Device extends DiagInternals implements IDevice {

	/**
	 * Protected, so instances are created from within this package, as the Diagnostics constructor
	 * does.
	 */
	protected Device(DiagnosticsController controller) {
		super(controller);
	}

	@Override
	public OsInfoResult getOsInfo() {
		OsInfoResult result = new OsInfoResult();
		try {
			Reference<OsInfoData> osInfo = new Reference<OsInfoData>(new OsInfoData());
			// This first status is what the caller sees only if the Android query below does not
			// run; once osInfo holds data, the second get overwrites result.status.
			result.status = get("/dev/os", osInfo);
			if (osInfo.get() != null) {
				result.value.firmwareVersion.value = osInfo.get().firmwareVersion;
				result.value.kernelVersion.value = osInfo.get().kernelVersion;
				result.value.osName.value = osInfo.get().osName;
				result.value.osVersion.value = osInfo.get().osVersion;
				
				// The Android-specific node is queried only when the generic OS reference still
				// holds data, so otherwise the build fields and the two flags keep their defaults.
				Reference<AndroidOsInfoData> androidOsInfo = new Reference<AndroidOsInfoData>(new AndroidOsInfoData());
				result.status = get("/ext/sys/android/dev/os", androidOsInfo);
				if (androidOsInfo.get() != null) {
					result.value.buildId.value = androidOsInfo.get().buildId;
					result.value.buildTags.value = androidOsInfo.get().buildTags;
					result.value.buildType.value = androidOsInfo.get().buildType;
					result.value.codeName.value = androidOsInfo.get().codeName;
					result.value.sdkLevel.value = androidOsInfo.get().sdkLevel;
					
					result.value.isDebugEnabled = androidOsInfo.get().isDebugEnabled;
					result.value.isRooted = androidOsInfo.get().isRooted;
				}

			}
		} catch (Exception e) {
			// Any exception is logged and turned into
			// status 420 instead of propagating. Fields copied before the throw stay set.
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public OemInfoResult getOemInfo() {
		OemInfoResult result = new OemInfoResult();
		try {
			Reference<OemInfoData> oemInfo = new Reference<OemInfoData>(new OemInfoData());
			// Same pattern as getOsInfo with a single node: the status of this one query is the
			// result's status, and the OEM strings are copied only when the reference still holds
			// data.
			result.status = get("/dev/oem", oemInfo);
			if (oemInfo.get() != null) {
				result.value.board.value = oemInfo.get().board;
				result.value.brand.value = oemInfo.get().brand;
				result.value.device.value = oemInfo.get().device;
				result.value.hardware.value = oemInfo.get().hardware;
				result.value.manufacturer.value = oemInfo.get().manufacturer;
				result.value.model.value = oemInfo.get().model;
				result.value.product.value = oemInfo.get().product;
				result.value.serial.value = oemInfo.get().serial;
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
			
		}
		return result;
	}

	@Override
	public ClockResult getClock() {
		
		ClockResult result = new ClockResult();
		
		try {
			Reference<ClockInfoData> clockInfo = new Reference<ClockInfoData>(new ClockInfoData());
			result.status = get("/dev/clock", clockInfo);
			
			if (clockInfo.get() != null) {
				// java.util.Date reads each long as milliseconds since the epoch, so 1000 becomes
				// one second past the epoch, before it is wrapped in a sandbag DateTime; realTime
				// and upTime get the same conversion.
				result.value.epochTime = new DateTime(new Date(clockInfo.get().epochTime));
				result.value.realTime = new DateTime(new Date(clockInfo.get().realTime));
				result.value.upTime = new DateTime(new Date(clockInfo.get().upTime));
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}
		
		return result;
	}

	@Override
	public KeyValueArrayResult getAllDisplayAsKeyValueArray() {
		KeyValueArrayResult result = new KeyValueArrayResult();
		// There is no try block in this method, so an exception from the controller reaches the
		// caller instead of becoming Failure.
		String[] list = getAttributes("/dev/display/devices");
		if (list != null) {
			// Each attribute name n becomes the pair (n, n); these names are the ids that
			// getDisplay puts into its node path.
			for (String value : list) {
				((DataArray) result.value).add(new KeyValuePair(value, value));
			}
		}
		// The status is Ok even when getAttributes returned null, which yields an empty array
		// rather than an error.
		result.status = ExecutionStatusCodes.Ok;
		return result;
	}

	@Override
	public DisplayResult getDisplay(string id) {

		DisplayResult result = new DisplayResult();
		
		try {
			Reference<DisplayInfoData> displayInfo = new Reference<DisplayInfoData>(new DisplayInfoData());
			// id.value is put into the node path, so an id n reads "/dev/display/devices/n"; a
			// null id throws inside the try and therefore comes back as Failure.
			result.status = get(String.format("/dev/display/devices/%s", id.value), displayInfo);
			
			if (displayInfo.get() != null) {
				result.value.address.value = displayInfo.get().address;
				result.value.name.value = displayInfo.get().name;
				result.value.type.value = displayInfo.get().type;
				result.value.density = displayInfo.get().density;
				result.value.height = displayInfo.get().height;
				result.value.width = displayInfo.get().width;
				result.value.id = displayInfo.get().id;
				result.value.refreshrate = displayInfo.get().refreshrate;
				result.value.rotation = displayInfo.get().rotation;
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		
		return result;
	}

	@Override
	public MemoryInfoResult getSystemRamAsMemoryInfo() {
		
		MemoryInfoResult result = new MemoryInfoResult();
		
		try {
			Reference<InternalMemoryData> memInfo = new Reference<InternalMemoryData>(new InternalMemoryData());
			result.status = get("/dev/memory/info", memInfo);
			
			// Only free and total are copied; with an empty reference the result keeps its
			// defaults.
			if (memInfo.get() != null) {
				result.value.free = memInfo.get().free;
				result.value.total = memInfo.get().total;
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		
		return result;
	}

	@Override
	public CpuInfoResult getCpuInfo() {
		CpuInfoResult result = new CpuInfoResult();
		try {
			Reference<CpuInfoData> cpuInfo = new Reference<CpuInfoData>(new CpuInfoData());
			result.status = get("/dev/cpu/info", cpuInfo);
			if (cpuInfo.get() != null) {
				// A single CpuInfo is built from the one CpuInfoData that was read, so the result
				// list gains at most one entry per call.
				CpuInfo info = new CpuInfo();
				info.cpuCount = cpuInfo.get().cpuCount;
				info.processorName.value = cpuInfo.get().processorName;
				info.hardware.value = cpuInfo.get().hardware;
				info.features.value = cpuInfo.get().features;
				info.cpuImplementer.value = cpuInfo.get().cpuImplementer;
				info.cpuArchitecture.value = cpuInfo.get().cpuArchitecture;
				info.cpuVariant.value = cpuInfo.get().cpuVariant;
				info.cpuPart.value = cpuInfo.get().cpuPart;
				info.cpuRevision.value = cpuInfo.get().cpuRevision;
				info.revision.value = cpuInfo.get().revision;
				info.serial.value = cpuInfo.get().serial;
				result.value.add(info);
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	@Override
	public CpuUsageInfoResult getCpuUsageInfo() {
		
		CpuUsageInfoResult result = new CpuUsageInfoResult();
		
		try {
			Reference<CpuUsage> cpuUsage = new Reference<CpuUsage>(new CpuUsage());
			result.status = get("/dev/cpu/usage", cpuUsage);
			
			if (cpuUsage.get() != null) {
				result.value.percentIdle = cpuUsage.get().percentIdle;
				result.value.percentSystem = cpuUsage.get().percentSystem;
				result.value.percentUser = cpuUsage.get().percentUser;
				result.value.percentUtil = cpuUsage.get().percentUtil;
				// The data object's processesCount feeds the result's processes field.
				result.value.processes = cpuUsage.get().processesCount;
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		
		return result;
	}

}
