/*
 * Exposes Wi-Fi as a get/set diagnostics object: a get reports the radio state and whether a Wi-Fi
 * network is connected or connecting, and a set turns the radio on or off. getDetail maps
 * WifiManager's state through the nested WifiState enum, stores its ordinal as a byte in
 * WifiStateData, and wraps it in a GZip-compressed UTF-16LE JSON DataRecord. setDetail reads one
 * UINT_8 from the incoming record and uses it as an index into WifiState. It requests on only for
 * Enabled, and off for any other index. When the platform refuses the toggle, the system Wi-Fi
 * settings screen is opened instead.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lannotia.core.enums.EnumConverter;
import com.lannotia.core.enums.ReverseEnumMap;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.WifiStateData;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

public class WifiStateInfo extends GetSetDMObject
{
    public WifiStateInfo(IToolService service, Node node)
    {
        super(service, node);
    }
    
    /**
     * Constants are declared in the same order as their values 0 to 4, so each ordinal equals its
     * value. getDetail sends ordinals and setDetail indexes values() by the received byte, so
     * reordering the constants would change what each byte means.
     */
    public enum WifiState implements EnumConverter<Integer, WifiState>
    {
        Disabling(0),
        Disabled(1),
        Enabling(2),
        Enabled(3),
        Unknown(4);
        
        private static ReverseEnumMap<WifiState> mEnumMap = new ReverseEnumMap<WifiState>(WifiState.class);
        
        private int value;
        
        WifiState(int value)
        {
            this.value = value;
        }
        
        @Override
        public Integer getValue()
        {
            return value;
        }
        
        /**
         * Looks up a constant from a raw WifiManager state integer, which getDetail passes
         * straight from getWifiState().
         */
        public static WifiState getState(int wifiState)
        {
            return mEnumMap.get(wifiState);
        }
        
        @Override
        public WifiState getEnum(Integer key)
        {
            return mEnumMap.get(key);
        }
        
        @Override
        public WifiState getEnum(String name)
        {
            return null;
        }
        
    }
    
    @Override
    protected DataRecord getDetail(short cmdSeq, CommandResult.ICommandCallback cb) throws Exception
    {
        
        WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiStateData data = new WifiStateData();
        
        // getWifiState() returns 0 to 4 for disabling, disabled, enabling, enabled and unknown,
        // which line up with the enum values, so for example 3 becomes Enabled and is sent as byte
        // 3.
        data.state = (byte)WifiState.getState(wm.getWifiState()).ordinal();
        // The connection field is the string "ON" or "OFF" from isDeviceOnWifi and does not depend
        // on the radio state above.
        data.connection = isDeviceOnWifi(mContext);
        
        DataRecord record = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        record.setData(WifiStateData.class, data);
        
        return record;
        
    }
    
    @SuppressLint("MissingPermission")
    @Override
    protected void setDetail(short cmdSeq, CommandResult.ICommandCallback cb, DataRecord record) throws Exception
    { 
        WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        
        UINT_8 state = record.getData(UINT_8.class);
        
        // Only byte 3 (Enabled) requests on, while 0, 1, 2 and 4 all request off. A byte outside 0
        // to 4 throws ArrayIndexOutOfBoundsException before the toggle is attempted.
        boolean bEnabled = WifiState.values()[state.getData().byteValue()] == WifiState.Enabled;
        try
        {
            // setWifiEnabled returns false when the platform does not accept the change, and that
            // false triggers the settings-screen fallback below.
            boolean bState = wm.setWifiEnabled(bEnabled);
            
            // Fall back to the system Wi-Fi settings screen when the toggle is refused
            if (!bState)
            {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // NEW_TASK lets the settings activity start from a context that is not an
                // Activity, and MULTIPLE_TASK allows a new task even if one already exists.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                mContext.startActivity(intent);
            }
        }
        catch(Exception e)
        {
            // The exception is logged here and then rethrown so the caller still sees the failure.
            e.printStackTrace();
            throw e;
        } 
        
    }
    
    private String isDeviceOnWifi(Context context)
    {
        ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        // A null NetworkInfo counts as OFF, and a network that is still connecting already counts
        // as ON.
        boolean isConnecacted = mWifi != null && mWifi.isConnectedOrConnecting();
        String connectionStatus = isConnecacted ? "ON" : "OFF";
        return connectionStatus;
    }
    
}
