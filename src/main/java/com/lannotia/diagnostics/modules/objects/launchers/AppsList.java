/*
 * Builds the children of an apps-list node from every package the PackageManager reports, one
 * dynamic node per package. Each node is keyed by package name and labelled with the app's display
 * label. Each node names Application as its class, which then handles that package's own node and
 * its child.
 */
package com.lannotia.diagnostics.modules.objects.launchers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.tools.IToolService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AppsList extends OnlyChildrensDMObject {

	public AppsList(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	protected void fillChildrens(ConcurrentHashMap<String, Node> list) {
		// Cleared first so that packages removed since the last fill do not remain as children.
		list.clear();
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> availableApps = pm.getInstalledPackages(
	            PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo packageInfo : availableApps) {
			String label = pm.getApplicationLabel(packageInfo.applicationInfo).toString();	
			Node appNode = Node.create(packageInfo.packageName , this.node.getPath(), label);
			appNode.setDynamic(true);
			
			appNode.setClassPath(Application.class.getName());
			list.put(packageInfo.packageName, appNode);
		}
	}
}
