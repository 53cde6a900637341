/*
 * Switches Wi-Fi off via the diagnostics Wi-Fi service and passes its status back to the caller;
 * debug mode returns 200 without touching the radio.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
 
public class DisableWiFi    
{

     public  class In    
    {

    }

     public  class Out     
    {

    }

	
    public  int run(IRuntimeContext context , In input , Out output) {

        int status;
        if (context.isDebugEnabled())
        {
        	status = 200;
        }
        else
        {
        	SResultValue rslt = context.getDiagnostics().getWiFi().disableWifi();
        	// If no result comes back, 420 is returned.
        	status = rslt == null ? 420 : rslt.status;
        }
        return status;
    }

}
