package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.TotalCacheSizeResult;

public class GetTotalCacheSize 
{
    public class Out {
        /* Total cache size result */
        public TotalCacheSizeResult totalCacheSize = new TotalCacheSizeResult();
    }

	public class In {
        
    }
    /**
    *
    * GetTotalCacheSize
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *      	200 -> Success
    *      	420 -> Failure
    * 
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
		int result = 200;
		
		if (context.isDebugEnabled()){
        } else {
			// The whole result is exposed, so callers also see its status.
			output.totalCacheSize = context.getDiagnostics().getStorage().getTotalCacheSize();
			// A failed status returns 420 at once, and the failed result stays in the output.
			if (output.totalCacheSize.status != 200) 
				return 420;
		}
		return result;
    }
}
