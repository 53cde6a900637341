/*
 * Reports the number of foreground apps as a NumericResult. Debug mode sets a fixed 5.0 with
 * status 200; otherwise the diagnostics result is returned with its own status.
 */
package com.lannotia.sanskripts.sandy.memory;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.diag.IApplication;

public class GetForegroundAppsCount {

	public class In {

	}

	public class Out {
		public NumericResult count = new NumericResult();
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status = 200;

		if (context.isDebugEnabled()) {
			
			output.count.value = 5.0;
			output.count.status = 200;

		} else {
			
			IApplication applicationDiagnostics = context.getDiagnostics().getApplication();
			
			// The whole result object replaces the default NumericResult made in Out, so its
			// status and value both come from the query.
			output.count = applicationDiagnostics.getForegroundAppsCount();
			
			status = output.count.status;
		}
		return status;
	}
}
