/*
 * Turns Wi-Fi off; returns 200 on success, 420 on a null or non-200 result, and 200 without acting
 * in debug mode.
 */
package com.lannotia.att.devicehelp.skripts.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class DisableWiFi {
	
	public class Out {                   
	}
	public class In {                    
	}
	
	public int run (IRuntimeContext ctx, In in, Out out) {        
		int res = 200;
		if(ctx.isDebugEnabled()) {
			return res;
		}
		
		SResultValue rslt = ctx.getDiagnostics().getWiFi().disableWifi();
		if (rslt == null || rslt.status != 200) {
			res = 420;
		} else {
			res = rslt.status;
		}
		return res;
	}

}
