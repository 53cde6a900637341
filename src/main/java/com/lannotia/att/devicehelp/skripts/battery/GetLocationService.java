/*
 * Reports whether location services are on, writing the field only on a 200 status and mapping
 * every other status to 420; debug mode skips the query and leaves the field false.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class GetLocationService {

	public class In {

	}

	public class Out {

		public boolean isLocationBasedServiceEnabled;

	}

	public int run(IRuntimeContext ctx, In in , Out out) {
		if (true == ctx.isDebugEnabled()) {
           
            return 200;
        }
		
		BooleanResult rslt = ctx.getDiagnostics().getLocation().isLocationServiceEnabled();
		if (rslt.status == 200) {
			out.isLocationBasedServiceEnabled = rslt.value;
		}
		return rslt.status == 200 ? 200 : 420;
	}
}
