/*
 * Returns the battery details gathered by BatteryInfoHelper for the current context, serialized to
 * JSON, encoded as UTF-16LE and GZip-compressed. Any exception from the helper propagates to the
 * caller.
 */
package com.lannotia.diagnostics.modules.objects.dev.battery;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.BatteryInfoData;
import com.lannotia.diagnostics.modules.helper.battery.BatteryInfoHelper;
import com.lannotia.tools.IToolService;

public class BatteryInfo extends GetDMObject {

	@Override
	public DataRecord getData() throws Exception {
		BatteryInfoData info = BatteryInfoHelper.get(mContext);

		DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
		dataRecord.setData(BatteryInfoData.class, info);


		return dataRecord;
	}

	public BatteryInfo(IToolService aToolsService, Node aNode) {
		super(aToolsService, aNode);
	}
}
