/*
 * Disables the Wi-Fi access point through diagnostics and returns the status it reports; debug
 * mode returns 200 without calling it.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class DisableWifiAP     {

     public  class Out
    {

    }

     public  class In
    {

    }

    public  int run(IRuntimeContext context , In input, Out output )
    {
        int status;
        if (context.isDebugEnabled())
        {
        	status  =  200;
        }
        else
        {
        	SResultValue rslt = context.getDiagnostics().getWiFi().disableWifiAP();
        	// The status passes through unchanged, so any code the service reports reaches the
        	// caller.
        	status = rslt.status;
        }
        return status;
    }

}
