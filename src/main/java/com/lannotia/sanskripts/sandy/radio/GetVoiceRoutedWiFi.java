/*
 * Calls the Wi-Fi diagnostics' enableVoiceRoutedWifi and returns its status, with 420 for a null
 * result; debug mode returns 200 without calling it.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class GetVoiceRoutedWiFi     {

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
        	// Out carries no fields, so only the returned status reports the outcome.
        	SResultValue rslt = context.getDiagnostics().getWiFi().enableVoiceRoutedWifi();
        	status = rslt == null ? 420 : rslt.status; 
        }
        return status;
    }

}
