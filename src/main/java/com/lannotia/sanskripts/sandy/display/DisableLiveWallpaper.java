/*
 * Turns off the live wallpaper through the diagnostics display settings and returns that call's
 * status. In debug mode nothing is changed and 200 is returned.
 */
package com.lannotia.sanskripts.sandy.display;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class DisableLiveWallpaper {
	
	public class In
    {
      
    }
    
    public class Out
    {
     
    }


    public int run(IRuntimeContext context, In input, Out output)
    {
        int status;
        if (context.isDebugEnabled()) {
            status = 200;
        } else {
            SResultValue rslt = context.getDiagnostics().getDisplaySettings().disableLiveWallpaper();
            status = rslt.status;
        }
        return status;
    }	
}
