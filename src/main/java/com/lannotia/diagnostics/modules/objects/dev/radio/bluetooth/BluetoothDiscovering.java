/*
 * Reads and controls Bluetooth device discovery on the default adapter. getDetail reports
 * isDiscovering as a UINT_8 in an uncompressed binary record, and setDetail starts or cancels
 * discovery depending on the received byte.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class BluetoothDiscovering extends GetSetDMObject {

    public BluetoothDiscovering(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    protected DataRecord getDetail(short mRef, ICommandCallback cb) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        // The UINT_8 is built directly from the boolean that isDiscovering returns.
        UINT_8 value = new UINT_8(adapter.isDiscovering());
        
        DataRecord result = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.None,DataRecord.DataSerialization.Binary);

        result.setData(UINT_8.class, value);
        
        return result;
    }

    @Override
    protected void setDetail(short mRef, ICommandCallback cb, DataRecord data) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        // The incoming record must deserialize as UINT_8; for example, 0 leads to cancelDiscovery,
        // while 1 or 5 both lead to startDiscovery.
        UINT_8 value = data.getData(UINT_8.class);
        
        // Zero stops discovery, any other value starts it
        if (value.getData().byteValue() == 0) {
            // The boolean results of cancelDiscovery and startDiscovery are discarded, so
            // setDetail returns normally even when the adapter declines the request.
            adapter.cancelDiscovery();
        } else
            adapter.startDiscovery();
    }
}
