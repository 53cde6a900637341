/*
 * Looks up one installed package by the name given in the request and sends back its flags,
 * install and update times, enabled state, label, uid, version and icon as an AppInfoData in a
 * GZip-compressed JSON DataRecord. The icon is drawn into a bitmap, compressed as JPEG and stored
 * as a Base64 string. A package the platform cannot find is still reported as completed, but with
 * an AppInfoData whose fields this method has not filled. Any other failure is reported to the
 * callback as ERROR.
 */
package com.lannotia.diagnostics.modules.objects.bin.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppInfoData;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.tools.IToolService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/*
 * The method checks for the app with package name belongs to app or not
 */
public class Exists extends ExecuteSyncOnlyDMObject  {

	public Exists(IToolService toolService, Node node) {
		super(toolService,node);
	}

	/**
	 *Data returned from this method application installed time and
	 *last updated time, versionName and package name, Uid of the application
	 *app label name, flag of application, Enabled or not, and visibility icon
	 */
	@Override
	public void execute(String parentCaseID,short ruleInstanceID,
			ICommandCallback callback,DataRecord inputData) throws Exception {
		// The package name comes from the request's STRING_ASCII payload. This line sits before
		// the try, so a failure here propagates out of execute and does not reach the callback.
		String package_name = inputData.getData(STRING_ASCII.class).getData();
		AppInfoData appInfo = new AppInfoData();
		// The record is built before the try so that the not-found branch can still send it.
		final DataRecord dataRecord = new DataRecord(DataRecord.DataCompression.GZip , DataRecord.DataSerialization.JSON);

		try {
			// The GET_* flags ask for components, signatures, permissions and more, but only
			// top-level fields and applicationInfo are read below. GET_UNINSTALLED_PACKAGES also
			// matches a package that was uninstalled but kept its data.
			PackageInfo packageInfo = this.toolService.getContext()
					.getPackageManager().getPackageInfo(package_name,PackageManager.GET_RECEIVERS
							| PackageManager.GET_PROVIDERS| PackageManager.GET_INSTRUMENTATION
							| PackageManager.GET_INTENT_FILTERS| PackageManager.GET_SIGNATURES
							| PackageManager.GET_META_DATA| PackageManager.GET_GIDS
							| PackageManager.GET_DISABLED_COMPONENTS| PackageManager.GET_SHARED_LIBRARY_FILES
							| PackageManager.GET_URI_PERMISSION_PATTERNS| PackageManager.GET_PERMISSIONS
							| PackageManager.GET_UNINSTALLED_PACKAGES| PackageManager.GET_CONFIGURATIONS);
			// This exception is caught by the generic handler below, so a null result gives ERROR
			// rather than an empty record.
			if(packageInfo == null)
				throw new Exception("Invalid package name");
			appInfo.flags = packageInfo.applicationInfo.flags;
			appInfo.installedTime = packageInfo.firstInstallTime;
			appInfo.updatedTime = packageInfo.lastUpdateTime;
			appInfo.isEnabled = packageInfo.applicationInfo.enabled;
			appInfo.packageName = package_name;
			appInfo.label = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
			appInfo.uid = packageInfo.applicationInfo.uid;
			appInfo.versionCode = packageInfo.versionCode;
			appInfo.versionName = packageInfo.versionName;
			// The icon is drawn into a bitmap, since from API 26 it is mostly an adaptive icon
			// rather than a BitmapDrawable.
			Drawable icon = packageInfo.applicationInfo.loadIcon(mContext.getPackageManager());
			// getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no natural
			// size, and createBitmap rejects sizes below 1. Math.max therefore turns -1 into a 1x1
			// bitmap.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			// setBounds must come before draw, otherwise the drawable paints into whatever bounds
			// it had before.
			icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			icon.draw(new Canvas(bitmap));
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
			// Flag 0 is Base64.DEFAULT, which wraps the encoded text with line breaks.
			appInfo.icon = Base64.encodeToString(oStream.toByteArray(), 0);
			try{
				oStream.close();
			}catch(IOException e){
				ApLog.printStackTrace(e);
			}
			dataRecord.setData(AppInfoData.class, appInfo);
			callback.onCommandCompleted(ruleInstanceID,CommandResult.createCompleted(dataRecord));
		} catch (NameNotFoundException e) {
			// An unknown package counts as completed, not as an error. The record carries the
			// AppInfoData with packageName and every other field left unset.
			ApLog.printStackTrace(e);
			dataRecord.setData(AppInfoData.class, appInfo); 
			callback.onCommandCompleted(ruleInstanceID,CommandResult.createCompleted(dataRecord));
		} catch (Exception e) {
			// Any other failure ends here and is reported as ERROR. This includes the null-package
			// case and errors loading the label or icon.
			ApLog.printStackTrace(e);
			callback.onCommandCompleted(ruleInstanceID,CommandResult.ERROR);
		}

	}

}
