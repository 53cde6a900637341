package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.diag.TotalCacheSizeResult;
import com.lannotia.sandy.sandbag.storage.model.JunkInfo;
import com.lannotia.sandy.sandbag.storage.model.JunkInfoResult;
import com.lannotia.sandy.sandbag.string;

/**
 * Reports the combined cache and junk size, the junk entries, and the time a fix last ran.
 */
public class GetJunkFiles 
{
    public class Out {
        public long junkFilesSize = 0;
        public DataArray<JunkInfo> junkFilesInfoList = new DataArray<JunkInfo>();

        /** Time at which the fix was last performed */
        public long fixTime;
    }

	public class In {
        /** Fix identifier for the storage fix the data corresponds to. */
        public string fixId;
    }
    /**
    *
    * GetJunkFiles
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *      	200 -> Success
    *      	420 -> Failure
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
		int result = 200;
		
		if (context.isDebugEnabled())
		{
        } 
		else {		
			/* Get the last time the current fix was run. */
			if (input.fixId != null) {
				/* Issue time query for the previous execution of current fix */
				EventDataResult edResult = context.getAnalytics().queryEventData(
					308,
					input.fixId);

				// fixTime stays 0 when fixId is null or the query does not return 200.
				if (edResult.status == 200) {
					output.fixTime = edResult.value.time;
				}
			}

			TotalCacheSizeResult totalCacheSize = context.getDiagnostics().getStorage().getTotalCacheSize(); 
			
			JunkInfoResult junkInfoResult = 
					context.getDiagnostics().getStorage().getJunkFileInfo();
							
				
			// Example: a cache of 300 plus junk of 200 gives junkFilesSize 500.
			output.junkFilesSize = (totalCacheSize.value.totalCacheSize+junkInfoResult.value.size);
			// The junk children are wrapped in a new array, the same type ClearJunkFiles takes as
			// input.
			output.junkFilesInfoList =new DataArray<JunkInfo>(junkInfoResult.value.children);
			
			// Only the cache size query status is checked here. A failure gives 420.
			if (totalCacheSize.status != 200) 
			{	
				result = 420;
			}
		}
		return result;
    }
}
