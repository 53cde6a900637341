/*
 * Turns mobile data on; a null or non-200 result gives 420, anything else gives 200, and debug
 * mode returns 200 without acting.
 */
package com.lannotia.att.devicehelp.skripts.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class EnableMobileData {
	
	public class Out {  
	}
	public class In {  
	}
	 
	public int run (IRuntimeContext ctx, In in, Out out) {        
		int res = 200;
		if(ctx.isDebugEnabled()) {
			return res;
		}
		
		SResultValue rslt = ctx.getDiagnostics().getRadio().enableMobileData();
		if (rslt == null || rslt.status != 200) {
			res = 420;
		} 
		return res;
	}
}
