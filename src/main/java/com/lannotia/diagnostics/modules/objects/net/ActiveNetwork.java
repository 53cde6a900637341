/*
 * Reports the device's current network kind as one Unicode string. The result is "Wifi" when the
 * active connection is Wi-Fi, "Mobile" for any other active connection type, and "Unknown" when
 * there is no active network. getData wraps the string in a UTF-16LE, GZip, binary DataRecord.
 */
package com.lannotia.diagnostics.modules.objects.net;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

public class ActiveNetwork extends GetDMObject {
    public ActiveNetwork(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public DataRecord getData() throws Exception {
        ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        STRING_UNICODE data = new STRING_UNICODE();
        if (mgr.getActiveNetworkInfo() != null) {
            switch (mgr.getActiveNetworkInfo().getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    data.setData("Wifi");
                    break;
                // Every non-Wi-Fi type lands here, not only cellular, so an Ethernet or Bluetooth
                // connection is also reported as "Mobile".
                default:
                    data.setData("Mobile");
            }
        } else {
            data.setData("Unknown");
        }
        DataRecord rec = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.GZip,DataRecord.DataSerialization.Binary);
        rec.setData(STRING_UNICODE.class, data);
        return rec;
    }
}
