/*
 * Reports how many user-installed apps the diagnostics application service counts, and returns
 * that service's status.
 */
package com.lannotia.sanskripts.sandy.apps;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.UserInstalledAppCountResult;

public class GetUserInstalled
{
    public class Out
    {
        int count;
    }

    public class In
    {

    }


    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        // In debug mode count keeps the int default of 0 and the status is 200.
        if (context.isDebugEnabled())
            status = 200;
        else
        {
            UserInstalledAppCountResult rslt = context.getDiagnostics().getApplication().getUserInstalledAppSize();
            // The count is read from the result's nested value object, so the result must carry
            // one.
            output.count = rslt.value.appCount;
            status = rslt.status;
        }

        return status;
    }
}
