/*
 * Reports CPU core count, speed text and total utilisation by querying the diagnostics CPU service
 * three times in turn. The returned status comes only from the usage query. In debug mode no query
 * is made, the outputs keep their defaults and 200 is returned.
 */
package com.lannotia.sanskripts.sandy.cpu;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.CpuCoreInfoResult;
import com.lannotia.sandy.sandbag.diag.CpuSpeedInfoResult;
import com.lannotia.sandy.sandbag.diag.CpuUsageInfoResult;
import com.lannotia.sandy.sandbag.string;

public class GetCpuInfo {

	public class In {

	}

	public class Out {
		public int cores;
		public double used;
		public string speed = new string();
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status;
		if (context.isDebugEnabled()) {
			status = 200;
		} else {
			CpuCoreInfoResult cpuCoreInfoRslt = context.getDiagnostics()
					.getCpu().getCpuCoreInfo();
			output.cores = cpuCoreInfoRslt.value.cpuCore;
			CpuSpeedInfoResult cpuSpeedInfoRslt = context.getDiagnostics()
					.getCpu().getCpuSpeedInfo();
			output.speed = cpuSpeedInfoRslt.value.cpuSpeed;
			CpuUsageInfoResult cpuUsageRslt = context.getDiagnostics().getCpu()
					.getCpuUsageInfo();
			// The total is the sum of the three percentages, so 10, 5 and 20 give 35.0.
			output.used = (double) cpuUsageRslt.value.percentUtil
					+ cpuUsageRslt.value.percentSystem
					+ cpuUsageRslt.value.percentUser;
			status = cpuUsageRslt.status;
		}
		return status;
	}
}
