/*
 * Deletes junk files on command when the external-storage write privilege is held, and otherwise
 * reports NOT_SUPPORTED. The file list comes from the command's record when it has at least one
 * entry, and from a fresh JunkFileScanTask scan otherwise. DeleteJunkFilesTask then removes the
 * files, and completion is reported without a result record.
 */
package com.lannotia.diagnostics.modules.objects.dev.storage;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.JunkFilesData;
import com.lannotia.diagnostics.modules.helper.storate.DeleteJunkFilesTask;
import com.lannotia.diagnostics.modules.helper.storate.JunkFileScanTask;
import com.lannotia.tools.IToolService;

public class DeleteJunkFiles extends ExecuteSyncOnlyDMObject
{
    public DeleteJunkFiles(IToolService toolService, Node node)
    {
        super(toolService, node);
    }
    
    @Override
    public void execute(String caseId, short commandId, CommandResult.ICommandCallback callback, DataRecord record) throws Exception
    {
        if (AppUtils.checkWriteExtStoragePrivileged(mContext))
        {
            JunkFilesData filesData = getJunkFilesData(record);
            // Completion is reported only after deleteFiles returns. An exception from it
            // propagates without any callback.
            new DeleteJunkFilesTask().deleteFiles(mContext, filesData);
            callback.onCommandCompleted(commandId, CommandResult.createCompleted(null));
        }
        else
        {
            callback.onCommandCompleted(commandId, CommandResult.NOT_SUPPORTED);
        }
    }
    
    // Uses the supplied list when it has entries, otherwise scans for junk files
    private JunkFilesData getJunkFilesData(DataRecord record)
    {
        JunkFilesData filesData = new JunkFilesData();
        if (record != null)
        {
            filesData = record.getData(JunkFilesData.class);
            // A record whose payload is missing, has no jChildren list, or has an empty one is
            // treated like no record at all, so the scan result is passed on for deletion instead.
            if ((filesData == null) || (filesData.jChildren == null) || (filesData.jChildren.size() < 1))
            {
                filesData = new JunkFileScanTask().get(mContext);
            }
        }
        else
        {
            filesData = new JunkFileScanTask().get(mContext);
        }
        
        return filesData;
    }
    
}
