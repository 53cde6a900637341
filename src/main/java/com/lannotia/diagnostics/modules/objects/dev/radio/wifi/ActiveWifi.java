/*
 * Builds a JSON record describing the Wi-Fi connection the device is currently on. getData reads
 * WifiManager's connection info into an ActiveWifiInfoData and asks isDeviceOnWifi for the ON/OFF
 * state. It falls back to getMacAddr when the reported MAC is the fixed placeholder and scans the
 * saved configurations for the open flag. Last, it calls isCaptivePortal, which makes a blocking
 * HTTP request. When no connection info is returned, the record still carries an unfilled
 * ActiveWifiInfoData.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.ActiveWifiInfoData;
import com.lannotia.tools.IToolService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActiveWifi extends GetDMObject{

	
	public ActiveWifi(IToolService toolService, Node node) {
		super(toolService,node);
	}
	
	/**
	 * Returns "ON" when the Wi-Fi NetworkInfo exists and is connected or connecting, and "OFF" in
	 * every other case, including when no Wi-Fi network info is returned.
	 */
	private String isDeviceOnWifi(Context context) {
	    final ConnectivityManager connManager = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    final NetworkInfo wifi = connManager
	            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    boolean isOnWl = false;
	    if (wifi != null && wifi.isConnectedOrConnecting()) {
	        isOnWl = true;
	    }

	    if (isOnWl) {
	        return "ON";
	    } else {
	        return "OFF";
	    }
	}

	/**
	 * The record is always UTF-16LE, gzip-compressed JSON. isCaptivePortal runs last with 10 s
	 * connect and read timeouts, so this call can block for about 20 s.
	 */
	@Override
	public DataRecord getData() throws Exception {
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		ActiveWifiInfoData data = new ActiveWifiInfoData();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo !=null){
			data.bssid = wifiInfo.getBSSID();
			// Quotes are stripped, so a connection info SSID of "Lab" in quotes becomes Lab. A
			// name containing "unknown" in any case is replaced with "0x".
			data.ssid = wifiInfo.getSSID().replace("\"", "");
			if (data.ssid.toLowerCase().contains("unknown"))
			{
				data.ssid = "0x";
			}
			data.networkId = wifiInfo.getNetworkId();
			data.supplicantState=wifiInfo.getSupplicantState().name();
			data.connectionState = isDeviceOnWifi(mContext);
			data.ipAddress =  wifiInfo.getIpAddress();
			// When the reported address equals that fixed placeholder, the address is read from
			// the wlan0 interface instead.
			if (wifiInfo.getMacAddress().equalsIgnoreCase("02:00:00:00:00:00")) {
				data.macAddress = getMacAddr();
			} else{
				data.macAddress =  wifiInfo.getMacAddress();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// only available on api level 21
				data.frequency =  wifiInfo.getFrequency();
			}
			data.linkSpeed =  wifiInfo.getLinkSpeed();
			data.rssi =  wifiInfo.getRssi();
			// A fresh configuration has an empty allowedKeyManagement BitSet, so the checks below
			// can run when no saved network matches.
			WifiConfiguration activeConfiguration = new WifiConfiguration();
			// While Wi-Fi is off there are no configured networks (null), and the empty one stays.
			List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
			if (configurations != null) {
				for (WifiConfiguration configuration : configurations) {
					// Compares against the still-quoted SSID from getConnectionInfo, ignoring
					// case, and keeps the first match.
					if(configuration.SSID.equalsIgnoreCase(wifiInfo.getSSID())){
						activeConfiguration = configuration;
						break;
					}
				}
			}
			
			// Bit 0 of allowedKeyManagement is KeyMgmt.NONE, so is_open is set only when the
			// matched configuration allows no key management. Otherwise, including the empty
			// fallback, is_open is not written here.
			if (activeConfiguration.allowedKeyManagement.cardinality() > 0){
				if (activeConfiguration.allowedKeyManagement.get(0)){
					data.is_open=true;
				}
			}
			data.is_captive_wait=isCaptivePortal();
		}
		DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
		record.setData(ActiveWifiInfoData.class, data);
		return record;
	}
	
	
	private boolean isCaptiveWaitState() {
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
		return detailedState.ordinal() == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK.ordinal();
	}
	
	private boolean isCaptivePortal() {
		HttpURLConnection urlConnection = null;
		int httpResponseCode = HttpURLConnection.HTTP_NO_CONTENT;
		boolean captive = false;
		try {
			// Redirects are not followed and caches are bypassed, so any code other than 204, such
			// as a login-page redirect, sets captive. An IOException, including a timeout, is
			// logged and leaves the result false.
			URL url = new URL("http://clients3.google.com/generate_204");
			long requestTimestamp = 0;
			long responseTimestamp = 0;
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.addRequestProperty("Cache-Control", "max-age=0");
			urlConnection.addRequestProperty("Cache-Control", "no-cache");
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setUseCaches(false);
			requestTimestamp = SystemClock.elapsedRealtime();
			urlConnection.getInputStream();
			responseTimestamp = SystemClock.elapsedRealtime();
			httpResponseCode = urlConnection.getResponseCode();
			if (httpResponseCode != HttpURLConnection.HTTP_NO_CONTENT) {
				captive = true;
			}
		} catch (IOException e) {
			ApLog.printStackTrace(e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return captive;
	}
	
	/**
	 * Returns the wlan0 hardware address as upper-case, colon-separated hex. Returns an empty
	 * string when wlan0 has no hardware address. Returns the text "exception thrown" when no
	 * interface named wlan0 exists or enumeration fails.
	 */
	public static String getMacAddr() {
	    try {
	        List<NetworkInterface> all = Collections.list(NetworkInterface
	                .getNetworkInterfaces());
	        for (NetworkInterface nif : all) {
	            if (nif.getName().equalsIgnoreCase("wlan0")) {
	                byte[] macBytes = nif.getHardwareAddress();
	                if (macBytes == null) {
	                    return "";
	                }

	                StringBuilder res1 = new StringBuilder();
	                for (byte b : macBytes) {
	                    // Masking with 0xFF turns a signed byte into 0 to 255, and single digits
	                    // get a leading zero. Bytes 0x0A and 0xFF build "0a:ff:", which becomes
	                    // "0A:FF" once the trailing colon is removed and the text upper-cased.
	                    String hex = Integer.toHexString(b & 0xFF);
	                    if (hex.length() == 1) {
	                        hex = '0' + hex;
	                    }
	                    res1.append(hex + ":");
	                }

	                if (res1.length() > 0) {
	                    res1.deleteCharAt(res1.length() - 1);
	                }
	                return res1.toString().toUpperCase();
	            }
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    return "exception thrown";
	}

}
