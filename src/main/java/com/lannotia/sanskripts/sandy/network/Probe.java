/*
 * Decides whether the device has network service by requiring both a dial tone and a non-negative
 * ping result from google.com. Debug mode returns 200 with a random status drawn from
 * SecureRandom.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.string;

import java.security.SecureRandom;

public class Probe {

	public class In
	{
		
	}
	
	public class Out
	{
		public boolean networkStatus;
	}
	
	public int run(IRuntimeContext aether, In input, Out output)
	{
		boolean isDebug = aether.isDebugEnabled();
		int status = 0;
		if(isDebug){
			SecureRandom rand = new SecureRandom();
			output.networkStatus =  rand.nextDouble() > 0.5;
			return 200;
		}
		else
		{
			BooleanResult bIsDialTonePresent = aether.getDiagnostics().getPhone().isDialtonePresent();
			
			// If the dial-tone query fails, its value and its failing status are returned without
			// pinging.
			if(bIsDialTonePresent.status != 200)
			{
				output.networkStatus = bIsDialTonePresent.value;
				status = bIsDialTonePresent.status;
			} else 
			{
				NumericResult pingRslt = aether.getDiagnostics().getNetwork().doPing(string.getString("google.com"), 1);
				output.networkStatus = bIsDialTonePresent.value == true && pingRslt.value.doubleValue() >= 0.0 ? true : false;
				// Once the dial tone has been read successfully, the returned status comes from
				// the ping.
				status = pingRslt.status;
			}
		}
		return status;
	}
}
