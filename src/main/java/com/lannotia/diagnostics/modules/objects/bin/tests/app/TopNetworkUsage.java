/*
 * Exposes top network data usage as a node with two children, "mobile" and "wifi", each run by
 * NetworkDataUsage. When executed, a child turns its id into a boolean that picks mobile or
 * non-mobile data. It reads a count and returns NetworkUsageStatsHelper's list as a compressed
 * JSON record. Unlike the other usage commands, failures here are not caught: a missing privilege
 * throws PlatformSignatureException to the caller of execute.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.app;

import com.lannotia.core.exceptions.PlatformSignatureException;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.AppDataUsageList;
import com.lannotia.diagnostics.modules.helper.NetworkUsageStatsHelper;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class TopNetworkUsage extends OnlyChildrensDMObject
{

	public TopNetworkUsage(IToolService mToolService,
			Node mNode) 
	{

		super(mToolService,mNode);

	}

	@Override
	protected void fillChildrens(ConcurrentHashMap<String, Node> children) 
	{
		// Both children share the NetworkDataUsage executor and differ only in name and in the
		// "true" or "false" string, which is the form Boolean.parseBoolean in execute accepts.
		children.put("mobile", createOnlyChildsNode("mobile", String.valueOf(true), NetworkDataUsage.class.getName()));
		children.put("wifi",createOnlyChildsNode("wifi", String.valueOf(false), NetworkDataUsage.class.getName()));
	}

	/**
	 * The executor behind each child node runs one synchronous query per call and keeps no state
	 * of its own.
	 */
	public static class NetworkDataUsage extends ExecuteSyncOnlyDMObject
	{

		public NetworkDataUsage(IToolService mToolService,
				Node mNode) 
		{
			super(mToolService,mNode);
		}

		@Override
		public void execute(String sessionId, short commandId,
				CommandResult.ICommandCallback callback, DataRecord args)
						throws Exception 
		{
			// Without the privilege this method throws instead of answering through the callback.
			// Nothing here catches that exception or failures from reading args or from the
			// helper.
			if(AppUtils.checkDataUsageStatPrivileged(mContext))
			{
				// parseBoolean gives true only for "true" in any letter case; any other id,
				// including null, gives isMobile false.
				boolean isMobile = Boolean.parseBoolean(getId());
				// The mask yields an unsigned count from 0 to 255, so a stored byte of -1 asks for
				// 255 entries.
				int count = args.getData(UINT_8.class).getData() & 0xff;
				AppDataUsageList data = NetworkUsageStatsHelper.getTopDataUsage(mContext, isMobile, count);
				if(data != null)
				{
					DataRecord rc = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
					rc.setData(AppDataUsageList.class, data);
					callback.onCommandCompleted(commandId,CommandResult.createCompleted(rc));
				}
				else{
					callback.onCommandCompleted(commandId,CommandResult.ERROR);
				}
			}
			else
			{
				throw new PlatformSignatureException();
			}
		}

	}

}
