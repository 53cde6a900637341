package com.lannotia.att.devicehelp.skripts.permission;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

/**
 * Reports whether the user stats permission is enabled. Always returns 200.
 */
public class CheckUserStatsPermission 
{
    public class Out {
        /* Is Check Stats permission enabled */
        public BooleanResult isCheckUserStatsPermissionEnabled = new BooleanResult();
    }

	public class In {
        
    }
    /**
    *
    * CheckUserStatsPermission
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *      	200 -> Success
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
		int result = 200;
		
		// In debug mode nothing is queried and the output keeps its default value.
		if (context.isDebugEnabled()) {
        } else {
			/* check user stats permission */
			output.isCheckUserStatsPermissionEnabled.value = context.getInteractive().isCheckUserStatsPermissionEnabled().value;
		}
		return result;
	}
}
