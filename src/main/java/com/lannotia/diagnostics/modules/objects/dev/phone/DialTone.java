package com.lannotia.diagnostics.modules.objects.dev.phone;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.helper.PhoneListener;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * phone/dialtone: 1 when a call can be placed, that is the device is voice capable and its
 * network service is in service; 0 otherwise.
 */
public class DialTone extends GetDMObject {

    public DialTone(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public DataRecord getData() throws Exception {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The service state comes from the listener the Diagnostics service starts.
        ServiceState serviceState = PhoneListener.getDefault(mContext).getServiceState();
        boolean present = tm != null && tm.isVoiceCapable() && serviceState != null
                && serviceState.getState() == ServiceState.STATE_IN_SERVICE;

        DataRecord result = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        result.setData(UINT_8.class, new UINT_8(present));
        return result;
    }
}
