/*
 * Queries CPU speed and returns only the query's status, discarding the value. In debug mode it
 * skips the query and returns 200.
 */
package com.lannotia.sanskripts.sandy.cpu;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.CpuSpeedInfoResult;

public class GetCpuSpeedInfo {
	
    public class In {

    }

    public class Out {

    }
	public int run(IRuntimeContext context, In input, Out output) {
		int status;
		if (context.isDebugEnabled()) {
			status = 200;
		} else {
			CpuSpeedInfoResult rslt = context.getDiagnostics().getCpu().getCpuSpeedInfo();
			status = rslt.status;			
		}
		return status;
	}

}
