/*
 * Reports the number of running foreground apps. Debug mode fills a fixed count of 5 with status
 * 200. Otherwise it pauses briefly, takes the count from the diagnostics, and returns 420 when
 * their status is not 200.
 */
package com.lannotia.att.devicehelp.skripts.apps;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;

public class GetActiveAppsCount
{
	public class In
	{

	}

	public class Out
	{
		// number of foreground apps running
		public NumericResult count = new NumericResult();
	}

	public int run(IRuntimeContext context, In input, Out output)
	{
		// Short delay of about 100 ms before querying the diagnostics.
		int returnCode = 200;

		if(context.isDebugEnabled())
		{
			output.count.value = 5.0;
			output.count.status = 200;
		}
		else 
		{
			try {
				// Any exception from the pause is swallowed, so the query still runs.
				Thread.sleep(100);
			} catch (Exception ex) {}

			output.count = context.getDiagnostics().getApplication().getForegroundAppsCount();
			if(output.count.status != 200)
			{
				returnCode = 420;
			}
		}
		return returnCode;
	}
}
