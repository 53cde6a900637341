/*
 * Turns Wi-Fi on and, on success, sets the Wi-Fi fix clicked flag in the network map; a null or
 * non-200 result gives 420, and debug mode returns 200 without acting.
 */
package com.lannotia.att.devicehelp.skripts.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class EnableWiFi {
	
	public class Out {                   
	}
	public class In {                    
	}
	
	public int run (IRuntimeContext ctx, In in, Out out) {        
		int res = 200;
		if(ctx.isDebugEnabled()) {
			return res;
		}
		
		SResultValue rslt = ctx.getDiagnostics().getWiFi().enableWifi();
		if (rslt == null || rslt.status != 200) {
			res = 420;
		} else {
			ctx.getNetworkMap().put("network.probe.wifi.fix.clicked", true);
		}
		return res;
	}

}
