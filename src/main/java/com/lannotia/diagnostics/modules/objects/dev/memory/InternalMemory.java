/*
 * Serves a read of internal-memory figures: getData asks InternalMemoryHelper for a snapshot built
 * from the inherited context and wraps it in a record.
 */
package com.lannotia.diagnostics.modules.objects.dev.memory;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.InternalMemoryData;
import com.lannotia.diagnostics.modules.helper.InternalMemoryHelper;
import com.lannotia.tools.IToolService;

public class InternalMemory extends GetDMObject {

    public InternalMemory(IToolService serviceProvider, Node moduleNode) {
        super(serviceProvider, moduleNode);
    }

    @Override
    public DataRecord getData() throws Exception {
        InternalMemoryData response = InternalMemoryHelper.get(mContext);
        // The payload is declared as UTF-16LE, GZip-compressed JSON; setData serializes the
        // snapshot under its class, and any exception is thrown to the caller.
        DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        record.setData(InternalMemoryData.class, response);
        return record;
    }
}
