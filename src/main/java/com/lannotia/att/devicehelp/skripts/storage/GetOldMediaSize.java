/*
 * Asks the storage service for the old media size, passing the caller's days value, and stores the
 * whole result in the output; a non-200 status turns into 420.
 */
package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.OldMediaSizeResult;

public class GetOldMediaSize 
{
    public class Out {
        public OldMediaSizeResult oldMediaSize = new OldMediaSizeResult();
    }

	public class In {
        public int days;
    }
    /**
    *
    * GetOldMediaSize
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
			output.oldMediaSize = context.getDiagnostics().getStorage().getOldMediaSize(input.days);
			// The result is stored before this check, so on 420 the caller still sees the failed
			// result object.
			if(output.oldMediaSize.status != 200)
				return 420;
		}
		return result;
    }
}
