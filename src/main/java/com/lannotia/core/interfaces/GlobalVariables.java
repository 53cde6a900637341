package com.lannotia.core.interfaces;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class GlobalVariables {
	public static PowerManager.WakeLock pLock;
	public static WifiManager.WifiLock wLock;
	public static boolean locked=false;
	public static void startWakeLock(final Context context){
		/* acquire wake lock so that network connectivity is not lost across device screen lock */		
		// Using thread to take the same out of main thread. 
		new Thread(new Runnable(){
			public void run(){
				PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE); 
				pLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, Constants.LANNOTIA_TAG); 
				pLock.acquire();
				locked=true;
			}
		}).start();		
	}
}
