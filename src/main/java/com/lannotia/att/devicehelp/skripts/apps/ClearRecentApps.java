package com.lannotia.att.devicehelp.skripts.apps;

import com.lannotia.sandy.sandbag.IRuntimeContext;

public class ClearRecentApps
{
	/**
	 * Does nothing in debug mode and always returns 200, whatever the two clear calls report.
	 */
	public int run(IRuntimeContext context, In input, Out output)
	{
		// clear all apps from the recent apps and the background apps
		if (!context.isDebugEnabled())
		{
			context.getDiagnostics().getApplication().clearRecentApps(null);
			context.getDiagnostics().getApplication().clearBackgroundApps(null);
		}
		return 200;
	}

	public class In
	{

	}

	public class Out
	{

	}
}
