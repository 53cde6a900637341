/*
 * Handles process diagnostics by passing "/proc" paths to the DiagInternals helpers. The list
 * method names the entries under "/proc" and treats each as a process id. The info method fetches
 * one id's record and copies its fields into the result. The kill method sends a kill command for
 * one id. Each call stands alone, and no state is shared between calls.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.ProcessData;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IProcess;
import com.lannotia.sandy.sandbag.diag.ProcessInfo;
import com.lannotia.sandy.sandbag.diag.ProcessInfoResult;
import com.lannotia.sandy.sandbag.string;

public class Process extends DiagInternals implements IProcess {

	protected Process(final DiagnosticsController c) {
		super(c);
	}

	@Override
	public KeyValueArrayResult getAllProcessInfoAsKeyValueArray() {
		final KeyValueArrayResult result = new KeyValueArrayResult();

		// A null from getAttributes leaves the list empty, yet the status is still set to 0xc8.
		final String[] processIds = this.getAttributes("/proc");
		if (processIds != null) {
			for (String processId : processIds) {
				// The id string serves as both key and value, so callers can pass either one back
				// to getProcessInfo.
				result.value.add(new KeyValuePair(processId, processId));
			}
		}

		result.status = 0xc8;
		return result;
	}

	@Override
	public ProcessInfoResult getProcessInfo(final string processId) {
		final ProcessInfoResult data = new ProcessInfoResult();
		try {
			final Reference<ProcessData> _data = new Reference<ProcessData>(new ProcessData());
			// A non-numeric id makes parseInt throw, and the catch below turns that into Failure.
			// Formatting the int keeps the path numeric, so "42" becomes "/proc/42/info".
			int id = Integer.parseInt(processId.toString());
			data.status = get(String.format("/proc/%d/info", id), _data);
			// The status comes from get. The fields are copied only when get left a non-null
			// record.
			if (_data.get() != null) {
				data.value.appname.value = _data.get().APPNAME;
				data.value.cpu.value = _data.get().CPU;
				data.value.name.value = _data.get().NAME;
				data.value.packagename.value = _data.get().PACKAGENAME;
				data.value.pc.value = _data.get().PC;
				data.value.pcy.value = _data.get().PCY;
				data.value.pid.value = _data.get().PID;
				data.value.ppid.value = _data.get().PPID;
				data.value.pr.value = _data.get().PR;
				data.value.pss.value = _data.get().PSS;
				data.value.rss.value = _data.get().RSS;
				data.value.state.value = _data.get().STATE;
				data.value.thread.value = _data.get().THREAD;
				data.value.uid.value = _data.get().UID;
				data.value.user.value = _data.get().USER;
				data.value.uss.value = _data.get().USS;
				data.value.versioncode.value = _data.get().VERSIONCODE;
				data.value.versionname.value = _data.get().VERSIONNAME;
				data.value.vsize.value = _data.get().VSIZE;
				data.value.vss.value = _data.get().VSS;
				data.value.wchan.value = _data.get().WCHAN;
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = ExecutionStatusCodes.Failure;
		}

		return data;
	}

	@Override
	public SResultValue killProcess(final int processId) {
		final SResultValue data = new SResultValue();
		// A pid of 42 gives "/proc/42/kill", and exec's status is returned unchanged.
		data.status = exec(String.format("/proc/%d/kill", processId));
		return data;
	}
}
