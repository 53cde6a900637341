/*
 * Turns mobile data off and returns the call's status, or 420 on a null or non-200 result. Debug
 * mode returns 405 without touching the radio.
 */
package com.lannotia.att.devicehelp.skripts.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class DisableMobileData {
	
	public class Out {
	}
	public class In {
	}

	public int run (IRuntimeContext ctx, In in, Out out) {
		int rsltCode = 200;
		if(ctx.isDebugEnabled()) {
			rsltCode = 405; // debug..
			return rsltCode;
		}
		
		SResultValue rslt = ctx.getDiagnostics().getRadio().disableMobileData();
		if (rslt == null || rslt.status != 200) {
			rsltCode = 420;
		} else {
			rsltCode = rslt.status;
		}
		return rsltCode;
	}

}
