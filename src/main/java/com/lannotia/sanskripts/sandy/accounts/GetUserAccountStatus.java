/*
 * Queries the user principal's account status with the enrollment session token and returns that
 * call's HTTP status as its own result.
 */
package com.lannotia.sanskripts.sandy.accounts;

import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;

public class GetUserAccountStatus
{
    public class Out
    {
        public HttpResult<string> accountstatus;
    }

    public class In
    {
    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        // Debug mode builds a fixed 200 result with body "1", so no account call is made.
        if (context.isDebugEnabled())
        {
            output.accountstatus = new HttpResult<string>(200, new string("1"));
        }
        else
        {
            // The session token must be fetched first because getAccountStatus takes it as its
            // auth argument.
            string authToken = context.getEnrollment().getSessionToken();
            output.accountstatus = context.getAccounts().getUserPrincipal().getAccountStatus(authToken);
            // A non-200 HTTP status from the account call becomes this method's return code.
            status = output.accountstatus.httpStatus;
        }

        return status;
    }
}
