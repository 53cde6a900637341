package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class ClearTotalCache 
{
    public class Out {
    }

	public class In {
    }
    /**
    *
    * ClearTotalCache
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
			/* Clear the Total Cache*/
			SResultValue rslt = context.getDiagnostics().getStorage().clearCacheData();
			// The flag is set whether or not the clear succeeded, so it records the click, not the
			// outcome.
			context.getCacheMap().put("cache.clean.fix.clicked", true);
			// The clear status is returned unchanged.
			result = rslt.status;
		}
		return result;
    }
}
