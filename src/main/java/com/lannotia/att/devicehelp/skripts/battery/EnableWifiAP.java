/*
 * Turns on the wifi access point and then checks its state. A failing enable passes its own status
 * through. A state query that fails, or that reports neither Enabled nor Enabling, gives 420.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiState;
public class EnableWifiAP {


	public class In { 

	}

    public class Out { 

}

	public int run(IRuntimeContext context, In input, Out output) {
		int returnCode = 200;
		if(!context.isDebugEnabled()) {
			SResultValue rslt =  context.getDiagnostics().getWiFi().enableWifiAP();
			if (rslt.status == 200) {
				WiFiStateResult wifiapState = context.getDiagnostics().getWiFi().getWifiApState();	
				// && binds tighter than ||, so this reads: the status is not 200, or the state is
				// neither Enabled nor Enabling.
				if (wifiapState.status != 200 || wifiapState.value.wifiState != WifiState.Enabled && wifiapState.value.wifiState != WifiState.Enabling) {
					returnCode = 420;
				}else{
					returnCode = wifiapState.status;
				}
			} else {
				returnCode = rslt.status;
			}
		}
		return returnCode;
	}


}
