/*
 * Reduces connectivity diagnostics to one networkStatus code and stops at the first decisive
 * finding. A ping decides basic reachability; with a Ready SIM, the preferred APN is then compared
 * with the one looked up for the network's MCC/MNC, and roaming is checked against data roaming.
 * Airplane mode comes next, using the clicked flag that APModeFixClicked caches, then Wi-Fi
 * connection, Wi-Fi state, visible network count and mobile data. Several failed diagnostic calls
 * end the run with 420; classified outcomes return 200.
 */
package com.lannotia.att.devicehelp.skripts.messaging;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.ApnRecord;
import com.lannotia.sandy.sandbag.diag.ApnRecordResult;
import com.lannotia.sandy.sandbag.diag.ApnSettings;
import com.lannotia.sandy.sandbag.diag.ApnUtil;
import com.lannotia.sandy.sandbag.diag.CellularVoiceTechnology;
import com.lannotia.sandy.sandbag.diag.RadioNetworkInfo;
import com.lannotia.sandy.sandbag.diag.RadioNetworkInfoResult;
import com.lannotia.sandy.sandbag.diag.SimState;
import com.lannotia.sandy.sandbag.diag.SimStateResult;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiInfo;
import com.lannotia.sandy.sandbag.diag.WifiInfoResult;
import com.lannotia.sandy.sandbag.diag.WifiState;
import com.lannotia.sandy.sandbag.diag.WifiStateInfo;
import com.lannotia.sandy.sandbag.string;

public class Probe {
	
	 public class Out {                   
	        /**
	         * Starts at -1; a successful ping sets 0, and later branches replace it.
	         */
	        public int networkStatus = -1;
	}
	public class In {                    
	        /**
	         * When false, a successful ping ends the run at once with status 0.
	         */
	        public boolean networkProbe;
		public string domain_name = new string();
	    }

	public int run (IRuntimeContext ctx, In in, Out out) {
		int res = 200;
		
		if(ctx.isDebugEnabled()) {
			// Debug mode returns a fixed 10 and runs no diagnostics.
			out.networkStatus = 10;
			return res;
		}
		
		Boolean isSimsValid = false;
		// Sends one ping; a value of 0 or more counts as reachable, while a negative one leaves -1
		// and the checks continue.
		NumericResult rslt = ctx.getDiagnostics().getNetwork().doPing(string.getString("google.com"), 1);

		if(rslt.status != 200) {
			return 420;
		} else if(rslt.value >= 0) {
			out.networkStatus = 0; // NW access Ok..
			if(!in.networkProbe) {
				return 200;
			}
		}
		
		// check SIM state
		SimStateResult simState = ctx.getDiagnostics().getRadio().getSimStateInfo();
		if(simState.status != 200) {
			return 420;
		} else if (simState.value == SimState.Ready){
			// The APN and roaming checks below run only for a Ready SIM; other SIM states go
			// straight to the airplane mode check.
			isSimsValid = true;
		
		
		StringResult cvt = ctx.getDiagnostics().getRadio().getVoiceTechnology();
		if(cvt.status == 200) {
		        // The voice technology name is turned into the enum, and the radio info for that
		        // technology supplies the MCC and MNC.
		        RadioNetworkInfoResult radioResult = ctx.getDiagnostics().getRadio().getRadioNetworkInfo(CellularVoiceTechnology.valueOf(cvt.value.value));

		        if(radioResult.status == 200) {
		                // Arguments are MNC then MCC, the same order AddAPN uses.
		                ApnSettings apnSettings = ApnUtil.getApnForMccMnc(String.valueOf(radioResult.value.mnc), String.valueOf(radioResult.value.mcc), "lte");
		                if(apnSettings == null) {
		                         // Fallback APN
		                         apnSettings = ApnUtil.getApnForMccMnc("410", "310", "lte");
		                }
		                ApnRecordResult ApnRslt = ctx.getDiagnostics().getAPN().getPreferredApnRecord();
						// A preferred APN whose name differs from the expected one, ignoring case,
						// gives 70.
						if(!ApnRslt.value.apn.value.equalsIgnoreCase(apnSettings.apn.value)){
							out.networkStatus = 70;
							return 200;					
					}
					
		                // Check for roaming
			BooleanResult deviceRoaming = ctx.getDiagnostics().getRadio().isRoaming();
			if(deviceRoaming.status != 200) { 
			        return 420;
			}
			// Only roaming with data roaming off stops here, with 80.
			if(deviceRoaming.value == Boolean.TRUE) {
				BooleanResult DataRoaming = ctx.getDiagnostics().getRadio().isDataRoamingEnabled();
				if(DataRoaming.status != 200) { 
				        return 420;
				}
			        if(DataRoaming.value == Boolean.FALSE) {
				        out.networkStatus = 80; 
				        return 200;
				        
				}
		                }
		        }
		}	       
		}
			
		// Check for AirPlaneMode
		boolean AirplaneMode = ctx.getDiagnostics().getNetwork().isAirplaneModeEnabled().value;
		// A cached flag that parses to true gives 32; false or no entry gives 31.
		if(AirplaneMode == true) {
			// check if clicked fixed
			Object click = ctx.getCacheMap().get("ap.mode.fix.clicked");
			if(click != null) {
		        boolean wasClicked = Boolean.parseBoolean(click.toString());
		        if(wasClicked) {
		        	out.networkStatus = 32;
		        } else {
		        	out.networkStatus = 31;
		        }
			} else {
			out.networkStatus = 31;
			}
			return 200;
		}

		// check if WiFi is connected
		WifiInfoResult wInfoRslt = ctx.getDiagnostics().getWiFi().getActiveWifiInfo();
		if(wInfoRslt.value.connectionState.toString().equalsIgnoreCase("ON")) {							
			 // Example: a ping value of 12 set status 0; with a Ready SIM the result is then 0
			 // when mobile data is on and 10 when it is off, and without a Ready SIM it is 20.
			 if(out.networkStatus == 0) {
				if(isSimsValid) {
				 	BooleanResult MobileData= ctx.getDiagnostics().getRadio().isMobileDataEnabled();
	
					if(MobileData.status != 200){
						return 420;
					}
	
					if( MobileData.value == false) {
						out.networkStatus = 10; 
					} else
						out.networkStatus = 0;
					}
				else
					out.networkStatus = 20;
				return 200;

			} else if(wInfoRslt.value.captiveWait) {				
				out.networkStatus = 60; 
				return 200;
			} else if ( out.networkStatus == 0) {
				out.networkStatus = 0;
				return 200;
			} else {
                   out.networkStatus = 90; 
                   return 200;
			}

		}
		else {//Wifi not connected
			WiFiStateResult wStateRslt = ctx.getDiagnostics().getWiFi().getWifiState();
			// Disabled, disabling or unknown Wi-Fi gives 40; states are compared by ordinal.
			if(wStateRslt.value.wifiState.ordinal() ==  WifiState.Disabled.ordinal() || wStateRslt.value.wifiState.ordinal() ==  WifiState.Disabling.ordinal() || wStateRslt.value.wifiState.ordinal() ==  WifiState.Unknown.ordinal()) {
				out.networkStatus = 40; 
				return 200;
		    } else {//Wifi enabled
                    NumericResult wifiListCount = ctx.getDiagnostics().getWiFi().getWifiCount();
                    // Any visible network gives 50; with none, a Ready SIM gives 10 or 90
                    // depending on mobile data, otherwise the result is 20.
                    if (wifiListCount.value > 0) {
                    	out.networkStatus = 50;
                        return 200;
                    }
                    else {
                        if(isSimsValid) {
                    	    BooleanResult MobileData= ctx.getDiagnostics().getRadio().isMobileDataEnabled();
                				
                    	    if(MobileData.status != 200){
            							return 420;
                    	    }
                    	    if( MobileData.value == false) {		                    	
                    	        out.networkStatus = 10; 
                    	    }	else if (MobileData.value == true) {
                    	    	out.networkStatus = 90;
                    	    }
                        }
                        else
                        	{
                        	out.networkStatus = 20;
                        	}
                        return 200;
                    }
		    }
		   
		}
	}

}
