/*
 * Reports total CPU usage as an integer percentage together with the query's status. In debug mode
 * it reports a random value from the math helper with bounds 20 and 100, and returns 200.
 */
package com.lannotia.sanskripts.sandy.cpu;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.CpuUsageInfoResult;

public class Probe {

    public class In {

    }

    public class Out {
        public int usage = 0;
    }

    public int run(IRuntimeContext context, In input, Out output) {
        int status;
        if (context.isDebugEnabled()) {
            output.usage = context.getMath().getRandom(20, 100);
            status = 200;
        } else {
    		CpuUsageInfoResult cpuUsageRslt = context.getDiagnostics().getCpu().getCpuUsageInfo();
    		// Adds the util, system and user percentages, so 10, 5 and 20 give 35.
    		int sum =  cpuUsageRslt.value.percentUtil + cpuUsageRslt.value.percentSystem;
    		output.usage =  sum + cpuUsageRslt.value.percentUser;
			status = cpuUsageRslt.status;
        }
        return status;
    }
}
