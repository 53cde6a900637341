/*
 * Classifies the device's connectivity into a numeric code in Out.result, using dial tone, a
 * google.com ping, airplane mode, Wi-Fi, SIM state and APN settings. run reads the dial tone
 * first; if that read fails, it classifies by airplane mode and Wi-Fi alone. Otherwise it pings
 * and dispatches on the dial-tone and ping pair, either to a direct result or to Condition_A,
 * Condition_B or Condition_C. Condition_A hands off to Condition_AW when Wi-Fi is off. The status
 * is non-200 only when the ping call fails.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.diag.ApnRecord;
import com.lannotia.sandy.sandbag.diag.GsmNetworkInfo;
import com.lannotia.sandy.sandbag.diag.SimState;
import com.lannotia.sandy.sandbag.diag.WifiState;
import com.lannotia.sandy.sandbag.string;

public class Sanity {

	public class In
	{
		
	}
	
	public class Out
	{
		/**
		 * Keeps its prior value, 0 by default, in debug mode and whenever no rule below matches.
		 */
		public int result = 0;
	}

	
	public int run(IRuntimeContext aether, In input, Out output)
	{
		boolean isDebug = aether.isDebugEnabled();
		int status = 0;
		if(isDebug){
			return 200;
		}else {

			BooleanResult bIsDialTonePresent = aether.getDiagnostics()
					.getPhone().isDialtonePresent();

			if (bIsDialTonePresent.status != 200) {
				if (!aether.getDiagnostics().getNetwork()
						.isAirplaneModeEnabled().value) {
					if (aether.getDiagnostics().getWiFi().getWifiState().value.wifiState == WifiState.Enabled) {
						output.result = 53;
					} else {
						output.result = 54;
					}
				} else {
					output.result = 40;
				}
				// A failed dial-tone read still returns 200; the failure shows only in the code
				// chosen above.
				status = 200;
			} else {

				/**
				 * Get network connectivity status
				 */
				NumericResult pingRslt = aether.getDiagnostics().getNetwork()
						.doPing(new string("google.com"), 1);
				if (pingRslt.status != 200) {
					status = pingRslt.status;
				} else {
					if (bIsDialTonePresent.value == true
							&& pingRslt.value.doubleValue() >= 0.0) {
						/**
						 * As phone has dial tone i.e. device has service(voice)
						 * and has connectivity to network
						 */
						output.result = 1;
						status = 200;
					} else if (bIsDialTonePresent.value == true
							&& pingRslt.value.doubleValue() <= 0.0) {
						// A ping value of exactly 0.0 already matched the first test, so this
						// branch handles only negative values.
						status = Condition_A(aether, output);
					}
					else if (bIsDialTonePresent.value == false
							&& pingRslt.value.doubleValue() >= 0.0) {
						// No dial tone, but the network is reachable
						status = Condition_B(aether, output);
					} else if (bIsDialTonePresent.value == false
							&& pingRslt.value.doubleValue() <= 0.0) {
						// No dial tone and the network is unreachable
						status = Condition_C(aether, output);
					} else {
						// Reached only when the ping value compares as neither >= 0.0 nor <= 0.0,
						// as NaN does, and Out.result is left unchanged.
						status = 200;
					}
				}
			}
		}
		return status;
	}
						
						/**
						 * Dial tone is present but the ping failed: enabled Wi-Fi gives 55, and
						 * otherwise the mobile-data checks in Condition_AW decide.
						 */
						private int Condition_A(IRuntimeContext aether, Out output){
							/**
						 * WI-Fi is enabled
						 */
						if (aether.getDiagnostics().getWiFi().getWifiState().value.wifiState == WifiState.Enabled) {
							output.result = 55;
							return 200;
						}

						 /**
						 * WI-Fi is not enabled
						 */
						return Condition_AW(aether, output);
					}

						private int Condition_AW(IRuntimeContext aether, Out output){
							GsmNetworkInfo netInfo = aether.getDiagnostics().getRadio().getGsmNetworkInfo().value;
							ApnRecord apnRecord = aether.getDiagnostics().getAPN().getPreferredApnRecord().value;
							// Check if the mcc,mnc on apnrecord is same as the one on netInfo
							boolean isCurrentApnValid = false;
							// The APN counts as current when its mcc and mnc, turned to text and
							// parsed with toInt32, equal the registered network's values.
							if(netInfo.mcc == aether.getMath().toInt32(String.valueOf(apnRecord.mcc)) &&
									netInfo.mnc == aether.getMath().toInt32(String.valueOf(apnRecord.mnc))){
								isCurrentApnValid = true;
							}

							BooleanResult isMobileDataEnabled = aether.getDiagnostics().getRadio().isMobileDataEnabled();
							BooleanResult isDeviceRoaming = aether.getDiagnostics().getRadio().isRoaming();
							BooleanResult isDataRoamingEnabled = aether.getDiagnostics().getRadio().isDataRoamingEnabled();

							// These checks do not overlap, so at most one code is set. For
							// example, a matching APN with mobile data on, roaming, and data
							// roaming off skips 50, 20 and 30 and gives 31. A matching APN with
							// mobile data on while not roaming matches none of them and leaves
							// result unchanged.
							if( isCurrentApnValid && isMobileDataEnabled.value && isDeviceRoaming.value && isDataRoamingEnabled.value){
								output.result = 50;
							}
							if( !isCurrentApnValid && isMobileDataEnabled.value){
								output.result = 20;
							}
							if( isCurrentApnValid && !isMobileDataEnabled.value){
								output.result = 30;
							}
							if( !isCurrentApnValid && !isMobileDataEnabled.value){
								output.result = 30;
							}
							if( isCurrentApnValid && isMobileDataEnabled.value && isDeviceRoaming.value &&
									!isDataRoamingEnabled.value){
								output.result = 31;
							}



							return 200;
						}

						private int Condition_B(IRuntimeContext aether, Out output){
							/**
						 * Result depends on airplane mode, SIM state and Wi-Fi state
						 */
							boolean isAirplaneModeEnabled = aether.getDiagnostics().getNetwork().isAirplaneModeEnabled().value;
							WifiState wifiState = aether.getDiagnostics().getWiFi().getWifiState().value.wifiState;
							SimState simState = aether.getDiagnostics().getRadio().getSimStateInfo().value;
							// Only four combinations set a code; with airplane mode on, anything
							// other than a ready SIM plus enabled Wi-Fi leaves result unchanged.
							if( isAirplaneModeEnabled && simState == SimState.Ready && wifiState == WifiState.Enabled){
								output.result = 40;
							}
							if( !isAirplaneModeEnabled && simState != SimState.Ready && wifiState == WifiState.Enabled){
								output.result = 53;
							}
							if( !isAirplaneModeEnabled && simState == SimState.Ready && wifiState != WifiState.Enabled){
								output.result = 51;
							}
							if( !isAirplaneModeEnabled && simState != SimState.Ready && wifiState != WifiState.Enabled){
								output.result = 54;
							}
							return 200;
						}

						private int Condition_C(IRuntimeContext aether, Out output){
								/*
								Result depends on airplane mode and SIM state
								 */

							boolean isAirplaneModeEnabled = aether.getDiagnostics().getNetwork().isAirplaneModeEnabled().value;
							SimState simState = SimState.Ready;
							// Airplane mode on gives 40, and airplane mode off gives 50.
							if( isAirplaneModeEnabled && simState == SimState.Ready){
								output.result = 40;
							}
							if( !isAirplaneModeEnabled && simState != SimState.Ready){
								output.result = 50;
							}
							if( !isAirplaneModeEnabled && simState == SimState.Ready){
								output.result = 50;
							}


							return 200;
						}
}
