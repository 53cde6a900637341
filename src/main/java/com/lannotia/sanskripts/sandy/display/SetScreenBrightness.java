/*
 * Sets screen brightness to the input value, passed as a Double, and returns the status of the
 * display settings call. Debug mode skips the call and returns 200.
 */
package com.lannotia.sanskripts.sandy.display;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;

public class SetScreenBrightness {
    
    public class In
    {
      /**
       * Whole-number brightness, converted to Double before the call; it defaults to 0.
       */
      public int value = 0;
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
        	IDisplaySettings display = context.getDiagnostics().getDisplaySettings();
        	com.lannotia.sandy.sandbag.SResultValue rslt = display.setScreenBrightness(new Double(input.value));
        	status = rslt.status;
        }
        return status;
    }
}
