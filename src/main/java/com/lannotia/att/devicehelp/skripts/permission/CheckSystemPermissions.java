package com.lannotia.att.devicehelp.skripts.permission;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

/**
 * Reports whether the system permissions are approved. Always returns 200.
 */
public class CheckSystemPermissions 
{
    public class Out {
        /* Are the system permissions approved */
        public BooleanResult isSystemPermissionsApproved  = new BooleanResult();
    }

	public class In {
        
    }
    /**
    *
    * CheckSystemPermissions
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
		
		// In debug mode the output keeps its default. Otherwise the whole result object is
		// replaced, not just its value.
		if (context.isDebugEnabled()){
        } else {
			/* check system permissions */
			output.isSystemPermissionsApproved = context.getInteractive().isSystemPermissionsApproved ();
        }
		return result;
	}
}
