/*
 * Answers a read on this diagnostics node with the device's radio firmware version from
 * Build.getRadioVersion, wrapped as a Unicode string record.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband;

import android.os.Build;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

public class BasebandVersion extends GetDMObject{

    public BasebandVersion(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public DataRecord getData() throws Exception {
        STRING_UNICODE data = new STRING_UNICODE();
        data.setData(Build.getRadioVersion());

        // The record declares UTF-16LE text, GZip compression and binary serialization, so the
        // reader must decode it with those same settings.
        DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        record.setData(STRING_UNICODE.class, data);
        return record;
    }
}
