/*
 * Returns the default Bluetooth adapter's hardware address as a UTF-16LE string in an
 * uncompressed, binary-serialized DataRecord for a get request.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

/**
 * Module get bluetooth address on the device
 */
public class BluetoothAddress extends GetDMObject {

    public BluetoothAddress(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public DataRecord getData() throws Exception {
        
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        STRING_UNICODE dataString = new STRING_UNICODE();
        
        dataString.setData(adapter.getAddress());
        
        // Unlike the GZip JSON records used for structured data, this string goes out binary with
        // UTF-16LE encoding and no compression; a reader must decode it with the same three
        // settings.
        DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.None,DataRecord.DataSerialization.Binary);
        
        result.setData(STRING_UNICODE.class, dataString);
        
        return result;
    }

}
