package com.lannotia.att.devicehelp.skripts.permission;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.interactive.EPermissions;

/**
 * Reads one permission's state without prompting the user. Always returns 200.
 */
public class GetPermissionState 
{
    public class Out {
        /* Current state of the permission */
        public BooleanResult permissionResult = new BooleanResult();

        /* Set when the permission is not granted and the rationale should not be shown,
         i.e. the user has checked "Never ask again". */
        public BooleanResult isDeniedForever = new BooleanResult();
    }

	public class In {
        /* Permission's enum value */
        public int permissionId = -1;
    }
    /**
    *
    * GetPermissionState
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *       200 -> Success
    * 
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
		int result = 200;
		
		if (context.isDebugEnabled()){
        } else {
			EPermissions permission = EPermissions.getPermission(input.permissionId);

            /* We need to check if the last result was due to false permission */
            BooleanResult shouldShowRationaleResult = 
                context.getInteractive().shouldShowPermission(permission);
            BooleanResult permissionStateResult = context.getInteractive().getPermissionState(permission);

            // Denied with no rationale to show is reported as denied forever. This method never
            // clears the flag.
            if (!permissionStateResult.value && !shouldShowRationaleResult.value) {
                /* User has checked "Never ask again" */
                output.isDeniedForever.value = true;
            }
            // The output takes the state result object itself, so both outputs come from the same
            // reading.
            output.permissionResult = permissionStateResult;
		}
		return result;
    }
}
