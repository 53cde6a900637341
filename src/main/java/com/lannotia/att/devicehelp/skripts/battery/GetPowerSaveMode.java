/*
 * Reports whether battery power-save mode is on. Outside debug mode the value is copied without
 * checking its status, and 200 is always returned.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class GetPowerSaveMode {

	public class In {

	}

	public class Out {

		public boolean isPowerSaveMode;

	}

	public int run(IRuntimeContext ctx, In in , Out out) {
		if (true == ctx.isDebugEnabled()) {
          
         return 200; 
        } 
		
		
		BooleanResult rslt = ctx.getDiagnostics().getBattery().isPowerSaveModeEnabled();
		out.isPowerSaveMode = rslt.value;
		
		return 200;
	}

}
