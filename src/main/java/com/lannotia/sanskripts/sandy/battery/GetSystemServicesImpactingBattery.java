/*
 * Collects the on/off state of battery-affecting services, one diagnostics query per service, and
 * always returns 200. Each answer is copied only when its own status is 200, so a failed query
 * leaves that field as it was without stopping the rest. Bluetooth, Wi-Fi and hotspot states
 * become True only for the single On or Enabled state, and any other state reads as False. Debug
 * mode randomizes seven fields and leaves hotspot and Wi-Fi scanning unset.
 */
package com.lannotia.sanskripts.sandy.battery;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IMath;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.BluetoothInfoResult;
import com.lannotia.sandy.sandbag.diag.BluetoothState;
import com.lannotia.sandy.sandbag.diag.IDiagnostics;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiState;

public class GetSystemServicesImpactingBattery{
	public class In{}

	public class Out{
		/**
		 * These fields have no initializer, so a service that is never reported stays null.
		 */
		public Bool isBluetoothServiceEnabled;
		public Bool isWifiServiceEnabled;
		public Bool isLocationBasedServiceEnabled;
		public Bool isHapticFeedbackEnabled;
		public Bool isAutoRotateScreenEnabled; //auto rotate screen
		public Bool isAutoSyncDataEnabled;
		public Bool isNfcEnabled; //near field communication
		public Bool isHotspotEnabled;
		public Bool isWiFiscanningEnabled;

	}

	public int run(IRuntimeContext context, In input, Out output){
		if(context.isDebugEnabled()){
			IMath math  = context.getMath();
			output.isLocationBasedServiceEnabled = math.getRandomBool() ? Bool.True : Bool.False;
			output.isBluetoothServiceEnabled = math.getRandomBool() ?  Bool.True: Bool.False;
			output.isWifiServiceEnabled = math.getRandomBool() ? Bool.True : Bool.False;
			output.isNfcEnabled = math.getRandomBool() ? Bool.True : Bool.False;
			output.isHapticFeedbackEnabled = math.getRandomBool() ? Bool.True :Bool.False;
			output.isAutoRotateScreenEnabled = math.getRandomBool() ?Bool.True :Bool.False;
			output.isAutoSyncDataEnabled = math.getRandomBool() ? Bool.True :Bool.False;
		}
		else{
			IDiagnostics diag = context.getDiagnostics();

			// The location query is placed first, but no query depends on another, so the order
			// only affects which calls run before any exception.
			BooleanResult rslt = diag.getLocation().isLocationServiceEnabled();
			if(rslt.status == 200) output.isLocationBasedServiceEnabled = rslt.toBool();
			BluetoothInfoResult brslt = diag.getBluetooth().getBluetoothInfo();
			if(brslt.status == 200) output.isBluetoothServiceEnabled = brslt.value.state == BluetoothState.On ? Bool.True: Bool.False;
			WiFiStateResult wrslt = diag.getWiFi().getWifiState();
			if(wrslt.status == 200) output.isWifiServiceEnabled = wrslt.value.wifiState == WifiState.Enabled ? Bool.True : Bool.False;

			BooleanResult nfcRslt = diag.getNfc().isNfcEnabled();
			if(nfcRslt.status == 200) output.isNfcEnabled = nfcRslt.toBool();

			BooleanResult hfRslt = diag.getAudio().isHapticFeedbackEnabled();
			if(hfRslt.status == 200) output.isHapticFeedbackEnabled= hfRslt.toBool();

			BooleanResult dsRslt = diag.getDisplaySettings().isAutoRotateEnabled();
			if(dsRslt.status == 200) output.isAutoRotateScreenEnabled = dsRslt.toBool();

			BooleanResult dRslt = diag.getNetwork().isAutoSyncDataEnabled();
			if(dRslt.status == 200) output.isAutoSyncDataEnabled = dRslt.toBool();

			// Hotspot state comes from the Wi-Fi access point query and reuses the same Enabled
			// check as Wi-Fi itself.
			WiFiStateResult wStateRslt = diag.getWiFi().getWifiApState();
			if(wStateRslt.status == 200) output.isHotspotEnabled = wStateRslt.value.wifiState == WifiState.Enabled? Bool.True: Bool.False;

			BooleanResult scanRslt = diag.getWiFi().isAutoScanningEnabled();
			if(scanRslt.status == 200) output.isWiFiscanningEnabled = scanRslt.toBool();


		}
		// The 200 does not mean every query succeeded; callers find failures as null fields.
		return 200;
	}
}
