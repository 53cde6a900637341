/*
 * Reports whether airplane mode is on, as a random flag in debug mode or as the network
 * diagnostics value otherwise. The return value is always 200.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.IMath;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class GetAirplaneModeStatus {

	public class In {

	}

	public class Out
	{
		public Bool isAirplaneModeEnabled = Bool.False;
	}
	
	public int run(IRuntimeContext context, In input, Out output) {
		
		if(context.isDebugEnabled())
		{
			IMath math = context.getMath();
			output.isAirplaneModeEnabled = math.getRandomBool() ? Bool.True : Bool.False;
		}
		else
		{
			// Only the result's value is read; its status is not checked, so a failed query still
			// yields whatever value it carries.
			boolean AirplaneMode = context.getDiagnostics().getNetwork().isAirplaneModeEnabled().value;
			output.isAirplaneModeEnabled = AirplaneMode ? Bool.True : Bool.False;
		}	
		return 200;
	}
}
