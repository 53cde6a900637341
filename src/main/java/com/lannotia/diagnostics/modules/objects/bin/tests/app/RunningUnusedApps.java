package com.lannotia.diagnostics.modules.objects.bin.tests.app;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppFrequencyList;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.diagnostics.modules.helper.AppFrequencyHelper;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * Running Unused Apps. This test is a list of running applications
 * that were not used within the interval given in the request.
 * These applications are not really benefiting the user while still
 * operating in the background and thus they can be uninstalled or disabled.
 */

public class RunningUnusedApps extends ExecuteSyncOnlyDMObject{

	public RunningUnusedApps(IToolService toolService, Node node) {
		super(toolService,node);
	}

	@Override
	public void execute(String parentCaseID, short ruleInstanceID,ICommandCallback callback, DataRecord inputData) throws Exception {
		
		// Without the usage-stats privilege the command reports NOT_SUPPORTED rather than ERROR.
		if (!AppUtils.checkUserStatsPrivileged(mContext))
			callback.onCommandCompleted(ruleInstanceID,CommandResult.NOT_SUPPORTED);
		else {
			try {
				// The mask turns the signed byte into 0..255, so a byte of -1 means 255 days.
				int numberday = inputData.getData(UINT_8.class).getData()
						.byteValue() & 0xFF;
				
				AppFrequencyList data;
				
					// AppKind.ANY asks for both system and user apps.
					data = AppFrequencyHelper
							.getUnusedRunningApps(mContext, numberday, AppKind.ANY);
				
				// A null result from the helper reports ERROR.
				if (data != null) {
					final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE,DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
					dataRecord.setData(AppFrequencyList.class, data);
					callback.onCommandCompleted(ruleInstanceID,CommandResult.createCompleted(dataRecord));
				} else {
					callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
				}
			} catch (Exception e) {
				ApLog.printStackTrace(e);
				callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
			}
		}

	}
	
}
