/*
 * Turns airplane mode off and, on success, sets the Wi-Fi fix clicked flag in the network map,
 * plus an airplane-mode clicked flag on Android versions newer than P. A null or non-200 result
 * returns 420; debug mode returns 200 without acting.
 */
package com.lannotia.att.devicehelp.skripts.network;

import android.os.Build;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class DisableAirplaneMode {
	
	public class Out {                   
	}
	public class In {                    
	}
	
	public int run (IRuntimeContext ctx, In in, Out out) {        
		int res = 200;
		if(ctx.isDebugEnabled()) {
			return res;
		}
		
		SResultValue rslt = ctx.getDiagnostics().getNetwork().disableAirplaneMode();
		if (rslt == null || rslt.status != 200) {
			res = 420;
		} else {
			ctx.getNetworkMap().put("network.probe.wifi.fix.clicked", true);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
				ctx.getNetworkMap().put("network.probe.ap.mode.clicked", true);
			}
		}
		return res;
	}

}
