/*
 * Uninstalls the package named by this node's id, either silently or through the system
 * confirmation screen. With parameter value 1 and the delete privilege it deletes directly.
 * Otherwise it launches UninstallerInvoker and polls a GlobalStatics flag that the invoker sets
 * after storing the user's choice in the static action field. The calling thread is held until
 * that flag appears or 25 seconds pass, and the outcome becomes a completed or REJECTED result.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.GlobalStatics;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Exec action to uninstall given package.
 * 
 */

public class Uninstall extends DMObject {

	/**
	 * GlobalStatics key shared with UninstallerInvoker; a true value means the uninstall screen
	 * has returned.
	 */
	public static final String ACTION_REMOVED_KEY = "action.removed.key";
	/**
	 * Result code written by UninstallerInvoker before it sets the flag; because it is static, all
	 * Uninstall nodes share it.
	 */
	public static int action=-9999;

    public Uninstall(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    protected void processGet(short cookie, ICommandCallback callback) {
        callback.onCommandCompleted(cookie, CommandResult.NOT_SUPPORTED);
    }

    @Override
    protected void processSet(short cookie, ICommandCallback callback, DataRecord data) {
        callback.onCommandCompleted(cookie, CommandResult.NOT_SUPPORTED);
    }

    @Override
    public AsyncTask newPostTask(String runId, String value, ICommandCallback callback) {
        return null;
    }

    @Override
    public boolean isPersist() {
        return false;
    }

    @Override
    public boolean isExecAsync() {
        return false;
    }

    /**
     * implementation of the exec action
     */
    public void exec(String runId, short cookie, ICommandCallback callback, DataRecord param) throws Exception {

        // The node id serves as the package name for the lookup, the silent delete and the
        // confirmation screen.
        PackageInfo packageInfo = toolService.getContext().getPackageManager().getPackageInfo(node.getId(), PackageManager.GET_META_DATA);
        if (packageInfo == null) {
            callback.onCommandCompleted(cookie, CommandResult.REJECTED);
            return;
        }
        // Without an argument (the client's uninstallApp(name)) the user is asked.
        Byte value = param != null ? param.getData(UINT_8.class).getData() : 0;
        
        // Value 1 asks for a silent delete, which needs the delete privilege; without it the
        // answer is NOT_SUPPORTED rather than a fallback to the confirmation screen.
        if(value==1)
        {
        
        if (AppUtils.checkDeletePackagesPriveleged(mContext)) {
            // Completion is reported as soon as deletePackage is called, with no observer passed
            // to wait for the outcome.
            toolService.getContext().getPackageManager().deletePackage(node.getId(), null, 0);
            callback.onCommandCompleted(cookie, CommandResult.createCompleted(null));
        } else {
            callback.onCommandCompleted(cookie, CommandResult.NOT_SUPPORTED);
        }
        }
        else
        {
        	Intent intent=new Intent();
        	intent.setClass(mContext, UninstallerInvoker.class);
        	intent.putExtra("packageName", node.getId());
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        	
        	toolService.startActivity(intent);
        	long remeaningTimeOut=25000;//25 seconds timeout
        	long startTime=System.currentTimeMillis();
        	boolean timedOut=true;
        	// The flag is reset so that a true value left from an earlier uninstall cannot end
        	// this wait at once.
        	GlobalStatics.addBoolean(ACTION_REMOVED_KEY, false);
        	// Re-reads the flag without sleeping until it turns true or 25000 ms have passed since
        	// startTime.
        	while((System.currentTimeMillis()-startTime)<(remeaningTimeOut))
        	{
        		
        		if(!GlobalStatics.getBoolean(ACTION_REMOVED_KEY))
        		{
        			//do nothing
        		}
        		else
        		{ 
        			timedOut=false;
        			// RESULT_CANCELED means the user dismissed the screen and RESULT_OK a
        			// confirmed uninstall; RESULT_FIRST_USER or any other code is treated as
        			// rejected.
        			if(action==Activity.RESULT_CANCELED)//cancel ppopup
        			{
        				callback.onCommandCompleted(cookie, CommandResult.REJECTED);
        			}
        			else if(action==Activity.RESULT_OK)//ok pressed
        			{
        				callback.onCommandCompleted(cookie, CommandResult.createCompleted(null));
        			}
        			else//failure or unhandled result
        			{
        				callback.onCommandCompleted(cookie, CommandResult.REJECTED);
        			}
        			Thread.sleep(500);//to give a time delay for callback.onCommandCompleted(cookie, CommandResult.createCompleted(null));
        			break;
        		}
        		
        		
        	// do nothing	
        	}
        	// No flag within 25 seconds, including a screen left open, ends as REJECTED.
        	if(timedOut)
            callback.onCommandCompleted(cookie, CommandResult.REJECTED);
        }
        
        
    }

    /**
     * This function has no children
     */
    public void getDynamicChildren(Context mContext, ConcurrentHashMap<String, Node> nodeMap) {

    }

    /**
     * this return always EXECUTE
     */
    public Permissions getPermissions() {
        return Permissions.Execute;
    }

    /**
     * There are no client side agents for this implementation
     */
    public String getAgent() {
        return null;
    }
}
