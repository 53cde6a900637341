package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;

public class OldMediaFixed 
{
    public class Out {
    }

	public class In {
        public boolean clicked;
    }
    /**
    *
    * OldMediaFixed
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *      	200 -> Success
    * @note this api will set the old media flag value in cache context
    * 
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
        int result = 200;
        
        if (context.isDebugEnabled()){
        } else {
            // Only the cache map is written, with the value exactly as the caller passed it. Debug
            // mode leaves the map untouched.
            context.getCacheMap().put("old.media.clean.fix.clicked", input.clicked);
        }
        return result;
    }
}
