/*
 * Exposes the SIM voicemail number as a read-only node. A get answers through the callback with a
 * GZip JSON record holding a STRING_UNICODE, while set and exec reply NOT_SUPPORTED. It extends
 * DMObject directly, so it implements the framework hooks itself: no agent, no post task, no
 * persistence, no dynamic children and synchronous exec.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.sim;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.core.utils.SimUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.DMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.Permissions;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * sim/VoiceMail: Return 'VoiceMail' number from current sim card
 */
public class VoiceMail extends DMObject {

    public VoiceMail(IToolService service, Node node) {
        super(service, node);
    }

    /**
     * Get method
     */
    @Override
    protected void processGet(short msgRef, ICommandCallback cb) {
        // Exceptions are turned into CommandResult.ERROR instead of being thrown, so both the
        // success and failure paths answer the callback exactly once.
        try {
            STRING_UNICODE dataString = new STRING_UNICODE();
            
            String data = SimUtils.getVoiceMailNumber(mContext);
            
            // A missing number becomes the literal text "UnAvailable", so the caller always
            // receives a string, never an empty record.
            if (data == null)
                data = "UnAvailable";

            dataString.setData(data);
            
            DataRecord record = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            record.setData(STRING_UNICODE.class, dataString);
            
            // The request's msgRef is passed back so the reply can be matched to the request that
            // asked for it.
            cb.onCommandCompleted(msgRef, CommandResult
                    .createCompleted(record));
        } catch (Exception e) {
            cb.onCommandCompleted(msgRef, CommandResult.ERROR);
        }        
    }

    @Override
    protected void processSet(short msgRef, ICommandCallback cb, DataRecord value) {
        // Writes are refused outright, consistent with getPermissions declaring read access only.
        cb.onCommandCompleted(msgRef, CommandResult.NOT_SUPPORTED);        
    }

    @Override
    public void exec(String joinId, short messageRef, ICommandCallback callback, DataRecord data)
            throws Exception {
        // Executing the node is not supported either; the reply is sent immediately, matching
        // isExecAsync returning false.
        callback.onCommandCompleted(messageRef, CommandResult.NOT_SUPPORTED);        
    }

    @Override
    public String getAgent() {
        return null;
    }

    @Override
    public AsyncTask newPostTask(String mjoinId, String oid, ICommandCallback callback) {
        return null;
    }

    @Override
    public boolean isPersist() {
        return false;
    }

    @Override
    public Permissions getPermissions() {
        return Permissions.Read;
    }

    /**
     * Empty on purpose: the voicemail node is a leaf and adds nothing to the map.
     */
    @Override
    public void getDynamicChildren(Context context, ConcurrentHashMap<java.lang.String,Node> nodes) {
    }

    @Override
    public boolean isExecAsync() {
        return false;
    }

    
}
