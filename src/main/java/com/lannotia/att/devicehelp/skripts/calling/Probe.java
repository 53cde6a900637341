/*
 * Reports whether the device is on Wi-Fi with Wi-Fi calling off. run reads the active network type
 * and the Wi-Fi voice-routing flag, then sets callingstatus to 10 or 20. Debug mode always yields
 * 10 without querying anything.
 */
package com.lannotia.att.devicehelp.skripts.calling;

import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.NetworkType;
import com.lannotia.sandy.sandbag.diag.NetworkTypeResult;

public class Probe {

	public class Out {
		public int callingstatus = 0;
	}

	public class In {
	}


	public int run(IRuntimeContext context, In input, Out output) {
		int returnStatus = 200;

		if(context.isDebugEnabled()) {
			output.callingstatus = 10;
		} else {
			try {

				NetworkTypeResult result 
				= context.getDiagnostics().getNetwork().getActiveNetworkType();

				BooleanResult wifiCalling 
				= context.getDiagnostics().getWiFi().isVoiceRoutedWifiEnabled();


				// 10: on Wi-Fi with Wi-Fi calling disabled, 20: otherwise
				if(wifiCalling.value.booleanValue() == Boolean.FALSE.booleanValue() 
				&& result.value == NetworkType.Wifi) {

					output.callingstatus = 10;

				}else {
					output.callingstatus = 20;
				}
				
			} catch (Exception e) {
				// An exception from either query, such as one thrown when a null result is
				// unboxed, leaves callingstatus unchanged and makes run return 420.
				ApLog.printStackTrace(e);
				returnStatus = 420;
			}

		}

		return returnStatus;
	}
}
