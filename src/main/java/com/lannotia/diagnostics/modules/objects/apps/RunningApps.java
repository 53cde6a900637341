/*
 * Exposes running apps as dynamic child nodes and answers a get with a package count.
 * getDynamicChildren rebuilds the child map from the running process list, grouping processes by
 * app and giving each child the RunningApp class. processGet reports the number of installed
 * packages as a UINT_32. Set and exec answer NOT_SUPPORTED, and the node is read-only, not
 * persisted and run synchronously.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.tools.IToolService;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RunningApps extends DMObject {

    public RunningApps(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    protected void processGet(short cookie, ICommandCallback callback) {
        try {
            PackageManager pm = mContext.getPackageManager();

            UINT_32 noOfInstalledApps = new UINT_32();
            // Flag 0 requests no extra package details and only the list size is used, so this
            // counts all installed packages, not running ones.
            noOfInstalledApps.setData(new UnsignedInteger(pm.getInstalledPackages(0).size()));
            DataRecord data = new DataRecord();
            data.setData(UINT_32.class, noOfInstalledApps);
            callback.onCommandCompleted(cookie, CommandResult.createCompleted(data));
        } catch (Exception e) {
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(cookie, CommandResult.ERROR);
        }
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

    @Override
    public void exec(String runId, short cookie, ICommandCallback callback, DataRecord param) throws Exception {
        callback.onCommandCompleted(cookie, CommandResult.NOT_SUPPORTED);
    }

    @Override
    public Permissions getPermissions() {
        return Permissions.Read;
    }

    @Override
    public String getAgent() {
        return null;
    }

    @Override
    public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> nodeMap) {
        // Clearing first drops apps that stopped since the last call, because the map is rebuilt
        // from scratch each time.
        nodeMap.clear();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        HashMap<String, String> pids = new HashMap<String, String>();
        for (RunningAppProcessInfo procInfo : procInfos) {
            String appName = procInfo.processName;
            // Secondary processes are named app:suffix, so "com.example:remote" is folded into
            // "com.example" together with the main process.
            if (appName.contains(":")) {
                appName = appName.substring(0, appName.indexOf(":"));
            }
            if (pids.containsKey(appName)) {
                // Later pids are appended with ", ", so pids 1201 then 1350 give "1201, 1350", the
                // format RunningApp splits back apart.
                pids.put(appName, String.format("%s, %d", pids.get(appName), procInfo.pid));
            } else {
                pids.put(appName, String.valueOf(procInfo.pid));
            }
        }

        // Each key here is an app name, not a pid; the joined pid string is passed to Node.create
        // alongside it.
        for (String pid : pids.keySet()) {
            Node node = Node.create(pid, this.node.getPath(), pids.get(pid));
            node.setDynamic(true);
            node.setClassPath(RunningApp.class.getName());
            nodeMap.put(pid, node);
        }
    }
}
