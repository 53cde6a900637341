/*
 * Serves read requests for a CPU core node: getData takes the core figures from CpuCoreHelper and
 * wraps them in a GZip-compressed JSON record. Exceptions from the helper or from serialization
 * are thrown to the caller rather than handled here.
 */
package com.lannotia.diagnostics.modules.objects.dev.cpu;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.CpuCoreData;
import com.lannotia.diagnostics.modules.helper.CpuCoreHelper;
import com.lannotia.tools.IToolService;

public class CpuCore extends GetDMObject {
    public CpuCore(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public DataRecord getData() throws Exception {
        CpuCoreData data = CpuCoreHelper.get();
        DataRecord res = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        res.setData(CpuCoreData.class, data);
        return res;
    }

}
