/*
 * Returns the remaining battery time in minutes from the lollipop ApBatteryStats helper as a
 * decimal ASCII string in an uncompressed binary record. It mirrors BatteryChargeTime but reads
 * the discharge estimate instead of the charge estimate.
 */
package com.lannotia.diagnostics.modules.objects.dev.battery;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.helper.battery.lollipop.ApBatteryStats;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.tools.IToolService;

public class BatteryLeftTime extends GetDMObject{

	@Override
	public DataRecord getData() throws Exception {

			String leftTimeInMinutes = String.valueOf(ApBatteryStats.getInstance(mContext)
					.getBatteryTimeRemainingInMts());
		
		STRING_ASCII leftTime = new STRING_ASCII();
		leftTime.setData(leftTimeInMinutes);
		DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
		dataRecord.setData(STRING_ASCII.class, leftTime);
		return dataRecord;
	}
	
	public BatteryLeftTime(IToolService aToolsService, Node aNode) {
		super(aToolsService, aNode);
	}

}
