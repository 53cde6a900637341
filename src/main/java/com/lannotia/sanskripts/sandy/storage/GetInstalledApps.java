/*
 * Reports how many apps the user has installed. Outside debug mode it reads appCount from the
 * diagnostics application service into output.count and returns that call's status. Debug mode
 * returns 200 at once, leaving count at its default of 0.
 */
package com.lannotia.sanskripts.sandy.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.UserInstalledAppCount;
import com.lannotia.sandy.sandbag.diag.UserInstalledAppCountResult;

public class GetInstalledApps
{
	public class In
	{}
	
	public class Out
	{
		int count;
	}
	
	public int  run(IRuntimeContext context, In input, Out output)
	{
        	if (context.isDebugEnabled()) 
        	{
        	    // running with debug option set to true: no mock data
        		return 200;
        	}
        	else 
        	{
		    // running in production environment
        		UserInstalledAppCountResult rslt = context.getDiagnostics().getApplication().getUserInstalledAppSize();
        		output.count = rslt.value.appCount;
        		return rslt.status;
        	}
	}

}
