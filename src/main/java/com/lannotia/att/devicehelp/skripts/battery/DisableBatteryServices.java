/*
 * Outside debug mode, switches off Bluetooth, location, auto rotate, haptic feedback, wifi auto
 * scanning and the wifi access point in that order. No result is inspected, so the method returns
 * 200.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;

public class DisableBatteryServices
{
	public class In
	{

	}

	public class Out
	{

	}

	public int run(IRuntimeContext context, In input, Out output)
	{
		if(!context.isDebugEnabled()) {
		context.getDiagnostics().getBluetooth().disableBluetooth();
		context.getDiagnostics().getLocation().disableLocationService();
		context.getDiagnostics().getDisplaySettings().disableAutoRotate();
		context.getDiagnostics().getAudio().disableHapticFeedback();
		context.getDiagnostics().getWiFi().disableAutoScanning();
		context.getDiagnostics().getWiFi().disableWifiAP();
		}
		
		return 200;
	}
}
