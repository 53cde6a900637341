/*
 * Maps the mobile data setting to a code: 100 when on, 10 when off, and 19 when the call reports
 * status 405. Debug mode leaves -1. Always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.network;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class GetMobileData {
	
	public class Out {                   
		public int dataStatus = -1;
	}
	public class In {                    
	 }

	public int run (IRuntimeContext ctx, In in, Out out) {
		if(!ctx.isDebugEnabled()) {
			BooleanResult mobileData = ctx.getDiagnostics().getRadio().isMobileDataEnabled();
			// Only 405 is special-cased; any other status unboxes the value as a boolean.
			if(mobileData.status == 405) {
				out.dataStatus = 19; // not supported
			} else {
				boolean data = mobileData.value.booleanValue();
				if(data) out.dataStatus = 100; // enabled
				else out.dataStatus = 10; // disabled
			}
		}
				
		return 200;
	}

}
