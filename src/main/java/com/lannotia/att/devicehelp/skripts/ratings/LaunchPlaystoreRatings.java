package com.lannotia.att.devicehelp.skripts.ratings;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

/**
 * Launches the store app for ratings.
 */
public class LaunchPlaystoreRatings 
{
    public class Out {
    }

	public class In {
    }
    /**
    *
    * LaunchPlaystoreRatings
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *       200 -> Success
    * 
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
		int result = 200;
		
		if (context.isDebugEnabled()){
        } else {
			SResultValue rslt = context.getRatings().launchPlayStoreApp();
			// The service status is passed through unchanged, so callers may see codes other than
			// 200.
			result = rslt.status;
		}
		return result;
    }
}
