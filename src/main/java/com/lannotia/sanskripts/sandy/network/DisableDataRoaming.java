/*
 * Turns data roaming off through radio diagnostics and returns the reported status; in debug mode
 * nothing is changed and 405 is returned.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class DisableDataRoaming {

	public class In {

	}

	public class Out {

	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status = 200;

		if(context.isDebugEnabled())
		{
			status = 405;
		}
		else
		{
			SResultValue rslt = context.getDiagnostics().getRadio().disableDataRoaming();
			status = rslt.status;
		}
		return status;
	}
}
