/*
 * Turns on wifi auto scanning unless debug mode is on. Returns 200 on success or in debug mode,
 * and 420 for any other status.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class EnableWiFiScanning {


	public class In { 

	}

    public class Out { 

}

	public int run(IRuntimeContext context, In input, Out output) {
		int returnCode = 200;
		if(!context.isDebugEnabled()) {
			SResultValue rslt = context.getDiagnostics().getWiFi().enableAutoScanning(); 
			if (rslt.status != 200)
				returnCode = 420;
		}
		return returnCode;
	}


}
