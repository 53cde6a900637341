/*
 * Reports total cache usage by passing the context to TotalCacheDataAppHelper and returning its
 * TotalCacheData as a GZip-compressed JSON record, built with the DataRecord constructor that
 * takes only compression and serialization.
 */
package com.lannotia.diagnostics.modules.objects.dev.storage;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.TotalCacheData;
import com.lannotia.diagnostics.modules.helper.TotalCacheDataAppHelper;
import com.lannotia.tools.IToolService;

public class GetTotalCacheSize extends GetDMObject
{
    public GetTotalCacheSize(IToolService toolService, Node node)
    {
        super(toolService, node);
    }
    
    @Override
    public DataRecord getData() throws Exception
    {
        TotalCacheDataAppHelper helper = new TotalCacheDataAppHelper();
        TotalCacheData data = helper.get(mContext);
        
        DataRecord mediaRecord = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        mediaRecord.setData(TotalCacheData.class, data);
        
        return mediaRecord;
    }
    
}
