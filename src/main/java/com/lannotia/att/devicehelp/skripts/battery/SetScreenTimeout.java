/*
 * Sets the screen timeout to the input value, passed as a Double, and turns a non-200 result
 * status into 420. In debug mode nothing is set and 200 is returned.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;

public class SetScreenTimeout {
    public class In {
        public int value = 0;        
    }

    public class Out {
    }

    public int run(IRuntimeContext context, In input, Out output) {
        int status = 200;
        if(!context.isDebugEnabled()) {
        IDisplaySettings display = context.getDiagnostics().getDisplaySettings();
        SResultValue rslt = display.setScreenTimeout(new Double(input.value));
        if (rslt.status != 200)
            status =  420;
        }
        return status;
    }
}
