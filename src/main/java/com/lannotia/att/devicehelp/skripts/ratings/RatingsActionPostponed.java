package com.lannotia.att.devicehelp.skripts.ratings;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

/**
 * Records that the ratings action was postponed.
 */
public class RatingsActionPostponed 
{
    public class Out {
    }

	public class In {
    }
    /**
    *
    * RatingsActionPostponed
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
			SResultValue rslt = context.getRatings().ratingsActionPostponed();
			// The service status is returned unchanged. In debug mode the call is skipped and 200
			// is returned.
			result = rslt.status;
		}
		return result;
    }
}
