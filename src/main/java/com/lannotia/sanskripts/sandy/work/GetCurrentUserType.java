/*
 * Stores the current user type in the Out holder and returns the status code carried with it, or
 * returns 200 without any lookup in debug mode.
 */
package com.lannotia.sanskripts.sandy.work;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.UserTypeResult;

public class GetCurrentUserType {

    public class In {
    }

    public class Out {

        UserTypeResult userType = new UserTypeResult();
    }

    public int run(IRuntimeContext context, In input, Out output) {

        if ( context.isDebugEnabled() ) {
            return 200;
        }

        output.userType = context.getDiagnostics().getUser().getCurrentUserType();
        return output.userType.status;
    }

}
