/*
 * Asks the interactive service whether a second login exists and stores the answer, returning 200
 * whatever it is.
 */
package com.lannotia.sanskripts.sandy.accounts;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class IsSecondLoginExist
{
    public class Out
    {
        BooleanResult result;
    }

    public class In
    {
    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        // Debug mode uses a default-constructed BooleanResult instead of querying the interactive
        // service.
        if (context.isDebugEnabled())
            output.result = new BooleanResult();
        else
            output.result = context.getInteractive().isSecondLoginExist();

        return 200;
    }
}
