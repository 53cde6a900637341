/*
 * Builds a small tree of network-usage nodes with three fixed children: Wi-Fi totals, mobile-data
 * totals and a per-app list. Each totals node checks a data-usage privilege, fetches
 * TrafficInfoData from NetworkUsageStatsHelper and returns it as a UTF-16LE, GZip, JSON record.
 * Either throws if the privilege is missing or no stats come back. The app list is rebuilt from
 * the installed packages on each fill, with every entry pointing at AppDataUsages.
 */
package com.lannotia.diagnostics.modules.objects.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lannotia.core.exceptions.PlatformSignatureException;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.TrafficInfoData;
import com.lannotia.diagnostics.modules.helper.NetworkUsageStatsHelper;
import com.lannotia.diagnostics.modules.objects.apps.AppDataUsages;
import com.lannotia.tools.IToolService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkUsage extends OnlyChildrensDMObject {

	public NetworkUsage(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	protected void fillChildrens(ConcurrentHashMap<String, Node> nodes) {
        nodes.put("wifi", createOnlyChildsNode("wifi", getId(), NetworkUsage.WifiUsage.class.getName()));
        nodes.put("mobile", createOnlyChildsNode("mobile", getId(), NetworkUsage.MobileUsage.class.getName()));
        nodes.put("apps", createOnlyChildsNode("apps", getId(), NetworkUsage.AppUsageList.class.getName()));
	}


	public static class WifiUsage extends GetDMObject {

		public WifiUsage(IToolService service, Node node) {
			super(service, node);
		}

		@Override
		public DataRecord getData() throws Exception {
			// A missing privilege surfaces as PlatformSignatureException rather than an empty
			// record, so callers can tell it apart from a stats failure.
			if (!AppUtils.checkDataUsageStatPrivileged(mContext)) {
				throw new PlatformSignatureException();
			}
			TrafficInfoData wifiData = NetworkUsageStatsHelper.getWifiStats();
			// A null result from the helper becomes a generic exception, not an empty record.
			if (wifiData == null) throw new Exception("Could not retrieve stats");

			DataRecord rec = new DataRecord(DataRecord.DataEncoding.UTF16LE , DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
			rec.setData(TrafficInfoData.class, wifiData);
			return rec;
		}

	}

	public static class MobileUsage extends GetDMObject {

		public MobileUsage(IToolService service, Node node) {
			super(service, node);
		}

		@Override
		public DataRecord getData() throws Exception {
			// Same privilege gate and failure handling as WifiUsage; only the helper call differs.
			if (!AppUtils.checkDataUsageStatPrivileged(mContext)) {
				throw new PlatformSignatureException();
			}
			TrafficInfoData wifiData = NetworkUsageStatsHelper.getMobileDataStats();
			if (wifiData == null) throw new Exception("Could not retrieve stats");

			DataRecord rec = new DataRecord(DataRecord.DataEncoding.UTF16LE , DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
			rec.setData(TrafficInfoData.class, wifiData);
			return rec;
		}
	}

	public static class AppUsageList extends OnlyChildrensDMObject {

		public AppUsageList(IToolService service, Node node) {
			super(service, node);
		}

		@Override
		protected void fillChildrens(ConcurrentHashMap<String, Node> nodes) {

			// Clearing first makes the map hold only the packages installed at this call. put
			// alone would leave entries for packages removed since the last fill.
			nodes.clear();
			PackageManager manager = mContext.getPackageManager();

			// Add a dynamic data usage node for each installed package, keyed by package name and identified by uid.
			List<PackageInfo> installedPkgs = manager.getInstalledPackages(12416);
			for (android.content.pm.PackageInfo packageInfo : installedPkgs) {

				manager.getApplicationLabel(
						packageInfo.applicationInfo).toString();
				// Packages that share a uid yield separate nodes carrying the same uid string.
				Node n = Node.create(packageInfo.packageName, node.getPath(), String.valueOf(packageInfo.applicationInfo.uid));
				n.setDynamic(true);
				n.setClassPath(AppDataUsages.class.getName());
				nodes.put(packageInfo.packageName, n);
			}
		}
	}
}
