/*
 * Clears the cache of the application named in the input through the diagnostics application
 * service, and returns that call's status.
 */
package com.lannotia.sanskripts.sandy.apps;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.string;

public class ClearAppCache {
    public class Out
    {

    }

    public class In
    {
        /**
         * It starts as a new string, so the field is non-null before the caller assigns a name.
         */
        public string appName = new string();
    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        // Debug mode returns 200 without clearing anything.
        if (context.isDebugEnabled())
            status = 200;
        else
        {
            SResultValue rslt =  context.getDiagnostics().getApplication().clearAppCache(input.appName);
            status = rslt.status;
        }

        return status;
    }
}
