/*
 * Answers a read with the storage sizes of one package, named by getId(), by calling
 * PackageManager.getPackageSizeInfo with an observer. processGet returns before the sizes arrive,
 * and the callback is completed later inside onGetStatsCompleted, either with a GZip JSON record
 * of AppStorageStatData or with ERROR. Writes and executes are answered NOT_SUPPORTED, the node
 * adds no dynamic children, and it declares read permission only.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.diagnostics.modules.data.AppStorageStatData;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Storage.
 * Returns the application storage statistics of a particular app.
 */
public class AppStorageStat extends DMObject {

    /**
     * Compression and serialization for the reply record, which is built with these two settings
     * only and no explicit text encoding.
     */
    private byte compression = DataRecord.DataCompression.GZip;
    private byte serialization = DataRecord.DataSerialization.JSON;

    public AppStorageStat(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    protected void processGet(final short seqNo, final ICommandCallback callback) {
        String packageName = getId();
        PackageManager pm = mContext.getPackageManager();
        // The observer runs after this method has returned, so seqNo and callback are captured as
        // finals and the reply has to be sent from inside it.
        pm.getPackageSizeInfo(packageName, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded)
                    throws RemoteException {
                // A failed query or a null stats object completes the command with ERROR and
                // returns before any record is built.
                if (!succeeded || packageStats == null) {
                    callback.onCommandCompleted(seqNo, CommandResult.ERROR);
                    return;
                }
                AppStorageStatData result = new AppStorageStatData();
                result.cacheSize = packageStats.cacheSize;
                result.codeSize = packageStats.codeSize;
                result.dataSize = packageStats.dataSize;
                // totalSize sums only the internal cache, data and code sizes: cache 10, data 200
                // and code 50 give 260. None of the external sizes copied below are added in.
                result.totalSize = result.cacheSize + result.dataSize + result.codeSize;
                result.externalCacheSize = packageStats.externalCacheSize;
                result.externalCodeSize = packageStats.externalCodeSize;
                result.externalDataSize = packageStats.externalDataSize;
                result.externalMediaSize = packageStats.externalMediaSize;
                result.externalObbSize = packageStats.externalObbSize;
                result.userHandle = packageStats.userHandle;
                result.packageName = packageStats.packageName;

                // Packing the record can throw; the exception is logged and turned into ERROR so
                // the caller still receives a completion.
                try {
                    DataRecord out = new DataRecord(compression, serialization);
                    out.setData(AppStorageStatData.class, result);
                    callback.onCommandCompleted(seqNo,
                            CommandResult.createCompleted(out));
                } catch (Exception e) {
                    ApLog.printStackTrace(e);
                    callback.onCommandCompleted(seqNo, CommandResult.ERROR);
                }
            }
        });

    }

    @Override
    protected void processSet(short seqNo, ICommandCallback callback, DataRecord data) {
        // Storage sizes are read-only, so a set is refused.
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    /**
     * The node is a leaf and adds no children.
     */
    @Override
    public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> childrens) {

    }

    @Override
    public void exec(String caseId, short seqNo, ICommandCallback callback,
                     DataRecord parameters)
            throws Exception {
        // There is nothing to execute on this node.
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);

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
