/*
 * Represents one stored access point in the diagnostics tree and exposes three fixed children:
 * info reads and updates its fields, delete removes it, and set-current makes it the preferred
 * APN. Each child node is created under this node's path and resolves to one of the nested classes
 * through its class path. Each child reads the access point again through
 * ApnHelper.readAccessPoint by its own id when it runs, so it sees changes made by another child.
 * Replies go through the command callback as ERROR or as a completed record.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.apn;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.ApnInfoData;
import com.lannotia.diagnostics.modules.helper.ApnHelper;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class Apn extends OnlyChildrensDMObject {

    /**
     * Read once at construction, keyed by the node name, and not refreshed afterwards.
     */
    ApnInfoData apn = null;
    public Apn(IToolService service, Node node) {
        super(service, node);
        apn = ApnHelper.readAccessPoint(mContext, getName());
    }

    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> children) {
        // Each child is stored under the same name it is created with, so a lookup by name finds
        // the matching handler class.
        Node node = Node.create("info", getNode().getPath(), getName());
        node.setDynamic(false);
        node.setClassPath(ApnInfo.class.getName());
        children.put("info", node);

        node = Node.create("delete", getNode().getPath(), getName());
        node.setDynamic(false);
        node.setClassPath(DeleteApn.class.getName());
        children.put("delete", node);

        node = Node.create("set-current", getNode().getPath(), getName());
        node.setDynamic(false);
        node.setClassPath(SetCurrentApn.class.getName());
        children.put("set-current", node);


    }



    /**
     * Reads or replaces the fields of the access point found for this node's id, using JSON
     * records.
     */
    public static class ApnInfo extends GetSetDMObject {

        public ApnInfo(IToolService service, Node node) {
            super(service, node);
        }

        @Override
        protected DataRecord getDetail(short msgId, CommandResult.ICommandCallback callback) throws Exception {
            ApnInfoData apnInfoData = ApnHelper.readAccessPoint(mContext, getId());

            DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
            record.setData(ApnInfoData.class, apnInfoData);
            return record;
        }

        @Override
        protected void setDetail(short msgId, CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
            ApnInfoData apnInfoData = data.getData(ApnInfoData.class);
            // The node's own id decides which APN is updated, whatever id the body carries.
            ApnInfoData current = ApnHelper.readAccessPoint(mContext, getId());
            // If no access point matches this node's id, nothing is written and the caller gets
            // ERROR.
            if (current == null) {
                callback.onCommandCompleted(msgId, CommandResult.ERROR);
                return;
            }
            apnInfoData.id = current.id;

            // Success requires updateAPN to return exactly 1, and only then is the APN also made
            // preferred, so a successful edit also switches to it.
            if (ApnHelper.updateAPN(mContext, apnInfoData) == 1) {
                ApnHelper.setPreferredAPN(mContext, apnInfoData.id);
                callback.onCommandCompleted(msgId, CommandResult.createCompleted(null));
            } else {
                callback.onCommandCompleted(msgId, CommandResult.ERROR);
            }
        }
    }

    /**
     * Deletes the access point found for this node's id and replies with its fields as they were
     * read before deletion.
     */
    public static class DeleteApn extends ExecuteSyncOnlyDMObject {

        public DeleteApn(IToolService service, Node node) {
            super(service, node);
        }

        @Override
        public void execute(String caseId, short msgId, CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
            ApnInfoData apnInfoData = null;
            boolean result = false;
            DataRecord rec = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);

            // An exception from reading or deleting is logged and leaves result false, so the
            // caller gets ERROR and the exception does not propagate.
            try {
                apnInfoData = ApnHelper.readAccessPoint(mContext, this.getId());
                if (apnInfoData != null) {
                    // Only a positive count from deleteApnById counts as success; zero deleted
                    // rows, or no matching access point, ends in ERROR.
                    if (ApnHelper.deleteApnById(mContext, apnInfoData.id) > 0) {
                        result = true;
                    } else {
                        result = false;
                    }

                    // The record is filled from the copy read before deletion, so the reply still
                    // describes the removed APN.
                    rec.setData(ApnInfoData.class, apnInfoData);
                }

            } catch (Exception ex) {
                ApLog.printStackTrace(ex);
            }

            if(!result) {
                callback.onCommandCompleted(msgId, CommandResult.ERROR);
            } else {
                callback.onCommandCompleted(msgId, CommandResult.createCompleted(rec));
            }


        }
    }

    /**
     * Makes the access point found for this node's id the preferred one, and replies with its
     * fields on success.
     */
    public static class SetCurrentApn extends ExecuteSyncOnlyDMObject{

        public SetCurrentApn(IToolService service, Node node) {
            super(service, node);
        }

        @Override
        public void execute(String caseId, short msgId, CommandResult.ICommandCallback callback, DataRecord data) throws Exception {
            ApnInfoData apnInfoData = null;
            boolean result = false;
            DataRecord rec = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);

            try {
                apnInfoData = ApnHelper.readAccessPoint(mContext, this.getId());
                if (apnInfoData != null) {

                    // The boolean from setPreferredAPN alone decides the reply; the record is
                    // filled either way but is sent only when that call returned true.
                    result = ApnHelper.setPreferredAPN(mContext, apnInfoData.id);
                    rec.setData(ApnInfoData.class, apnInfoData);
                }

            } catch (Exception ex) {
                ApLog.printStackTrace(ex);
            }

            if(!result) {
                callback.onCommandCompleted(msgId, CommandResult.ERROR);
            } else {
                callback.onCommandCompleted(msgId, CommandResult.createCompleted(rec));
            }

        }
    }

}
