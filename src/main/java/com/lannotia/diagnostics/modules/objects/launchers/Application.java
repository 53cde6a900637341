/*
 * Represents one installed package as a tree node whose name is used as the package name, and
 * exposes one child node that opens the system App info screen. The package is looked up on
 * construction and again whenever children are filled. Lookup failures are logged rather than
 * thrown. The nested command builds its target from its own id and reports success as soon as the
 * launch is requested.
 */
package com.lannotia.diagnostics.modules.objects.launchers;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class Application extends OnlyChildrensDMObject {

	/**
	 * Holds the result of the latest successful lookup, or null if none has succeeded; a failed
	 * refresh keeps the previous value.
	 */
	PackageInfo packageInfo = null;
	
	public Application(IToolService toolService, Node node) {
		super(toolService, node);
		mContext.getPackageManager();
		try {
			PackageManager pm = this.toolService.getContext().getPackageManager();
			packageInfo = pm.getPackageInfo(node.getName(), 32762);
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
	}

	@Override
	protected void fillChildrens(ConcurrentHashMap<String, Node> list) {
		String pkgAnme = this.getName();
		try {
			PackageManager pm = toolService.getContext().getPackageManager();
			packageInfo = pm.getPackageInfo(pkgAnme, 32762);
			// Reached only when the package lookup succeeded, so an unknown or removed package
			// gets no clearcache child.
			list.put("clearcache", this.createOnlyChildsNode("clearcache", pkgAnme,ApplicationClearCache.class.getName()));
		} catch (PackageManager.NameNotFoundException e) {
			ApLog.printStackTrace(e);
		}

	}
	
	public static class ApplicationClearCache extends ExecuteSyncOnlyDMObject {
		public ApplicationClearCache(IToolService itoolService, Node node) {
			super(itoolService, node);
		}

		@Override
		public void execute(String caseId, short instance,
				CommandResult.ICommandCallback callback, DataRecord args) throws Exception {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// The node's id follows the package: scheme, which ACTION_APPLICATION_DETAILS_SETTINGS
			// reads to choose whose details to show.
			Uri uri = Uri.parse("package:" + this.getId());
			intent.setData(uri);
			mContext.startActivity(intent);
			
			DataRecord responce = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
			responce.setData(UINT_8.class, new UINT_8(true));
			callback.onCommandCompleted(instance, CommandResult.createCompleted(responce));
		}

	}
}
