/*
 * Unlocks the user account by passing the enrollment session token to the user principal, and
 * returns the HTTP status of that unlock call.
 */
package com.lannotia.sanskripts.sandy.accounts;

import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;

public class UnlockAccount
{
    public class Out
    {
        public HttpResult httpResult;
    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        if (context.isDebugEnabled())
        {
            // Debug mode builds a 200 result with body "1" and never contacts the accounts
            // service.
            output.httpResult = new HttpResult(200, "1");
        }
        else
        {
            // The token is fetched first because unlockAccount takes it as its auth argument.
            string authToken = context.getEnrollment().getSessionToken();

            output.httpResult = context.getAccounts().getUserPrincipal().unlockAccount(authToken);
            // A failed unlock propagates its HTTP status as the return code.
            status = output.httpResult.httpStatus;
        }

        return status;
    }
}
