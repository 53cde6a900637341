/*
 * Answers a read request with a snapshot of three device clocks, packed as a GZip-compressed JSON
 * record and passed back through the command callback. Only reads do any work: set and exec reply
 * NOT_SUPPORTED, the node reports read permission, adds no dynamic children, is not persisted and
 * does not ask for exec to run asynchronously.
 */
package com.lannotia.diagnostics.modules.objects.dev.clock;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.diagnostics.modules.data.ClockInfoData;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class ClockInfo extends DMObject {

    public ClockInfo(IToolService service, Node node) {
        super(service, node);
    }


    @Override
    protected void processGet(short seqNo, CommandResult.ICommandCallback callback) {
        // The three readings are taken one after another rather than at a single instant, so they
        // can differ by the few microseconds between calls. Wall-clock time follows user or
        // network changes to the clock, elapsedRealtime counts from boot including deep sleep, and
        // uptimeMillis stops while the device is in deep sleep.
        ClockInfoData clockInfoData = new ClockInfoData();
        clockInfoData.epochTime = System.currentTimeMillis();
        clockInfoData.realTime = SystemClock.elapsedRealtime();
        clockInfoData.upTime = SystemClock.uptimeMillis();
        DataRecord clockDataRecord = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        // Any failure while serializing the record is logged and turned into an ERROR reply, so
        // the callback is invoked exactly once whichever path is taken.
        try {
            clockDataRecord.setData(ClockInfoData.class, clockInfoData);
            callback.onCommandCompleted(seqNo, CommandResult.createCompleted(clockDataRecord));
        } catch (Exception e) {
            ApLog.printStackTrace(e);
            callback.onCommandCompleted(seqNo, CommandResult.ERROR);
        }
    }

    @Override
    protected void processSet(short seqNo, CommandResult.ICommandCallback callback, DataRecord record) {
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
    }

    @Override
    public String getAgent() {
        return null;
    }

    @Override
    public Permissions getPermissions() {
        return Permissions.Read;
    }

    @Override
    public void getDynamicChildren(Context ctx, ConcurrentHashMap<String, Node> children) {

    }

    @Override
    public void exec(String correlationId, short seqNo, CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
        callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);

    }

    @Override
    public AsyncTask newPostTask(String correlationId, String path, CommandResult.ICommandCallback callback) {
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

}
