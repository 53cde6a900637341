/*
 * Gets and sets the default Bluetooth adapter's friendly name, exchanged as a STRING_UNICODE in a
 * UTF-16LE, uncompressed, binary DataRecord. getDetail reads adapter.getName(), and setDetail
 * passes the received text to adapter.setName().
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

/**
 * Module get bluetooth name on the device
 */
public class BluetoothName extends GetSetDMObject {

    public BluetoothName(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    protected DataRecord getDetail(short mRef, ICommandCallback cb) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        STRING_UNICODE value = new STRING_UNICODE();

        value.setData(adapter.getName());
        
        // Same encoding, compression and serialization as the set payload read in setDetail, so a
        // value read here can be sent back unchanged.
        DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.None,DataRecord.DataSerialization.Binary);
        result.setData(STRING_UNICODE.class, value);

        return result;
    }

    @Override
    protected void setDetail(short mRef, ICommandCallback cb, DataRecord data) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        STRING_UNICODE value = data.getData(STRING_UNICODE.class);
        
        // setName's boolean result is ignored, so setDetail completes without error even if the
        // adapter refuses the name; a following get may then still show the old name.
        adapter.setName(value.getData());
    }
}
