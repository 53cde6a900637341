/*
 * Reports the Android build's version, type and debug and root flags as a read-only, persisted
 * node. processGet fills an AndroidOsInfoData from Build constants and one native root check, then
 * hands a UTF-16LE, GZip JSON record to the callback, while set and exec answer NOT_SUPPORTED.
 */
package com.lannotia.diagnostics.modules.objects.dev.os;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.lannotia.core.ApNative;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.diagnostics.modules.data.AndroidOsInfoData;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class AndroidOsInfo extends DMObject {

    public AndroidOsInfo(IToolService serviceProvider, Node moduleNode) {
        super(serviceProvider, moduleNode);
    }

    @Override
    public Permissions getPermissions() {
        return Permissions.Read;
    }

    @Override
    public String getAgent() {
        return null;
    }

    /**
     * Runs synchronously, with no agent and no post task, so gets are served directly by
     * processGet.
     */
    @Override
    public boolean isExecAsync() {
        return false;
    }

    @Override
    public boolean isPersist() {
        return true;
    }

    @Override
    public AsyncTask newPostTask(String cmdRef, String resultExt, CommandResult.ICommandCallback clbk) {
        return null;
    }

    @Override
    protected void processGet( short seqNo, CommandResult.ICommandCallback clbk) {
        try {

            DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            AndroidOsInfoData data = new AndroidOsInfoData();
            // The SDK level is sent as a string, e.g. 30 becomes "30".
            data.sdkLevel = String.valueOf(Build.VERSION.SDK_INT);
            data.codeName = Build.VERSION.CODENAME;
            data.buildType = Build.TYPE;
            data.buildId = Build.ID;
            data.buildTags = Build.TAGS;
            data.isDebugEnabled = Build.IS_DEBUGGABLE;
            // The native boolean is mapped to 1 or 0, and the range test 0 < status < 5 turns 1
            // into true and 0 into false, so isRooted equals the native result.
            int rootStatus = ApNative.isRooted() ? 1 : 0;
            data.isRooted = rootStatus > 0 && rootStatus < 5 ? true : false;
            record.setData(AndroidOsInfoData.class, data);
            clbk.onCommandCompleted(seqNo, CommandResult.createCompleted(record));
        } catch (Exception ex) {
            // Exceptions, including one from the native call, are logged and answered with ERROR.
            ApLog.printStackTrace(ex);
            clbk.onCommandCompleted(seqNo, CommandResult.ERROR);
        }
    }

    @Override
    protected void processSet(short seqNo, CommandResult.ICommandCallback clbk, DataRecord value) {

        clbk.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    @Override
    public void exec(String cmdRef, short seqNo, CommandResult.ICommandCallback clbk, DataRecord value) throws Exception {
        clbk.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    /**
     * Adds no dynamic children.
     */
    @Override
    public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> dynamicChildren) {
    }

}
