package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

/**
 * Clears app cache data only and returns the status of that call.
 */
public class ClearTempFiles 
{
    public class Out {
    }

	public class In {
    }
    /**
    *
    * ClearTempFiles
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
		
		// In debug mode nothing is cleared and 200 is returned.
		if (context.isDebugEnabled()){
        } else {
			SResultValue rslt = context.getDiagnostics().getStorage().clearCacheData();
			result = rslt.status;
		}
		return result;
    }
}
