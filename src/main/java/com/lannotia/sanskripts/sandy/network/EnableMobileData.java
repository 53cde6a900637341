/*
 * Turns mobile data on through radio diagnostics and returns the reported status; debug mode
 * returns 200 without touching the device.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class EnableMobileData {

	public class In {

	}

	public class Out {

	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status = 0;

		if(context.isDebugEnabled())
			status = 200;
		else
		{
			SResultValue rslt = context.getDiagnostics().getRadio().enableMobileData();
			// A null result maps to status 420 so a missing reply is not dereferenced.
			status = rslt == null ? 420 : rslt.status;
		}

		return status;
	}
}
