/*
 * Fetches the signed-in user principal's password reset URL, or an empty string in debug mode, and
 * always returns 200.
 */
package com.lannotia.sanskripts.sandy.accounts;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;

public class GetPasswordResetUrl {
    public class Out
    {
        string url;
    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output) {
        // Debug mode skips the accounts service entirely, so no principal lookup happens.
        if (context.isDebugEnabled())
            output.url = new string("");
        else
            output.url = context.getAccounts().getUserPrincipal().getPasswordResetUrl();

        return 200;
    }
}
