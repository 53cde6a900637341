/*
 * Reports whether Wi-Fi auto-scanning is enabled, setting the field only on a 200 status and
 * returning 420 for any other; debug mode returns at once and leaves the field false.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class GetWiFiScanning {

	public class In {

	}

	public class Out {

		public boolean isWiFiscanningEnabled;

	}

	public int run(IRuntimeContext ctx, In in , Out out) {
		if (true == ctx.isDebugEnabled()) {
           
            return 200;
        }
		
		BooleanResult rslt = ctx.getDiagnostics().getWiFi().isAutoScanningEnabled();
		if (rslt.status == 200) {
			out.isWiFiscanningEnabled = rslt.value;
		}
		return rslt.status == 200 ? 200 : 420;
	}

}
