/*
 * Reports whether automatic data sync is enabled by copying the diagnostics flag into Out.enabled
 * and returning its status. Debug mode returns 200 and leaves enabled at its default of false.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class IsAutoSyncEnabled {
	
	public class In
	{
		
	}
	
	public class Out
	{
		public boolean enabled = false;
	}

	public int run(IRuntimeContext context, In input, Out output)
	{
		boolean isDebug = context.isDebugEnabled();
		int status = 0;
		if(isDebug){
			return 200;
		} else {
		
				BooleanResult result = context.getDiagnostics().getNetwork().isAutoSyncDataEnabled();
				output.enabled = result.value;
				status =  result.status;
			return status;
		}
	}
}
