package com.lannotia.diagnostics.modules.objects.dev.radio.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.lannotia.core.enums.EnumConverter;
import com.lannotia.core.enums.ReverseEnumMap;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * Module get bluetooth state on the device
 */
public class BluetoothStateInfo extends GetSetDMObject {

    /**
     * Bluetooth State constants
     */
    public enum BluetoothState implements EnumConverter<Integer, BluetoothState> {
        /**
         * Declaration order is the wire format: get sends the ordinal, and set compares the
         * received byte with the ordinals of On and Off. Reordering or inserting constants changes what each number means, for
         * example On is 2 and Off is 0.
         */
        Off(BluetoothAdapter.STATE_OFF),
        TurningOn(BluetoothAdapter.STATE_TURNING_ON),
        On(BluetoothAdapter.STATE_ON),
        Connecting(BluetoothAdapter.STATE_CONNECTING),
        Connected(BluetoothAdapter.STATE_CONNECTED),
        Disconnecting(BluetoothAdapter.STATE_DISCONNECTING),
        Disconnected(BluetoothAdapter.STATE_DISCONNECTED),
        TurningOff(BluetoothAdapter.STATE_TURNING_OFF);
        
        private int value;
        
        private BluetoothState(int i) {
            value = i;
        }
        
        @Override
        public Integer getValue() {
            return value;
        }
        
        /**
         * Used by getState to go from an adapter constant to its entry.
         */
        private static ReverseEnumMap<BluetoothState> mEnumMap = new ReverseEnumMap<BluetoothState>(BluetoothState.class);
        
        public static BluetoothState getState(int state) {
            return mEnumMap.get(state);
        }

        @Override
        public BluetoothState getEnum(Integer value) {
            return mEnumMap.get(value);
        }

        @Override
        public BluetoothState getEnum(String value) {
            // Lookup by string is not supported and always yields null.
            return null;
        }
        
    };
    
    public BluetoothStateInfo(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    protected DataRecord getDetail(short mRef, ICommandCallback cb) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        UINT_8 value = new UINT_8();
        
        // The state is reported as the enum ordinal, not the adapter constant
        byte val = (byte) BluetoothState.getState(adapter.getState()).ordinal();
        
        // For example, an adapter in STATE_ON is sent as 2, its position in the enum.
        value.setData(val);
        
        // Unlike the other Bluetooth nodes, this record has no text encoding and header byte 0x01.
        DataRecord result = new DataRecord(DataRecord.DataEncoding.NONE,DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary) ;
        result.setData(UINT_8.class, value);
        return result;
    }

    @Override
    protected void setDetail(short mRef, ICommandCallback cb, DataRecord data) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        UINT_8 value = data.getData(UINT_8.class);
        
        // Only On and Off requests change the adapter; other states are ignored
        if (value.getData().byteValue() == BluetoothState.On.ordinal()) {
            // enable() and disable() only start the change, so the next get may report TurningOn
            // or TurningOff first.
            adapter.enable();
        } else if (value.getData().byteValue() == BluetoothState.Off.ordinal()) {
            adapter.disable();
        }
    }
}
