/*
 * Acts as the root of the per-application tree. A read returns only how many packages are
 * installed, as an unsigned 32-bit value, while getDynamicChildren rebuilds one child per
 * installed package, each bound to Application. Set and exec are refused with NOT_SUPPORTED, and
 * the node declares read permission.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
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

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application List. List all the application packages present on the device.
 */
public class ApplicationList extends DMObject {

    public ApplicationList(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    protected void processGet(short seqNo, ICommandCallback callback) {

        try {
            PackageManager pm = mContext.getPackageManager();
            // Flags 0 asks for no extra package details, which is enough because only the list
            // size is used.
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            UINT_32 count = new UINT_32();
            // The size is wrapped as an unsigned 32-bit integer; 143 installed packages give a
            // count of 143.
            count.setData(new UnsignedInteger(packages.size()));

            // The no-argument constructor is used here, so the count goes out with that
            // constructor's defaults, not the explicit GZip and JSON choices of the other app
            // nodes.
            com.lannotia.diagnostics.messages.data.DataRecord data =
                    new com.lannotia.diagnostics.messages.data.DataRecord();
            data.setData(UINT_32.class, count);

            callback.onCommandCompleted(seqNo, CommandResult.createCompleted(data));
        } catch (Exception e) {
            // Any failure while listing is logged and reported as ERROR.
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(seqNo, CommandResult.ERROR);
        }
    }


    @Override
    protected void processSet(short seqNo, ICommandCallback callback, DataRecord data) {

        callback.onCommandCompleted(seqNo,
                CommandResult.NOT_SUPPORTED);
    }

    @Override
    public void getDynamicChildren(Context context,
                                   ConcurrentHashMap<String, Node> childrens) {
        // Clearing first drops packages uninstalled since the previous listing; without it stale
        // children would remain.
        childrens.clear();
        PackageManager pm = context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also includes packages removed with their data kept, so this
        // list can be longer than the count returned by processGet.
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA
                | PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            // The label is looked up per package and passed to Node.create along with the package
            // name.
            String appName = pm.getApplicationLabel(packageInfo.applicationInfo)
                    .toString();
            Node n = Node.create(packageInfo.packageName, node.getPath(), appName);
            n.setDynamic(true);
            n.setClassPath(Application.class.getName());
            // Children are keyed by package name.
            childrens.put(packageInfo.packageName, n);

        }

    }

    @Override
    public void exec(String caseId, short seqNo, ICommandCallback callback,
                     DataRecord parameters) throws Exception {
        callback.onCommandCompleted(seqNo,
                CommandResult.NOT_SUPPORTED);

    }

    @Override
    public AsyncTask newPostTask(String caseId, String correleationId,
                                 ICommandCallback callback) {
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
    public Permissions getPermissions() {
        return Permissions.Read;
    }

    @Override
    public String getAgent() {
        return null;
    }

}
