package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.storage.model.JunkInfo;

public class ClearJunkFiles 
{
    public class Out {
    }

	public class In {
        /* junkFilesInfoList */
        public DataArray<JunkInfo> junkFilesInfoList;
    }
    /**
    *
    * ClearJunkFiles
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
			/* clear the cache data and the junk files */
			SResultValue clrCacheData = context.getDiagnostics().getStorage().clearCacheData();
			// Junk files are deleted even if clearing the cache failed. Both calls always run.
			SResultValue clearJunkfiles = context.getDiagnostics().getStorage().deleteJunkFiles(input.junkFilesInfoList);
			// A failure in either call gives 420. The individual statuses are not reported.
			if ((clrCacheData.status != 200) || (clearJunkfiles.status != 200)){
				result = 420;
			}
		}
		return result;
    }
}
