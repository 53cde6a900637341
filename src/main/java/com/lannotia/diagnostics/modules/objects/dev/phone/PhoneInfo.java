package com.lannotia.diagnostics.modules.objects.dev.phone;

import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.PhoneInfoData;
import com.lannotia.tools.IToolService;

/**
 * phone/info: the device IMEI, the line number and whether the phone is roaming.
 */
public class PhoneInfo extends GetDMObject {

    public PhoneInfo(IToolService service, Node node) {
        super(service, node);
    }

    @Override
    public DataRecord getData() throws Exception {
        PhoneInfoData data = new PhoneInfoData();
        // Without the phone state permission both read "Not Available".
        data.imei = TelephonyUtils.getDeviceId(mContext);
        data.mdn = TelephonyUtils.getMDN(mContext);
        data.isRoaming = TelephonyUtils.isRoaming(mContext);

        DataRecord result = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        result.setData(PhoneInfoData.class, data);
        return result;
    }
}
