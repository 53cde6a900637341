/*
 * Turns on location services through the diagnostics layer and passes back the device call's
 * status. Debug mode returns 200 without touching the device.
 */
package com.lannotia.sanskripts.sandy.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class EnableLocationService{

	public class In{}
	public class Out{}

	public int run(IRuntimeContext context, In input, Out output){
		int result;
		if(context.isDebugEnabled())
			result = 200;
		else {
			SResultValue rslt = context.getDiagnostics().getLocation().enableLocationService();
			result = rslt.status;
		}
		return result;

	}
}
