package com.lannotia.att.devicehelp.skripts.permission;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.interactive.EPermissions;

/**
 * Requests one permission, then reports the user's answer and whether the permission is denied
 * with no further prompt. Always returns 200.
 */
public class EnablePermission 
{
    public class Out {
        /* User's response for permission request */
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
    * EnablePermission
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *      	200 -> Success
    * @note this api requests the given android permission
    * 
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
		int result = 200;
		
		if (context.isDebugEnabled()){
        } else {
			// The default permissionId of -1 is passed on unchanged when the caller does not set
			// it.
			EPermissions permission = EPermissions.getPermission(input.permissionId);
            /* requesting permission */
            output.permissionResult = context.getInteractive().requestPermission(permission);

            /* update device info if READ_PHONE_STATE permission was granted */
            if (permission == EPermissions.READ_PHONE_STATE && output.permissionResult.value) {
                // only when the device is already enrolled
                EnrollmentStatus enrollStatus = context.getEnrollment().getEnrollStatus();
                // Device info is refreshed only for an enrolled device. A null status counts as
                // not enrolled.
                if (enrollStatus != null && enrollStatus.state == EnrollmentStatus.State.Enrolled) {
                    context.getEnrollment().updateDevInfoAsync();
                } 
            }

            /* We need to check if the last result was due to false permission */
            BooleanResult shouldShowRationaleResult = 
                context.getInteractive().shouldShowPermission(permission);
            // Both checks run after the request, so they reflect the user's latest answer.
            BooleanResult permissionStateResult = context.getInteractive().getPermissionState(permission);

            // Not granted with no rationale to show means "Never ask again". In any other case
            // isDeniedForever keeps its default.
            if (!permissionStateResult.value && !shouldShowRationaleResult.value) {
                /* User has checked "Never ask again" */
                output.isDeniedForever.value = true;
            }
		}
		return result;
	}
}
