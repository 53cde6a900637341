/*
 * Serves read requests for CPU usage: getData takes the used-percentage data from CpuUsageHelper
 * and wraps it in a GZip-compressed JSON record. Exceptions from the helper or from serialization
 * are thrown to the caller rather than handled here.
 */
package com.lannotia.diagnostics.modules.objects.dev.cpu;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.CpuUsage;
import com.lannotia.diagnostics.modules.helper.CpuUsageHelper;
import com.lannotia.tools.IToolService;

public class CpuUsageInfo extends GetDMObject {
    public CpuUsageInfo(IToolService service, Node node) {
        super(service, node);
    }
    @Override
    public DataRecord getData() throws Exception {
        CpuUsage data = CpuUsageHelper.getCpuUsedPercentage();
        DataRecord res = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        res.setData(CpuUsage.class, data);
        return res;
    }

}
