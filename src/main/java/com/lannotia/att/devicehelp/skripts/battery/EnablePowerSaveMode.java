/*
 * Turns on battery power save mode unless debug mode is on. Returns 200 on success or in debug
 * mode, and 420 when the result is null or its status is not 200.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class EnablePowerSaveMode
{
	public class In
	{

	}

	public class Out
	{

	}

	public int run(IRuntimeContext context, In input, Out output) {	
		int returnCode = 200;
		if(!context.isDebugEnabled()) {
			SResultValue rslt =  context.getDiagnostics().getBattery().enablePowerSaveMode();
			if (rslt == null || rslt.status != 200)
				returnCode = 420;
		}
		return returnCode;	
	}	

}
