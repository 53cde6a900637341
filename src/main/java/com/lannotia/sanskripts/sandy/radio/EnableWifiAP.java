package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiState;

public class EnableWifiAP   
{

     public  class In
    {

    }

     public  class Out     
    {

    }

    public  int run(IRuntimeContext context , In input , Out output) {

        // Stays 200 in debug mode, where no device call is made.
        int status = 200;
        if (!context.isDebugEnabled())
        {
        	SResultValue rslt = context.getDiagnostics().getWiFi().enableWifiAP();
        	if (rslt.status == 200)
            {
                // After a successful enable, the AP state is read back. Both Enabled and the
                // transitional Enabling count as success.
                WiFiStateResult wifiapState = context.getDiagnostics().getWiFi().getWifiApState();
                if (wifiapState.status == 200 && (wifiapState.value.wifiState == WifiState.Enabled || wifiapState.value.wifiState == WifiState.Enabling))
                {
                    return wifiapState.status;
                }
            }
            // This is reached when the enable call failed or the read-back did not confirm the
            // state. A failed enable call's status is returned; an unconfirmed state gives 420.
            status = rslt.status == 200 ? 420 : rslt.status;
        }
        return status;
    }

}
