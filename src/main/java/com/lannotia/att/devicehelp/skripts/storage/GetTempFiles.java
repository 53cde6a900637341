/*
 * Reads the total cache size from the storage service into tempFilesSize and returns 420 if that
 * query's status is not 200; debug mode leaves the size at 0 and returns 200.
 */
package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.TotalCacheSizeResult;

public class GetTempFiles 
{
    public class Out {
        public long tempFilesSize = 0;
    }

	public class In {
    }
    /**
    *
    * GetTempFiles
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *       200 -> Success
    *       420 -> Failure
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output)
	{
		int result = 200;
		
		if (context.isDebugEnabled()){
        } 
		else {	
			TotalCacheSizeResult totalCacheSize = new TotalCacheSizeResult();
			totalCacheSize = context.getDiagnostics().getStorage().getTotalCacheSize();
			// The size is copied before the status check, so a failed query still sets
			// tempFilesSize from whatever value the result carries.
			output.tempFilesSize = (totalCacheSize.value.totalCacheSize);
				
			if (totalCacheSize.status != 200) 
			{	
				result = 420;
			}
		}
		return result;
	}
}
