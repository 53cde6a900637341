/*
 * Uninstalls the app named in the input and returns the diagnostics status. Debug mode does
 * nothing and returns 200.
 */
package com.lannotia.att.devicehelp.skripts.apps;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.string;

public class UninstallApp
{
	public class In
	{
		public string appName = new string();
		/**
		 * Defaults to true, so callers must set it to false to request a non-silent uninstall.
		 */
		public boolean silent = true;
	}

	public class Out
	{

	}

	public int run(IRuntimeContext context, In input, Out output)
	{
		boolean isDebug = context.isDebugEnabled();
		int returnVal = 200;
		if(isDebug)
		{
			
		}
		else
		{
			SResultValue rslt = context.getDiagnostics().getApplication().uninstallApp(input.appName, input.silent); 
			returnVal = rslt.status;
		}
		return returnVal;
	}
}
