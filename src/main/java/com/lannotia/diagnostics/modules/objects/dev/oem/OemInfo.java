/*
 * Exposes the device's manufacturer and hardware identity as a read-only, persisted node.
 * processGet copies Build fields into an OemInfoData and returns it as a GZip JSON record through
 * the callback, while set and exec are refused with NOT_SUPPORTED.
 */
package com.lannotia.diagnostics.modules.objects.dev.oem;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.diagnostics.modules.data.OemInfoData;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class OemInfo extends DMObject {

    public OemInfo(IToolService serviceProvider, Node moduleNode) {
        super(serviceProvider, moduleNode);
    }

    /**
     * No agent, synchronous execution and no post task: the node answers directly from processGet.
     */
    @Override
    public String getAgent() {
        return null;
    }

    @Override
    public Permissions getPermissions() {
        return Permissions.Read;
    }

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
            DataRecord record;
            // This constructor takes no text encoding, unlike the UTF-16LE records built for
            // memory and Android OS data.
            record = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            // Each value is a static Build constant, so every get on one device returns the same
            // identity.
            OemInfoData data = new OemInfoData();
            data.manufacturer = Build.MANUFACTURER;
            data.brand = Build.BRAND;
            data.model = Build.MODEL;
            data.product = Build.PRODUCT;
            data.device = Build.DEVICE;
            data.board = Build.BOARD;
            data.hardware = Build.HARDWARE;
            data.serial = Build.SERIAL;
            record.setData(OemInfoData.class, data);
            clbk.onCommandCompleted(seqNo, CommandResult.createCompleted(record));
        } catch (Exception ex) {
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
     * Adds no children; the map is left as passed.
     */
    @Override
    public void getDynamicChildren(Context context, ConcurrentHashMap<String, Node> dynamicChildren) {

    }

}
