/*
 * Passes an address, subject and body to the ratings email launcher and returns that call's
 * status; debug mode skips the call and returns 200.
 */
package com.lannotia.att.devicehelp.skripts.ratings;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class SendEmail 
{
    public class Out {
    }

	public class In {
        /**
         * These fields are package-private with no initializer, so any field left unset reaches
         * launchEmail as null.
         */
        String toEmailId;
        String subject;
        String body;
    }
    /**
    *
    * SendEmail
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *      	200 -> Success
    * 
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
		int result = 200;
		
		if (context.isDebugEnabled()){
        } else {
			SResultValue rslt = context.getRatings().launchEmail(input.toEmailId, input.subject, input.body);
			result = rslt.status;
		}
		return result;
    }
}
