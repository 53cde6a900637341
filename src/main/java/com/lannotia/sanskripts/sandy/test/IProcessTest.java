/*
 * Lists all processes as key/value pairs, then looks up details for one of them, logging each
 * result with a stopwatch reading through the shared logger. The logger's collected output becomes
 * the result string. The work happens only when debug mode is off, and the method returns 200
 * either way.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.diag.IProcess;
import com.lannotia.sandy.sandbag.string;

public class IProcessTest {

	public class In {
	}

	public class Out {
		public string result = new string();
	}

	public int run (IRuntimeContext ctx, In in, Out out) {
		if (!ctx.isDebugEnabled() ) {
			IStopwatch sw = ctx.getStopwatch();
			ILogger logger = ctx.getLogger();
			IProcess process = ctx.getDiagnostics().getProcess();

			KeyValueArrayResult processes = process.getAllProcessInfoAsKeyValueArray();

			sw.reset();
			logger.instrument("processes", processes, sw);
			
			// The argument is evaluated after the reset, so the timing covers the lookup. Only the
			// first entry's key is queried, so the process list needs at least one item.
			sw.reset();
			logger.instrument("getProcessInfo", process.getProcessInfo(processes.value.getItem(0).key), sw);
			

			out.result = logger.getInstrumentedResult();
		}
		return 200;
	}
};
