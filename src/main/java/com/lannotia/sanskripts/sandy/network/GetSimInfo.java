/*
 * Reports the SIM state as text in Out.simState and returns the SIM-state call's status; debug
 * mode returns 200 and leaves both fields as initialized.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.SimStateResult;
import com.lannotia.sandy.sandbag.string;

public class GetSimInfo {

	
	public class In
	{
		
	}
	
	public class Out
	{
		public string simState = new string("");
		public string simValidity = new string("");
	}

	
	public int run(IRuntimeContext context, In input, Out output)
	{
		boolean isDebug = context.isDebugEnabled();
		if(isDebug){
			return 200;
		} else {
			SimStateResult rslt = context.getDiagnostics().getRadio().getSimStateInfo();
			// The text is the SimState value's toString().
			output.simState = string.getString(rslt.value.toString());
			return rslt.status;
		}
		
	}
}
