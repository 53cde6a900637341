/*
 * Fills Out.info with the active Wi-Fi connection's details and returns the query's status. Debug
 * mode builds an info record from random values with an Enabled state instead of querying
 * diagnostics.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.WifiInfo;
import com.lannotia.sandy.sandbag.diag.WifiInfoResult;
import com.lannotia.sandy.sandbag.diag.WifiState;
import com.lannotia.sandy.sandbag.string;

public class GetWiFiInfo     {

     public  class In     {

    }

     public  class Out     {

         public WifiInfo info;

        public Out()
        {
            // A fresh WifiInfo lets the debug branch assign its fields directly; the non-debug
            // branch replaces the whole object.
            info = new WifiInfo();
        }

    }

    public  int run(IRuntimeContext context , In input , Out output) {

        int status;
        if (context.isDebugEnabled())
        {
        	output.info.bssid = new string(String.valueOf(context.getMath().getRandom(1,30)));
            // Each octet comes from its own getRandom(0, 255) call, giving a dotted address such
            // as 12.200.7.64.
            output.info.ipAddress = new string(String.format("%d.%d.%d.%d", context.getMath().getRandom(0, 255), context.getMath().getRandom(0, 255), context.getMath().getRandom(0, 255), context.getMath().getRandom(0, 255)));                
            output.info.macAddress = new string("45SDSD:SDF");
            output.info.state = WifiState.Enabled;
        	status = 200;
        }
        else
        {
        	WifiInfoResult wInfoRslt = context.getDiagnostics().getWiFi().getActiveWifiInfo();
            output.info = wInfoRslt.value;
            status = wInfoRslt.status;
        }

        return status;
    }

}
