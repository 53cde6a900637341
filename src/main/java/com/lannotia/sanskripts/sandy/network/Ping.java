/*
 * Pings google.com through the diagnostics network service, reports both the raw value and a pass
 * flag, and returns the ping's status.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.IMath;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.string;

public class Ping {

	public class In
	{
		
	}
	
	public class Out
	{
		/**
		 * Stays -1.0 in debug mode, where only pingStatus is randomized.
		 */
		public double pingms = -1.0;
		public Bool pingStatus = Bool.False;
	}

	public int run(IRuntimeContext context, In input, Out output)
	{
		boolean isDebug = context.isDebugEnabled();
		int status = 0;
		if(isDebug){
			IMath math = context.getMath();
			output.pingStatus = math.getRandomBool()?Bool.True:Bool.False;
			return 200;
		} else {
			NumericResult pingRslt = context.getDiagnostics().getNetwork().doPing(string.getString("google.com"), 1);
			// Any value at or above 0.0 counts as success, so a negative result marks failure.
			output.pingStatus = pingRslt.value.doubleValue() >= 0.0?Bool.True:Bool.False;
			output.pingms = pingRslt.value.doubleValue();
			status = pingRslt.status;
		}
		return status;
	}
}
