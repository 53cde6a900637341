/*
 * Reports the active network type and a signal strength through Out, and returns a status code. In
 * debug mode it fills Out with fixed and random values and returns 200. Otherwise it asks the
 * diagnostics layer for the active network type and then picks one signal source. For Wi-Fi that
 * source is the Wi-Fi info. For mobile it is the LTE, CDMA or GSM reading, chosen by the data and
 * voice technologies. Out is written in place, so fields that are not reached keep their earlier
 * values.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.CdmaSignalResult;
import com.lannotia.sandy.sandbag.diag.CellularDataTechnology;
import com.lannotia.sandy.sandbag.diag.CellularVoiceTechnology;
import com.lannotia.sandy.sandbag.diag.GsmSignalResult;
import com.lannotia.sandy.sandbag.diag.LteSignalResult;
import com.lannotia.sandy.sandbag.diag.NetworkType;
import com.lannotia.sandy.sandbag.diag.NetworkTypeResult;
import com.lannotia.sandy.sandbag.diag.WifiInfoResult;
import com.lannotia.sandy.sandbag.string;

public class GetNetworkInfo {
	
	
	public class In
	{
		public int count = 0;
	}
	
	public class Out
	{
		public String activeNetwork = "";
		public int signalStrength = 0;
		/**
		 * Only the debug path writes dataUsage; real runs leave it as it was before the call.
		 */
		public double dataUsage = 0;
	}

	

	public int run(IRuntimeContext context, In input, Out output)
	{
		boolean isDebug = context.isDebugEnabled();
		int status = 0;
	
		if(isDebug) {
			output.activeNetwork = "WiFi";
			output.signalStrength  = context.getMath().getRandom(20, 100);
			output.dataUsage = context.getMath().getRandom(5000, 500000000);
			return 200;
		} else {
			NetworkTypeResult result = context.getDiagnostics().getNetwork().getActiveNetworkType();
			// activeNetwork holds the NetworkType constant's name(), for example Wifi or Mobile.
			output.activeNetwork = result.value.name();
			
			if (result.value == NetworkType.Wifi)
			{
				  WifiInfoResult wInfoRslt = context.getDiagnostics().getWiFi().getActiveWifiInfo();
				  output.signalStrength = wInfoRslt.value.rssi;
				
				  // For Wi-Fi the returned status is that of the Wi-Fi info call, not the
				  // network-type call.
				  status = wInfoRslt.status;
			}
			else
			{
				if (result.value == NetworkType.Mobile)
				{
					StringResult cdt = context.getDiagnostics().getRadio().getDataTechnology();
					if(cdt.status!=200){
						status = result.status;
					} else {
								// An LTE data technology takes the LTE reading without consulting
								// the voice technology; for example, LTE with a signal result of
								// status 200 and dbm -95 sets signalStrength to -95.
								if (CellularDataTechnology.valueOf(cdt.value.value) == CellularDataTechnology.LTE )
								{    	
						            LteSignalResult lteSignalResult = context.getDiagnostics().getRadio().getLteSignal();
						            if (lteSignalResult.status != 200) { 
						                status = result.status;
						            }
						            if (lteSignalResult.status == 200) {
						                output.signalStrength = lteSignalResult.value.dbm;
						            }
								} 
								else 
								{
										StringResult cvt = context.getDiagnostics().getRadio().getVoiceTechnology();                    
										if (cvt.status != 200) { 
											status =  result.status;
										} else {
											// For non-LTE data, a CDMA voice technology selects
											// the CDMA reading and any other voice technology
											// falls through to GSM.
											if (CellularVoiceTechnology.valueOf(cvt.value.value) == CellularVoiceTechnology.CDMA)
											{               
												CdmaSignalResult cdmaResult = context.getDiagnostics().getRadio().getCdmaSignal();
												if (cdmaResult.status != 200) { 
													status =  result.status;
									            }
									            if (cdmaResult.status == 200) { 
									                output.signalStrength = cdmaResult.value.dbm;
									            }
										    }
										    else {
										           GsmSignalResult gsmResult = context.getDiagnostics().getRadio().getGsmSignal();
										            if (gsmResult.status != 200) { 
										               status =  result.status;
										            }

										            if (gsmResult.status == 200) {
										                output.signalStrength = gsmResult.value.dbm;
										            }
										    }
										}
								}
					}
				}
				// Every non-Wi-Fi type returns the network-type call's status, including types
				// other than Mobile; a failed signal read only leaves signalStrength unchanged.
				status = result.status;
			}
		}
		return status;
	}

}
