/*
 * Returns the preferred APN record and the status of that query. In debug mode apnRecord stays
 * null and 200 is returned.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.ApnRecord;
import com.lannotia.sandy.sandbag.diag.ApnRecordResult;

public class GetCurrentAPN {

	public class In {

	}

	public class Out {
		public ApnRecord apnRecord;
	}

	public int run(IRuntimeContext context, In input, Out output)
	{
		int status = 0;
		if(context.isDebugEnabled())
		{
			context.getMath();
			status = 200;
		}
		else
		{
			ApnRecordResult apnRecordResult = context.getDiagnostics().getAPN().getPreferredApnRecord();
			// The record is copied even when the status is not 200, so the returned status tells
			// whether it can be used.
			output.apnRecord =  apnRecordResult.value;
			status = apnRecordResult.status;
		}
		return status;
	}
}
