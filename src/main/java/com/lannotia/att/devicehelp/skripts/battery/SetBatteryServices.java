/*
 * Applies a batch of device-setting changes chosen by the In fields, then records one battery
 * analytics event. run reads each toggle in turn and calls the matching disable or enable method
 * on the diagnostics objects from the runtime context. The last three changes share one
 * display-settings object. Nothing is changed and no event is sent while the context reports debug
 * mode. run returns 200 on every path, since no call's result is checked.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;
import com.lannotia.sandy.sandbag.string;

public class SetBatteryServices {

	public class In {
		/*1 indicates disable
		 *2 indicates enable
		 *0 indicates do not perform the operation
		 */
		public int blueToothState = 0;
		public int locationBasedService = 0;
		public int autoRotate = 0;
		public int hapticFeedback = 0;
		public int wifiScanning = 0;
		public int wifiAP = 0;
		public int liveWallpaper = 0;
		public int autoBrightness = 0;
		/**
		 * Unlike the toggles, screenTimeout is not a 1/2 code: any positive value is passed on as
		 * the timeout itself, and 0 or a negative value skips the call. A toggle holding any value
		 * other than 1 or 2 is left alone, the same as 0.
		 */
		public int screenTimeout = 0;
	}

	public class Out {
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status = 200;
		// In debug mode this whole block is skipped, so no setting changes and no analytics event
		// is sent, yet 200 is still returned.
		if(!context.isDebugEnabled()) {
			if(input.blueToothState == 1) {
				context.getDiagnostics().getBluetooth().disableBluetooth();
			} else if (input.blueToothState == 2) {
				context.getDiagnostics().getBluetooth().enableBluetooth();
			}
			
			if(input.locationBasedService == 1) {
				context.getDiagnostics().getLocation().disableLocationService();
			} else if (input.locationBasedService == 2) {
				context.getDiagnostics().getLocation().enableLocationService();
			}
			
			if(input.autoRotate == 1) {
				context.getDiagnostics().getDisplaySettings().disableAutoRotate();
			} else if (input.autoRotate == 2) {
				context.getDiagnostics().getDisplaySettings().enableAutoRotate();
			}
			
			if(input.hapticFeedback == 1) {
				context.getDiagnostics().getAudio().disableHapticFeedback();
			} else if (input.hapticFeedback == 2) {
				context.getDiagnostics().getAudio().enableHapticFeedback();
			}
			
			if(input.wifiScanning == 1) {
				context.getDiagnostics().getWiFi().disableAutoScanning();
			} else if (input.wifiScanning == 2) {
				context.getDiagnostics().getWiFi().enableAutoScanning();
			}
			
			if(input.wifiAP == 1) {
				context.getDiagnostics().getWiFi().disableWifiAP();
			} else if (input.wifiAP == 2) {
				context.getDiagnostics().getWiFi().enableWifiAP();
			}
			
        // This one display-settings handle serves live wallpaper, auto brightness and screen
        // timeout, while auto rotate above fetches its own.
        IDisplaySettings display = context.getDiagnostics().getDisplaySettings();
        
          if(input.liveWallpaper == 1) {
              display.disableLiveWallpaper();
          } else if (input.liveWallpaper == 2) {
              display.enableLiveWallpaper();
          }
          
          if(input.autoBrightness == 1) {
              display.disableAutoBrightness();
          } else if (input.autoBrightness == 2) {
              display.enableAutoBrightness();
          }
          
          if (input.screenTimeout > 0){
              // The int is passed as a Double, so 30 becomes 30.0.
              display.setScreenTimeout(new Double(input.screenTimeout));
          }
          
          // The event is sent once per non-debug run, whichever settings changed, with a fixed id
          // string and a data value of 1.0.
          string v = new string();
          v.value = "1.0";
          EventData eventData = new EventData();
          eventData.type = EventTypes.IqiBattery;
          eventData.id = v;
          eventData.data = 1.0;
          eventData.time = System.currentTimeMillis();
          context.getAnalytics().traceEvent(eventData,true);
          
		}
		return status;
	}
}
