/*
 * Exposes the global master auto-sync switch as a one-byte flag. A read returns ContentResolver's
 * current state. A write applies the requested state, reads it back, and reports success or ERROR
 * through the callback.
 */
package com.lannotia.diagnostics.modules.objects.net;

import android.content.ContentResolver;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class MasterAutoSync extends GetSetDMObject {

	public MasterAutoSync(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected DataRecord getDetail(short correlation, CommandResult.ICommandCallback callback) throws Exception {
		UINT_8 enable = new UINT_8(ContentResolver.getMasterSyncAutomatically());
		DataRecord rec = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
		rec.setData(UINT_8.class, enable);
		return rec;
	}

	@Override
	protected void setDetail(short correlation, CommandResult.ICommandCallback callback, DataRecord value) throws Exception {
		UINT_8 value_enable = value.getData(UINT_8.class);
		ContentResolver.setMasterSyncAutomatically(value_enable.getData().intValue() == 1);
        // Any value other than 1 means off, and the check below compares booleans. So a request of
        // 2 sets sync off, reads back false, matches, and completes successfully.
        boolean enabled = (value_enable.getData().intValue() == 1);
        if (ContentResolver.getMasterSyncAutomatically() == enabled) {
            callback.onCommandCompleted(correlation,
                    CommandResult.createCompleted(null));
        } else {
            callback.onCommandCompleted(correlation,
                    CommandResult.ERROR);
        }
	}
}
