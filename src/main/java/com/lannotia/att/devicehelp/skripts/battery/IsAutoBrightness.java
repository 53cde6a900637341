/*
 * Reports whether auto-brightness is on. The value is copied whatever the status, so only the
 * return code shows failure: 200 on success, 420 for any other status; debug mode leaves the field
 * false.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;

public class IsAutoBrightness {

	public class In {

	}

	public class Out {
		public boolean enabled = false;
	}

	public int run(IRuntimeContext ctx, In in , Out out) {
		if (true == ctx.isDebugEnabled()) {
            
            return 200;
        }
		
		IDisplaySettings displaySettings = ctx.getDiagnostics().getDisplaySettings();
		
		BooleanResult rslt = displaySettings.isAutoBrightnessEnabled();
		
		out.enabled = rslt.value;
		
		return rslt.status == 200 ? 200 : 420;
	}

}
