/*
 * Reads the Wi-Fi state and connection string from diagnostics into Out and returns the read's
 * status; debug mode returns 200 with the defaults Unknown and an empty connection.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiState;

public class GetWifiState     
{
     public  class In
    {

    }

    public  class Out
    {
        public WifiState state;

        public String connection;



        public Out()
        {
            state = WifiState.Unknown;
         
            connection = "";
        }
    }

    public int run(IRuntimeContext context , In input, Out output)
    {
        int status;
        if (context.isDebugEnabled())
        {
        	status = 200;
        }
        else
        {
           WiFiStateResult wStateRslt= context.getDiagnostics().getWiFi().getWifiState();
           // Both fields are copied without checking the status, so a non-200 read still
           // overwrites the defaults.
           output.state = wStateRslt.value.wifiState;
           output.connection = wStateRslt.value.connection.value ;
           status = wStateRslt.status;
        }

        return status;
    }

}
