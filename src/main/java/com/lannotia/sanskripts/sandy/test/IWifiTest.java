/*
 * Exercises Wi-Fi diagnostics by reading and toggling auto-scanning, then switching Wi-Fi off and
 * on. It then reads active network info, all networks and the Wi-Fi state, logging each timed
 * result. The logger output is copied into `out.result`. This is skipped in debug mode, and the
 * method returns 200 regardless.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IWiFi;
import com.lannotia.sandy.sandbag.string;

public class IWifiTest {

	public class In {
	}

	public class Out {
		public string result = new string();
	}

	public int run (IRuntimeContext ctx, In in, Out out) {
		if (!ctx.isDebugEnabled() ) {
			IStopwatch sw = ctx.getStopwatch();
			ILogger logger = ctx.getLogger();
			IWiFi wifi = ctx.getDiagnostics().getWiFi();

			sw.reset();
			logger.instrument("isAutoScanningEnabled", wifi.isAutoScanningEnabled(), sw);
			
			sw.reset();
			logger.instrument("disableAutoScanning", wifi.disableAutoScanning(), sw);
			
			sw.reset();
			logger.instrument("enableAutoScanning", wifi.enableAutoScanning(), sw);
						
			// Wi-Fi is disabled and then re-enabled before the read calls below, so those reads
			// happen right after Wi-Fi has been turned back on.
			sw.reset();
			logger.instrument("disableWifi", wifi.disableWifi(), sw);
			
			sw.reset();
			logger.instrument("enableWifi", wifi.enableWifi(), sw);
			
			sw.reset();
			logger.instrument("getActiveWifiInfo", wifi.getActiveWifiInfo(), sw);
			
			sw.reset();
			logger.instrument("getAllWifiNetworkAsKeyValueArray", wifi.getAllWifiNetworkAsKeyValueArray(), sw);

			sw.reset();
			logger.instrument("getWifiState", wifi.getWifiState(), sw);

			out.result = logger.getInstrumentedResult();
		}
		return 200;
	}
};
