/*
 * Adds an APN for the current GSM network and makes it the preferred APN. The MCC and MNC come
 * from GSM network info and select settings of type lte on phones or broadband on tablets. The id
 * returned by the add call is written into those settings before a 10-second pause and the
 * set-preferred call. Any failed or null result returns 420, success returns 200, and debug mode
 * returns 200 without changes.
 */
package com.lannotia.att.devicehelp.skripts.network;

import android.util.Log;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.ApnSettings;
import com.lannotia.sandy.sandbag.diag.ApnUtil;
import com.lannotia.sandy.sandbag.diag.GsmNetworkInfo;
import com.lannotia.sandy.sandbag.diag.GsmNetworkInfoResult;
import com.lannotia.sandy.sandbag.string;

public class AddAPN {
	
	public class Out {                   
	}
	public class In {                    
	}
	
	public int run (IRuntimeContext ctx, In in, Out out) {     
		
		if(ctx.isDebugEnabled()) {
			return 200;
		}
		
		BooleanResult isTab = ctx.getInteractive().isTabletDevice();
		

		//retrieve MCC and MNC
		GsmNetworkInfoResult gsmNwRslt = ctx.getDiagnostics().getRadio().getGsmNetworkInfo();

		String aMcc = Integer.toString(gsmNwRslt.value.mcc);
		String aMnc = Integer.toString(gsmNwRslt.value.mnc);
		
		Log.i("ApnMCC", "Mcc: " + aMcc + " Mnc: " + aMnc);
		
		ApnSettings apnSettings;
		if(!isTab.value) {
			apnSettings = ApnUtil.getApnForMccMnc(aMnc, aMcc, "lte");
		}
		else {
			apnSettings =ApnUtil.getApnForMccMnc(aMnc, aMcc, "broadband");
		}
		
		//Add new APN
		NumericResult rslt = ctx.getDiagnostics().getAPN().addApnRecord(apnSettings);
		
		if (rslt == null || rslt.status != 200 || rslt.value == null) {
			return 420;
		}
		// setPrefferedAPN receives this same settings object, so it depends on the id from the add
		// step.
		apnSettings.id = new string(String.valueOf(rslt.value.intValue()));
		
		//Wait for 10 seconds
		try
		{
			Thread.sleep(10000);
		}
		catch (Exception e)
		{
			
		}
		
		SResultValue rslt2 = ctx.getDiagnostics().getAPN().setPrefferedAPN(apnSettings);
		if (rslt2 == null) {
			return 420;
		}
		int val2 = rslt2.status;
		if (val2 != 200) {
			return 420;
		}
		
		return 200;
	}

}
