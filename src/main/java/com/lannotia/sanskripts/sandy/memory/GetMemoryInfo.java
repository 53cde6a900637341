package com.lannotia.sanskripts.sandy.memory;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.MemoryInfoResult;

public class GetMemoryInfo  {

	public class In {}

	public class Out {
		public long total = 0;
		public long free = 0;
	}

	/**
	 * Returns 200 with sample sizes in debug mode, else the status of the system RAM query. total
	 * and free are copied as reported, with no unit conversion.
	 */
	public int run(IRuntimeContext context, In input, Out output) {
		if(context.isDebugEnabled())
		{
			output.total = 2 * 1024 * 1024;
			output.free = 1 * 1024 * 1024;
			return 200;
		}
		
		MemoryInfoResult rslt = context.getDiagnostics().getDevice().getSystemRamAsMemoryInfo();
		output.total = rslt.value.total;
		output.free = rslt.value.free;

		return rslt.status;
	}
}
