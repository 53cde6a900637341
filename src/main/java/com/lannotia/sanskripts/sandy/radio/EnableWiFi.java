/*
 * Enables Wi-Fi through the diagnostics Wi-Fi service and returns the status of that call; in
 * debug mode 200 is returned and nothing is called.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class EnableWiFi     {

     public class In     {

    }

     public class Out     {

    }

    public int run(IRuntimeContext context , In input , Out output) {

        int status;
        if (context.isDebugEnabled())
        {
        	status = 200;
        }
        else
        {
        	SResultValue rslt = context.getDiagnostics().getWiFi().enableWifi();
        	// The status is forwarded unchanged.
        	status = rslt.status;
        }
        return status;
    }

}
