/*
 * Reads the remaining battery percentage, logs the info call's status, then copies the value and
 * returns that status. Debug mode supplies a random percentage drawn with bounds 20 and 100, and
 * returns 200.
 */
package com.lannotia.sanskripts.sandy.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.BatteryInfoResult;
import com.lannotia.sandy.sandbag.diag.IBattery;
import com.lannotia.sandy.sandbag.string;

public class Probe {

	public class In {

	}

	public class Out {
		public int remaining = 0;
		
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int result = 0;
		
		if(context.isDebugEnabled()) {
			output.remaining = context.getMath().getRandom(20, 100);
			result = 200;
		} else {
			IBattery battery = context.getDiagnostics().getBattery();

			BatteryInfoResult bInfoRslt = battery.getBatteryInfo();
			context.getLogger().logInfo(string.getString("battery.probe: "+bInfoRslt.status));
			// The value is copied whatever the status is, so callers should check the returned
			// code.
			output.remaining = bInfoRslt.value.percentageRemaining;
			result = bInfoRslt.status; 
		}
		
		return result;
	}
}
