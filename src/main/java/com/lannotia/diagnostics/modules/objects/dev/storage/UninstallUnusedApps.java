/*
 * Handles a command that removes user apps chosen by AppFrequencyHelper from an interval and a
 * count given in the arguments, and replies with how many packages the helper returned.
 */
package com.lannotia.diagnostics.modules.objects.dev.storage;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppFrequencyArgsData;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.diagnostics.modules.helper.AppFrequencyHelper;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class UninstallUnusedApps extends ExecuteSyncOnlyDMObject {

	public UninstallUnusedApps(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public void execute(String caseId, short seqNo,
			CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
		
		// Without the delete-packages privilege the command answers NOT_SUPPORTED and does nothing
		// else.
		if (!AppUtils.checkDeletePackagesPriveleged(mContext)) 
		{
			callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
		} 
		else 
		{
			try 
			{
				AppFrequencyArgsData freqAppArgs = args
						.getData(AppFrequencyArgsData.class);
				int interval = freqAppArgs.interval;
				int count = freqAppArgs.count;
				
				ConcurrentHashMap<String, Boolean> uninstalledList = null;
				
				// An interval of -1 is passed to the helper as 0; every other value is passed as
				// is.
				if(interval == -1){
					uninstalledList = AppFrequencyHelper.uninstallNonFrequentApps(
							mContext, 0, count, AppKind.USER);
				}
				else{
					uninstalledList = AppFrequencyHelper
							.uninstallNonFrequentApps(mContext, interval, count,
									AppKind.USER);
				}
				
				if (uninstalledList != null) 
				{
					// The reply is the number of map entries, whatever their Boolean values, as an
					// unsigned 32-bit integer in a GZip-compressed binary DataRecord; a map with 3
					// entries replies 3.
					UINT_32 output = new UINT_32();
					output.setData(new UnsignedInteger(uninstalledList.size()));

					DataRecord result = new DataRecord(
							DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
					result.setData(UINT_32.class, output);
					
					callback.onCommandCompleted(seqNo,
							CommandResult.createCompleted(result));
				} 
				else 
				{
					callback.onCommandCompleted(seqNo, CommandResult.ERROR);
				}

			} catch (Exception ex) {
				// Missing arguments or a failure inside the helper are logged and reported as
				// ERROR.
				ApLog.printStackTrace(ex);
				callback.onCommandCompleted(seqNo, CommandResult.ERROR);
			}
		}
	}

}
