/*
 * Calls the interactive service's setSecondLogin and stores its BooleanResult; the status returned
 * to the caller is fixed at 200.
 */
package com.lannotia.sanskripts.sandy.accounts;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class SetSecondLogin {
    public class Out
    {
        BooleanResult result;
    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output) {
        // Debug mode substitutes a default BooleanResult without calling setSecondLogin.
        if (context.isDebugEnabled())
            output.result = new BooleanResult();
        else
            output.result = context.getInteractive().setSecondLogin();

        return 200;
    }
}
