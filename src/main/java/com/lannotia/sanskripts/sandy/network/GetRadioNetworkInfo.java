/*
 * Collects cellular details into Out: the operator record, the mobile-data, roaming and
 * data-roaming flags, and a signal strength. Outside debug mode it reads the voice technology
 * first, because that selects which radio network record to fetch and, together with the data
 * technology, which signal reading to use. The first failing call among voice technology, network
 * record and data technology ends the work with that call's status. Flag and signal reads that
 * fail are skipped and leave their fields at prior values. Debug mode fills in random values and
 * returns 200.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.CdmaSignalResult;
import com.lannotia.sandy.sandbag.diag.CellularDataTechnology;
import com.lannotia.sandy.sandbag.diag.CellularVoiceTechnology;
import com.lannotia.sandy.sandbag.diag.GsmSignalResult;
import com.lannotia.sandy.sandbag.diag.LteSignalResult;
import com.lannotia.sandy.sandbag.diag.RadioNetworkInfo;
import com.lannotia.sandy.sandbag.diag.RadioNetworkInfoResult;
import com.lannotia.sandy.sandbag.string;

public class GetRadioNetworkInfo {
	public class In
	{

	}
	public class Out
	{
		public boolean cellularData;

		public boolean roaming;

		public boolean dataRoaming;

		public int signalStrength;

		/**
		 * On success this is replaced wholesale by the diagnostics record; the debug path writes
		 * into this default instance instead.
		 */
		public RadioNetworkInfo radioNetworkInfo = new RadioNetworkInfo();
	}

	public int run(IRuntimeContext context, In input, Out output)
	{
		boolean isDebug = context.isDebugEnabled();
		int status = 0;
		if(isDebug){
			output.cellularData =  context.getMath().getRandomBool();
			output.signalStrength = context.getMath().getRandom(20, 100);
			// Each roaming flag is true whenever getRandom(0, 2) returns a positive value.
			output.roaming = (context.getMath().getRandom(0, 2) > 0);
			output.dataRoaming = (context.getMath().getRandom(0, 2) > 0);
			output.radioNetworkInfo.networkOperator = string.getString("LTE");
			output.radioNetworkInfo.mcc = context.getMath().getRandom(1, 10);
			output.radioNetworkInfo.mnc = context.getMath().getRandom(1, 10);
			return 200;
		} else {
			StringResult cvt = context.getDiagnostics().getRadio().getVoiceTechnology();        
			if (cvt.status != 200)
			{ 
			  status = cvt.status;
			}
			else
			{
			    RadioNetworkInfoResult result = context.getDiagnostics().getRadio().getRadioNetworkInfo(CellularVoiceTechnology.valueOf(cvt.value.value));
			    if (result.status != 200)
			    {
			    	status = result.status;
			    }
			    else
			    {
					// The record and flags are stored before the data-technology check, so a
					// failure there still returns with them filled.
					output.radioNetworkInfo = result.value;
					BooleanResult mobDataResult = context.getDiagnostics().getRadio().isMobileDataEnabled();
					if (mobDataResult.status == 200)
					{
					    output.cellularData = mobDataResult.value;
					}
					
					BooleanResult isRoamingResult = context.getDiagnostics().getRadio().isRoaming();                                   
					if (isRoamingResult.status == 200)
					{                                        
					    output.roaming = isRoamingResult.value.booleanValue();
					}
							
					BooleanResult isDataRoamingResult = context.getDiagnostics().getRadio().isDataRoamingEnabled();
					if (isDataRoamingResult.status == 200)
					{  
					    output.dataRoaming = isDataRoamingResult.value.booleanValue();
					}
							
					StringResult cdt = context.getDiagnostics().getRadio().getDataTechnology();
							
					if (cdt.status != 200)
					{         
						status = cdt.status;
					}
					else
					{                               
						// Signal choice: LTE data always reads the LTE signal; otherwise CDMA
						// voice reads the CDMA signal and any other voice technology reads GSM.
						// For example, CDMA voice with non-LTE data gives the CDMA dbm.
						if (CellularVoiceTechnology.valueOf(cvt.value.value) == CellularVoiceTechnology.CDMA)
						{
						    if (CellularDataTechnology.valueOf(cdt.value.value) == CellularDataTechnology.LTE )
						    {
						       LteSignalResult lteSignalResult = context.getDiagnostics().getRadio().getLteSignal();
						        if (lteSignalResult.status == 200)
						        {
						            output.signalStrength = lteSignalResult.value.dbm;
						        }
									    
						    }
						    else
						    {
						       CdmaSignalResult cdmaResult = context.getDiagnostics().getRadio().getCdmaSignal();
						       if (cdmaResult.status == 200)
						       {
						           output.signalStrength = cdmaResult.value.dbm;
						       }
						    }
						}
						else
						{
							if (CellularDataTechnology.valueOf(cdt.value.value) == CellularDataTechnology.LTE)
							{    
								LteSignalResult lteSignalResult = context.getDiagnostics().getRadio().getLteSignal();
								if (lteSignalResult.status == 200)
								{
								    output.signalStrength = lteSignalResult.value.dbm;
								}
							}
							else
							{
							   GsmSignalResult gsmResult = context.getDiagnostics().getRadio().getGsmSignal();
							   if (gsmResult.status == 200)
							   {
							       output.signalStrength = gsmResult.value.dbm;
							   }
							}
						}
						// Reaching this point means every required call returned 200, so the
						// status is 200 whether or not the signal read succeeded.
						status = result.status;
					}
				}
			}
		}
		return status;
		}
}
