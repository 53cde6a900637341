/*
 * Exposes the Wi-Fi hotspot as a get/set node plus a client counter. getDetail maps the raw state
 * from getWifiApState through WifiApState and sends its ordinal as one byte. setDetail reads such
 * a byte back as an ordinal to start or stop the hotspot. getChilds is rebuilt on each call and
 * offers a "count" child, backed by DeviceCount, only while the hotspot is enabled; DeviceCount
 * counts clients from the ARP table.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lannotia.core.enums.EnumConverter;
import com.lannotia.core.enums.ReverseEnumMap;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.GetSetChildDMO;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.INT_16;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

public class HotSpotWifi extends GetSetChildDMO{

	public HotSpotWifi(IToolService toolService, Node node) {
		super(toolService,node);
	}
	
	@Override
	public ConcurrentHashMap<String, Node> getChilds(Context context) {
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		ConcurrentHashMap<String, Node> child = new ConcurrentHashMap<>();
		// In any other hotspot state, including enabling, the returned map is empty.
		if (wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED)
		{
			child.put("count", createGetSetNode("count", "count", DeviceCount.class.getName(),false));
		}
		return child;
	}
	
	public static class DeviceCount extends GetDMObject{

		public DeviceCount(IToolService toolService, Node node) {
			super(toolService, node);
		}

		@Override
		public DataRecord getData() throws Exception {
			INT_16 count = new INT_16();
			// The int count is narrowed to 16 bits, so a -1 from a failed read is sent as -1.
			count.setData((short) noConnectedUsers());
			DataRecord dataRecord = new DataRecord(DataRecord.DataCompression.GZip,
	                DataRecord.DataSerialization.Binary);
			dataRecord.setData(INT_16.class, count);
	        return dataRecord;
		}
		
        /**
         * Flushes the neighbour cache with ip, then reads /proc/net/arp through cat. Returns -1 if
         * the commands cannot be started, otherwise the number of counted rows read before any
         * error.
         */
        private int noConnectedUsers() {
            int totalConnected = -1;
            Process flush = null;
            Process pi = null;
            BufferedReader br = null;

            try {
                flush = Runtime.getRuntime().exec("ip neigh flush all");
                pi = Runtime.getRuntime().exec("cat /proc/net/arp");
                pi.waitFor();
                String line;
                br = new BufferedReader(new InputStreamReader(
                        pi.getInputStream()));
                boolean started = false;
                totalConnected = 0;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    // Only rows after the header line containing "Flags" are parsed. started is
                    // set after the header's own check, so the header is never split. A row counts
                    // when its third whitespace-separated field equals 0x2, ignoring case.
                    if (started) {
                        String[] elems = line.split("\\s+");
                        String flag = elems[2].trim();
                        if (flag.equalsIgnoreCase("0x2")) {
                            totalConnected++;
                        }
                    }
                    if (!line.isEmpty() && line.contains("Flags")) {
                        started =true;
                    }
                }

            } catch (Exception e) {
                ApLog.printStackTrace(e);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ignored) {
                    }
                }
                if (pi != null) {
                    pi.destroy();
                }
                if (flush != null) {
                    flush.destroy();
                }
            }

            return totalConnected;
        }
	}

	@Override
	protected DataRecord getDetail(short seqNo, CommandResult.ICommandCallback callback)
			throws Exception {
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		UINT_8 wifiHot = new UINT_8();
		// Example: a raw state of 13 maps to Enabled, whose ordinal 3 is the byte sent.
		wifiHot.setData((byte)WifiApState.getState(wifiManager.getWifiApState()).ordinal());
		DataRecord dataRecord = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
		dataRecord.setData(UINT_8.class, wifiHot);
		return dataRecord;
	}

	@Override
	protected void setDetail(short seqNo, CommandResult.ICommandCallback callback,
			DataRecord value) throws Exception {
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		UINT_8 enabled = value.getData(UINT_8.class);
		// The byte indexes WifiApState.values(). 3 (Enabled) starts the hotspot with the saved AP
		// configuration, 1 (Disabled) stops it, and 0, 2 or 4 do nothing. An index outside 0 to 4
		// throws.
		if (HotSpotWifi.WifiApState.values()[enabled.getData().byteValue()] == HotSpotWifi.WifiApState.Enabled)
		{
			wifiManager.startSoftAp(wifiManager.getWifiApConfiguration());
		} else if (HotSpotWifi.WifiApState.values()[enabled.getData().byteValue()] == HotSpotWifi.WifiApState.Disabled){
			wifiManager.stopSoftAp();
		}

	}

	
	/**
	 * Each value is the raw integer getWifiApState returns for that state, so getState and
	 * getEnum(Integer) look it up through mEnumMap. The wire form is the ordinal instead, 0 for
	 * Disabling through 4 for Unknown. Lookup by string always returns null.
	 */
	public enum WifiApState implements EnumConverter<Integer, WifiApState>{
	    Disabling(10), 
		Disabled(11), 
		Enabling(12), 
		Enabled(13), 
		Unknown(14);
		
		private int value;
		WifiApState(int val){
			this.value = val;
		}
		
		@Override
		public Integer getValue() {
			return value;
		}
		
	    private static ReverseEnumMap<HotSpotWifi.WifiApState> mEnumMap =
	            new ReverseEnumMap<HotSpotWifi.WifiApState>(HotSpotWifi.WifiApState.class);
		
		public static HotSpotWifi.WifiApState getState(int wifiState){
			return mEnumMap.get(wifiState);
		}

		@Override
		public HotSpotWifi.WifiApState getEnum(Integer value) {
			return mEnumMap.get(value);
		}

		@Override
		public HotSpotWifi.WifiApState getEnum(String value) {
			return null;
		}
		
	}
}
