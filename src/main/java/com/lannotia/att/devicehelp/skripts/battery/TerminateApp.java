/*
 * Asks the diagnostics application service to terminate the app named in appName. run returns 420
 * when that call's status is not 200, and 200 otherwise; debug mode skips the call and returns
 * 200.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.string;

public class TerminateApp {
    public class In {
        public string appName = new string();        
    }

    public class Out {
    }

    public int run(IRuntimeContext context, In input, Out output) {
        int status = 200;
        if(!context.isDebugEnabled()) {
        SResultValue rslt = context.getDiagnostics().getApplication().terminateApp(input.appName);
        if (rslt.status != 200)
            status =  420;
        }
        return status;
    }
}
