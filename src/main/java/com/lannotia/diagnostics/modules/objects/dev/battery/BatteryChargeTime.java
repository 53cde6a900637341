/*
 * Returns the remaining charge time in minutes, taken from the lollipop ApBatteryStats helper, as
 * a decimal ASCII string inside an uncompressed binary record.
 */
package com.lannotia.diagnostics.modules.objects.dev.battery;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.helper.battery.lollipop.ApBatteryStats;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.tools.IToolService;

public class BatteryChargeTime extends GetDMObject {

	@Override
	public DataRecord getData() throws Exception {

		String chargeTimeInMinutes;
		// String.valueOf turns the numeric minutes into text, so 45 becomes "45", and the receiver
		// must parse it back into a number.
		chargeTimeInMinutes =  String.valueOf(ApBatteryStats.getInstance(mContext)
					.getChargeTimeRemainingInMts());

		STRING_ASCII chargeTime = new STRING_ASCII();
		chargeTime.setData(chargeTimeInMinutes);
		DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
		dataRecord.setData(STRING_ASCII.class, chargeTime);
		return dataRecord;
	}
	
	public BatteryChargeTime(IToolService aToolsService, Node aNode) {
		super(aToolsService, aNode);
	}
}
