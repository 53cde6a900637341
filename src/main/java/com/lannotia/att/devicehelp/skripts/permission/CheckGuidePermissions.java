package com.lannotia.att.devicehelp.skripts.permission;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

/**
 * Reports whether the overlay and accessibility permissions are enabled. Always returns 200.
 */
public class CheckGuidePermissions 
{
    public class Out {
        /* Is overlay permission enabled */
        public BooleanResult isOverlayPermissionEnabled  = new BooleanResult();
        /* Is accessibility service enabled */
        public BooleanResult isAccessibilityPermissionEnabled  = new BooleanResult();
    }

	public class In {
        
    }
    /**
    *
    * CheckGuidePermissions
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
		
		// In debug mode nothing is queried, so both outputs keep their defaults. Otherwise only
		// the value fields are copied into the existing output objects.
		if (context.isDebugEnabled()){
        } else {
			/* check accessibility permission */
			output.isAccessibilityPermissionEnabled.value = context.getInteractive().isAccessibilityEnabled().value;
			/* Check overlay permission */
			output.isOverlayPermissionEnabled.value = context.getInteractive().isOverlayEnabled().value;
		}
		return result;
	}
}
