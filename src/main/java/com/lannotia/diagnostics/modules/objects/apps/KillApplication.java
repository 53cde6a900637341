/*
 * Stops an app named by the command's ASCII string parameter. If the force-stop privilege check
 * passes, the package is force-stopped for the current user and its recent-task entry is removed
 * through removeRecentTasks. Otherwise only its background processes are killed. The callback gets
 * a completed result on either path, and ERROR if anything in execute throws.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.ActivityManagerNative;
import android.content.Context;
import android.os.Build;
import android.os.UserHandle;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.tools.IToolService;

import java.util.List;

/**
 * Kills the app with given pkg name passed as parameter
 *
 */

public class KillApplication extends ExecuteSyncOnlyDMObject {

    public KillApplication(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public void execute(String runId, short cookie, ICommandCallback callback, DataRecord params) throws Exception {

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        String pkgName = new String();
        pkgName = params.getData(STRING_ASCII.class).getData();
        try {
			// Without the privilege, killBackgroundProcesses can only end processes the system
			// already treats as background, and recent tasks are left alone.
			if (AppUtils.checkForceStopPackagesPrivileged(mContext)) {
				
				// The single excluded package is never force-stopped, but its recent-task entry is
				// still removed below.
				if(pkgName.equalsIgnoreCase("com.android.chrome"))
					;//Don't kill Chrome explicitly
				else
					ActivityManagerNative.getDefault().forceStopPackage(pkgName,	UserHandle.myUserId());
				
				//clean recent tasks
				removeRecentTasks(pkgName, am);
			} else
				am.killBackgroundProcesses(pkgName);

            callback.onCommandCompleted(cookie, CommandResult.createCompleted(null));
        } catch (Exception e) {
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(cookie, CommandResult.ERROR);
        }
    }

    private void removeRecentTasks(String pkgname,ActivityManager am){
    	
    	try{
    		
    			// Asks for the platform's maximum recent-task count so every listed task can be
    			// checked; the package match is case-insensitive.
    			List<ActivityManager.RecentTaskInfo> lst=am.getRecentTasks(ActivityManager.getMaxRecentTasksStatic(), 0);

    			for(ActivityManager.RecentTaskInfo appTask : lst){
    				if(appTask.baseIntent.getComponent().getPackageName().equalsIgnoreCase(pkgname)){
    					// From Android 10 (Q) removal goes through ActivityTaskManager, and below
    					// it through ActivityManagerNative; both take the task's persistentId.
    					boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    							? ActivityTaskManager.getInstance().removeTask(appTask.persistentId)
    							: ActivityManagerNative.getDefault().removeTask(appTask.persistentId);
    					if(!result){
    						ApLog.e("Cannot remove app " + appTask.persistentId +
    								" from recent Tasks");
                        }
                        // Only the first matching task is removed; later tasks of the same package
                        // stay.
                        break;
                    }
                }
        }
        catch(Exception ex){
            // Failures here are only logged, so execute still reports completion when the task
            // cleanup fails.
            ApLog.printStackTrace(ex);
        }
    }
}
