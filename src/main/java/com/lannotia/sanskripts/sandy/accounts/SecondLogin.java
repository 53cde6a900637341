/*
 * Requests a second login through the interactive service and stores its BooleanResult in the
 * output; the return code is 200 in both branches.
 */
package com.lannotia.sanskripts.sandy.accounts;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class SecondLogin {
    public class Out
    {
        BooleanResult result;
    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        // Debug mode leaves the interactive service untouched and reports a default-constructed
        // result.
        if (context.isDebugEnabled())
        {
            output.result = new BooleanResult();
        }
        else
        {
            output.result = context.getInteractive().requestSecondLogin();
        }

        return 200;
    }
}
