/*
 * Builds a tree of saved Wi-Fi networks that appear in the latest scan. ListWifi adds one
 * WifiNetwork child per matching SSID, and each WifiNetwork adds a single "info" child. That
 * WifiInfo node reports the first scan result whose SSID matches its id. Without coarse or fine
 * location permission, no children are built and WifiInfo returns null.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.data.ActiveWifiInfoData;
import com.lannotia.tools.IToolService;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ListWifi extends OnlyChildrensDMObject{

	
	public ListWifi(IToolService toolService, Node node) {
		super(toolService,node);
	}
	
	
	@Override
	protected void fillChildrens(ConcurrentHashMap<String, Node> mChilds) {
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
		//If we don't add permission we cannot access wifi scan result
		// While Wi-Fi is off there are no configured networks (null), and no children.
		if(configurations == null || !(AppUtils.checkCoarseLocationPermission(mContext) || AppUtils.checkFineLocationPermission(mContext))){
			return;
		}
		List<ScanResult> availableWifis = wifiManager.getScanResults();
		// Maps each saved configuration's quoted SSID to its network id. A scan result becomes a child
		// only if its SSID is in this map. Results sharing an SSID collapse into one child.
		HashMap<String, Integer> networkIdMap = new HashMap<>();
		for (WifiConfiguration configuration : configurations) {
			networkIdMap.put(configuration.SSID, configuration.networkId);
		}
		for (ScanResult scanResult : availableWifis) {
			// Saved configurations hold SSIDs in double quotes, so the scan SSID is wrapped in
			// quotes before the lookup. Scan SSID Lab is looked up as Lab in quotes.
			if (networkIdMap.containsKey("\"" + scanResult.SSID + "\""))
			{
				mChilds.put(scanResult.SSID, 
						createOnlyChildsNode(
								scanResult.SSID, 
								scanResult.SSID,
								WifiNetwork.class.getName()));
			}
		}
	}
	

	public static class WifiNetwork extends OnlyChildrensDMObject{

		public WifiNetwork(IToolService toolService, Node node) {
			super(toolService, node);
		}

		@Override
		protected void fillChildrens(ConcurrentHashMap<String, Node> mChilds) {
			// Passes getId() in the position where ListWifi passed the SSID, and WifiInfo.getData
			// matches scan SSIDs against getId().
			mChilds.put("info", createOnlyChildsNode("info", getId(), WifiInfo.class.getName()));
		}
		
	}
	
	
	public static class WifiInfo extends GetDMObject{

		public WifiInfo(IToolService toolService, Node node) {
			super(toolService, node);
		}

		/**
		 * SSIDs match ignoring case, and only the first matching scan result is reported, so other
		 * access points sharing that SSID are left out. Returns null when nothing matches.
		 */
		@Override
		public DataRecord getData() throws Exception {
			WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			if(!(AppUtils.checkCoarseLocationPermission(mContext) || AppUtils.checkFineLocationPermission(mContext))){
				return null;
			}
			List<ScanResult> availableWifis = wifiManager.getScanResults();
			for (ScanResult scanResult : availableWifis) {
				if (scanResult.SSID.equalsIgnoreCase(getId())){
					ActiveWifiInfoData wifiInfoData = new ActiveWifiInfoData();
					wifiInfoData.bssid = scanResult.BSSID;
					wifiInfoData.ssid = scanResult.SSID;
					String caps = scanResult.capabilities;
					// A network counts as open unless its capability string names WEP, PSK, EAP or
					// SAE. "[WPA2-PSK-CCMP][ESS]" is not open, while "[ESS]" is.
					wifiInfoData.is_open = !(caps.contains("WEP") || caps.contains("PSK") || caps.contains("EAP") || caps.contains("SAE"));
					// level is the scan's signal strength in dBm.
					wifiInfoData.rssi = scanResult.level;
					DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
					record.setData(ActiveWifiInfoData.class, wifiInfoData);
					return record;
				}
			}
			return null;
		}
		
	}
	
}
