/*
 * Serves read requests for CPU speed: getData takes the current figures from CpuSpeedHelper and
 * wraps them in a GZip-compressed JSON record. Exceptions from the helper or from serialization
 * are thrown to the caller rather than handled here.
 */
package com.lannotia.diagnostics.modules.objects.dev.cpu;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.CpuSpeedData;
import com.lannotia.diagnostics.modules.helper.CpuSpeedHelper;
import com.lannotia.tools.IToolService;

public class CpuSpeed extends GetDMObject {
    public CpuSpeed(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public DataRecord getData() throws Exception {
        CpuSpeedData data = CpuSpeedHelper.get();
        DataRecord res = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        res.setData(CpuSpeedData.class, data);
        return res;
    }

}
