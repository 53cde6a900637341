/*
 * Retrieves the user principal's attributes and returns the HTTP status carried in that result; in
 * debug mode it returns 200 with an empty attribute array.
 */
package com.lannotia.sanskripts.sandy.accounts;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.accounts.UserAttributesResult;

public class GetUserAttributes
{
    public class Out
    {
        UserAttributesResult result = null;
    }

    public class In
    {
    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        if (context.isDebugEnabled())
            output.result = new UserAttributesResult(200, new DataArray<>());
        else
        {
            output.result = context.getAccounts().getUserPrincipal().getUserAttributes();
            // The returned status mirrors the service result, so a failed attribute lookup
            // surfaces as its HTTP code.
            status = output.result.httpStatus;
        }
        return status;
    }
}
