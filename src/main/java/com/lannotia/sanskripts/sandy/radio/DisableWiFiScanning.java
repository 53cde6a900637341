/*
 * Disables Wi-Fi auto scanning through diagnostics and returns the reported status; under debug
 * the call is skipped and 200 is returned.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class DisableWiFiScanning     {

     public  class In     {

    }

     public  class Out     {

    }

    public  int run(IRuntimeContext context , In input , Out output) {

        int status;
        if (context.isDebugEnabled())
        {
        	status = 200;
        }
        else
        {
        	SResultValue rslt = context.getDiagnostics().getWiFi().disableAutoScanning();
        	// A null result is reported as 420, so the caller still gets a status number.
        	status = rslt == null ? 420 : rslt.status;
        }
        return status;
    }

}
