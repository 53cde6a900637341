/*
 * Scans for junk files with JunkFileScanTask when the external-storage read privilege is held and
 * returns the result as a GZip-compressed JSON record. Without the privilege it still returns a
 * record, holding a freshly constructed JunkFilesData.
 */
package com.lannotia.diagnostics.modules.objects.dev.storage;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.JunkFilesData;
import com.lannotia.diagnostics.modules.helper.storate.JunkFileScanTask;
import com.lannotia.tools.IToolService;

public class JunkFileScan extends GetDMObject
{
    public JunkFileScan(IToolService toolService, Node node)
    {
        super(toolService, node);
    }
    
    @Override
    public DataRecord getData() throws Exception
    {
        // This default is what gets serialised when the read privilege is missing.
        JunkFilesData filesData = new JunkFilesData();
        if (AppUtils.checkReadExtStoragePrivileged(mContext))
        {
            JunkFileScanTask junkFileScanTask = new JunkFileScanTask();
            filesData = junkFileScanTask.get(mContext);
        }
        
        DataRecord mediaRecord = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        mediaRecord.setData(JunkFilesData.class, filesData);
        
        return mediaRecord;
    }
    
}
