/*
 * Connects the device to the strongest secured saved network in the latest scan. execute maps each
 * scanned BSSID whose SSID matches a saved configuration to that configuration's network id. It
 * then picks the qualifying BSSID with the highest level and calls connect with its id. It reports
 * REJECTED when location permission is missing or no BSSID qualifies.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.ActiveWifiInfoData;
import com.lannotia.tools.IToolService;

import java.util.HashMap;
import java.util.List;

public class SwitchWifi extends ExecuteSyncOnlyDMObject {

	public SwitchWifi(IToolService toolService, Node node) {
		super(toolService, node);
	}

	@Override
	public void execute(String caseId, short seqNo, CommandResult.ICommandCallback callback,
			DataRecord args) throws Exception {
		
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		ActiveWifiInfoData activeWifiInfoData = new ActiveWifiInfoData();
		List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
		//If we don't add permission we cannot access wifi scan result
		if(!(AppUtils.checkCoarseLocationPermission(mContext) || AppUtils.checkFineLocationPermission(mContext))){
			callback.onCommandCompleted(seqNo,
					CommandResult.REJECTED);
			return;
		}
		List<ScanResult> availableWifis = wifiManager.getScanResults();
		Integer networkId = -1;
		int signal = 1;
		String bestAvailableBssid = "";
		// Keyed by BSSID, so several access points of one saved SSID each map to the same network
		// id. A null configuration list leaves the map empty, which ends in REJECTED.
		HashMap<String, Integer> networkIdMap = new HashMap<>();
		if (configurations != null) {
			for (WifiConfiguration configuration : configurations) {
				for (ScanResult scanResult : availableWifis) {
					if (("\"" + scanResult.SSID + "\"").equals(configuration.SSID)) {
						networkIdMap.put(scanResult.BSSID, configuration.networkId);
					}
				}
			}
		}
		for (ScanResult scanResult : availableWifis) {
			// only secured networks are considered
			if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("PSK") || scanResult.capabilities.contains("EAP")){
				// signal starts at 1, so while it stays positive the first qualifying result is
				// taken outright. After that, a result replaces it only with a strictly higher
				// level: levels -70 then -55 pick the -55 BSSID, and a tie keeps the earlier one.
				// A network advertising only SAE is not considered.
				if (signal>0 && networkIdMap.containsKey(scanResult.BSSID)){
					signal = scanResult.level;
					bestAvailableBssid = scanResult.BSSID;
					networkId = networkIdMap.get(scanResult.BSSID);
				} else {
					if ((scanResult.level>signal)){
						if (networkIdMap.containsKey(scanResult.BSSID))
						{
							signal = scanResult.level;
							bestAvailableBssid = scanResult.BSSID;
						}								
					}
				}
			}
		}
		if (bestAvailableBssid.length()>0){
			// connect gets a null listener, so completion is reported as soon as the request is
			// issued, not when the connection succeeds.
			networkId = networkIdMap.get(bestAvailableBssid);
			wifiManager.connect(networkId, null);
			callback.onCommandCompleted(seqNo,
					CommandResult.createCompleted(null));
		} else {
			callback.onCommandCompleted(seqNo,
					CommandResult.REJECTED);
		}
	}

	

}
