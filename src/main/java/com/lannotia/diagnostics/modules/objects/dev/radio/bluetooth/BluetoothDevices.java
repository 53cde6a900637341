/*
 * Builds a tree of bonded Bluetooth devices. BluetoothDevices adds one dynamic child per named
 * bonded device, served by BluetoothDeviceInfo. That class adds a single fixed "info" child served
 * by BluetoothDeviceInfoNode. The leaf searches the bonded devices again in its constructor by
 * comparing its getId() with device names, and returns the match's name, address, type and class
 * as GZip JSON.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.BluetoothDeviceInfoData;
import com.lannotia.tools.IToolService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothDevices extends OnlyChildrensDMObject {

	public BluetoothDevices(IToolService service, Node node) {
		super(service, node);
	}

    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> nodes) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        
        Node n;
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        
        // One dynamic child per bonded device whose name is known, keyed by device name
        for (BluetoothDevice bd : devices) {
            // Skipping unnamed devices also keeps a null key out of the map, which
            // ConcurrentHashMap would reject with an exception.
            if (bd.getName() == null)
                continue;
            n = Node.create(bd.getName(), getNode().getPath(), bd.getAlias());
            n.setDynamic(true);
            n.setClassPath(BluetoothDeviceInfo.class.getName());
            // Two bonded devices with the same name end up as one child, because the later put
            // replaces the earlier entry.
            nodes.put(bd.getName(), n);
        }
    }

    /**
     * Middle level for one device: it only contributes the "info" child and returns no data of its
     * own.
     */
    public static class BluetoothDeviceInfo extends OnlyChildrensDMObject {

        public BluetoothDeviceInfo(IToolService service, Node node) {
            super(service, node);
        }
        
        @Override
        protected void fillChildrens(ConcurrentHashMap<String, Node> nodes) {
            Node n;
            // The "info" child is created non-dynamic, unlike its parent, and takes this object's
            // getName() as its third argument.
            n = Node.create("info", getNode().getPath(), this.getName());
            n.setDynamic(false);
            n.setClassPath(BluetoothDeviceInfoNode.class.getName());
            nodes.put("info", n);
        }
    }

    public static class BluetoothDeviceInfoNode extends GetDMObject {

        BluetoothDevice device = null;
        
        public BluetoothDeviceInfoNode(IToolService service, Node node) {
            super(service, node);
        
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            
            // The search runs once, at construction. A device unbonded later stays held in device,
            // and one bonded later is never found by this instance. The first name equal ignoring
            // case wins, so "Car" and "CAR" resolve to whichever comes first in iteration.
            for (BluetoothDevice bd : devices) {
                if (getId().equalsIgnoreCase(bd.getName())) {
                    device = bd;
                    break;
                }
            }
        }
        
        @Override
        public DataRecord getData() throws Exception {
            DataRecord result = null;
            
            // If the constructor found no match, getData returns null rather than a record.
            if (device != null) {
                BluetoothDeviceInfoData bd  = new BluetoothDeviceInfoData();
                bd.name = device.getName();
                bd.address = device.getAddress();
                
                // BluetoothDevice.getType exists only from API 18 (JELLY_BEAN_MR2), so on older
                // systems bd.type keeps its default value.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
                    bd.type = device.getType();
                
                bd.deviceClass = device.getBluetoothClass().getDeviceClass();
                
                result = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);

                result.setData(BluetoothDeviceInfoData.class, bd);
            }
            
            return result;
        }
        
    }

}
