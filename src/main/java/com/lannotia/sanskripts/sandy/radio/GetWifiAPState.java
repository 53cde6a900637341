/*
 * Reads the Wi-Fi access point state into Out.state and, only when that state is Enabled, the
 * access point count into Out.count. A failed state read returns its status and leaves Out
 * untouched; a failed count read keeps count at -1 but still returns the state read's status.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiState;

public class GetWifiAPState     {

     public class In     {

    }

     public  class Out     {

         public WifiState state;
         public int count;


        public Out()
        {
            // The -1 stays unless an Enabled access point's count read returns 200, so callers see
            // -1 whenever no count was obtained.
            count = -1;
        }

    }

	 public int run(IRuntimeContext context , In input , Out output)
	{

        int status;
        
        if (context.isDebugEnabled())
        {
        	output.state = WifiState.Enabled;
        	output.count = -1;
        	status = 200;
        }
        else
        {
        	WiFiStateResult wStateRslt = context.getDiagnostics().getWiFi().getWifiApState();
            if (wStateRslt.status != 200)
            {
                status = wStateRslt.status;
            }
            else
            {
                output.state = wStateRslt.value.wifiState;

                if (wStateRslt.value.wifiState == WifiState.Enabled)
                {
                    NumericResult count = context.getDiagnostics().getWiFi().getWifiApCount();
                    if (count.status == 200)
                    {
                        output.count = count.ToInt32();
                    }
                }
                status = wStateRslt.status;
                
            }
        }
        return status;

    }

}
