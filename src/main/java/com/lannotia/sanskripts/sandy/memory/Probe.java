/*
 * Reports RAM usage as a whole percentage. Debug mode uses a random value with status 200.
 * Otherwise it uses the share of total not free from the device RAM query and returns that query's
 * status.
 */
package com.lannotia.sanskripts.sandy.memory;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.MemoryInfoResult;

public class Probe {

	public class In {}

	public class Out	
	{
		public long usage = 0;
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status = 0;

		if(context.isDebugEnabled())
		{
			output.usage = context.getMath().getRandom(20, 100); 
			status = 200;
		}
		else
		{
			MemoryInfoResult rslt = context.getDiagnostics().getDevice().getSystemRamAsMemoryInfo();

			// A total of zero would divide by zero, so usage then keeps its prior value.
			if (rslt.value.total > 0)
			{
				// Integer arithmetic truncates: total 8000 and free 3000 give 100*5000/8000 = 62.
				output.usage = 100 * (rslt.value.total - rslt.value.free) / rslt.value.total;
			}

			status = rslt.status;
		}


		return status;
	}
}
