/*
 * Reports the Wi-Fi hotspot state and, when that state is Enabled, the hotspot count.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiState;

public class GetWifiAPState {

	public class In {

	}

	public class Out {

		public WifiState state;

		/**
		 * Stays -1 unless the state is Enabled and the count query returns 200.
		 */
		public int count = -1;

	}

	public int run(IRuntimeContext ctx, In in , Out out) {
		if (true == ctx.isDebugEnabled()) {
         
			// Debug mode reports an enabled hotspot with the count left at -1.
			out.state = WifiState.Enabled;
			out.count = -1;
			return 200;
		} 
		
		WiFiStateResult rslt = ctx.getDiagnostics().getWiFi().getWifiApState();
		// A failed state query returns its own status rather than a fixed code, and state is left
		// unset.
		if (rslt.status != 200)
			return rslt.status;
		out.state = rslt.value.wifiState;
		if (rslt.value.wifiState == WifiState.Enabled) {
			NumericResult rslt2 = ctx.getDiagnostics().getWiFi().getWifiApCount();
			if (rslt2.status == 200) {
				out.count = rslt2.ToInt32();
			}
		}
		return 200;
	}

}
