/*
 * Exposes Wi-Fi and hotspot diagnostics and controls by reading and writing attribute paths under
 * /dev/radio/wifi through the get, set and getAttributes calls inherited from DiagInternals. Every
 * getter except the network list builds a result object, stores the status returned by get, copies
 * the fetched value out of a Reference holder, and on any exception logs the stack trace and sets
 * a Failure status. The enable and disable pairs each funnel into a private mutate helper that
 * writes a single UINT_8 to one path. Wi-Fi and hotspot states travel as WifiState ordinals, so
 * the writers and the readers depend on the same constant order.
 */
package com.lannotia.sandy.core.diag;

import android.text.format.Formatter;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.ActiveWifiInfoData;
import com.lannotia.diagnostics.modules.data.WifiStateData;
import com.lannotia.messages.datatype.INT_16;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IWiFi;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiInfo;
import com.lannotia.sandy.sandbag.diag.WifiInfoResult;
import com.lannotia.sandy.sandbag.diag.WifiState;
import com.lannotia.sandy.sandbag.diag.WifiStateInfo;
import com.lannotia.sandy.sandbag.string;

public class Wifi extends DiagInternals implements IWiFi
{
    protected Wifi(DiagnosticsController diagnosticsController)
    {
        super(diagnosticsController);
    }

    /**
     * Writes the Enabled ordinal of WifiState to the state path; the returned object carries only
     * the status reported by set.
     */
    public SResultValue enableWifi()
    {
        return mutateWifiState(true);
    }

    public SResultValue disableWifi()
    {
        return mutateWifiState(false);
    }

    /**
     * Reads the scan-always byte; only a value of exactly 1 counts as enabled, so 0, 2 or any
     * other byte yields false.
     */
    public BooleanResult isAutoScanningEnabled()
    {
        BooleanResult result = new BooleanResult();
        try{
            Reference<UINT_8> isEnabledRef = new Reference<UINT_8>(new UINT_8());
            result.status = get("/dev/radio/wifi/scan-always",isEnabledRef);

            // The value is copied whenever the holder is non-null, even if get reported a non-Ok
            // status, so callers should check status before trusting value.
            if (isEnabledRef.get() != null)
            {
                result.value = (isEnabledRef.get().getData().byteValue()== 1);
            }
        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
            result.status = ExecutionStatusCodes.Failure;
        }
        return result;
    }

    public BooleanResult isVoiceRoutedWifiEnabled()
    {
        BooleanResult result = new BooleanResult();
        try{
            Reference<UINT_8> isEnabledRef = new Reference<UINT_8>(new UINT_8());
            result.status = get("/dev/radio/wifi/voice",isEnabledRef);

            if (isEnabledRef.get() != null)
            {
                result.value = (isEnabledRef.get().getData().byteValue()== 1);
            }
        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
            result.status = ExecutionStatusCodes.Failure;
        }
        return result;
    }

    public SResultValue enableVoiceRoutedWifi()
    {
        return mutateVoiceRouted(true);
    }

    public SResultValue disableVoiceRoutedWifi()
    {
        return mutateVoiceRouted(false);
    }

    private SResultValue mutateVoiceRouted(boolean enabled)
    {
        SResultValue result = new SResultValue();
        // isVoiceRoutedWifiEnabled reads this same path and reports true only for a byte of 1.
        UINT_8 val = new UINT_8(enabled);
        result.status = set("/dev/radio/wifi/voice", val);
        return result;
    }

    public SResultValue enableAutoScanning()
    {
        return mutateAutoScan(true);
    }

    public SResultValue disableAutoScanning()
    {
        return mutateAutoScan(false);
    }

    /**
     * Returns a list of the String values in the
     * attribute-value tuples that make up the /dev/radio/wifi/list
     * attribute.
     */
    public KeyValueArrayResult getAllWifiNetworkAsKeyValueArray()
    {
        KeyValueArrayResult result = new KeyValueArrayResult();
        // Only attribute names are used: each name becomes both key and value, so names {"a","b"}
        // give the pairs (a,a) and (b,b).
        String[] attributes = this.getAttributes("/dev/radio/wifi/list");
        if (attributes != null)
        {
            for (String attr : attributes)
            {
                ((DataArray) result.value).add(new KeyValuePair(attr, attr));
            }
        }
        // Status is Ok even when getAttributes returns null, in which case the caller gets an
        // empty list.
        result.status = ExecutionStatusCodes.Ok;
        return result;
    }

    /**
     * Returns the number of currently available WiFi networks.
     */
    public NumericResult getWifiCount()
    {
        NumericResult result = new NumericResult();
        try{
            Reference<INT_16> noOfWifisRef = new Reference<INT_16>(new INT_16());
            result.status = get("/dev/radio/wifi/available-count",noOfWifisRef);
            // Unlike the other getters, the count is copied only when the status is Ok; a stored
            // INT_16 of 3 becomes 3.0, and a failed read leaves value at its default.
            if (result.status == ExecutionStatusCodes.Ok)
            {
                result.value = noOfWifisRef.get().getData().doubleValue();
            }
        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
            result.status = ExecutionStatusCodes.Failure;
        }
        return result;
    }

    /**
     * Returns the current status of the WiFi.
     */
    public WiFiStateResult getWifiState()
    {
        WiFiStateResult result = new WiFiStateResult();
        try{
            Reference<WifiStateData> wifiStateRef = new Reference<WifiStateData>(new WifiStateData());
            result.status = get("/dev/radio/wifi/state",wifiStateRef);

            if (wifiStateRef.get() != null)
            {
                // The stored state is an index into WifiState.values(); a value outside the enum's
                // range throws ArrayIndexOutOfBoundsException, which the catch turns into a
                // Failure status.
                result.value.wifiState = WifiState.values()[wifiStateRef.get().state];
                result.value.connection = new string(wifiStateRef.get().connection);
            }
        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
            result.status = ExecutionStatusCodes.Failure;
        }
        return result;
    }

    public WifiInfoResult getActiveWifiInfo()
    {
        WifiInfoResult result = new WifiInfoResult();
        try{
            Reference<WifiStateData> stateRef = new Reference<WifiStateData>(new WifiStateData());
            // The active-info read below runs only when this read succeeded and the state is
            // Enabled; otherwise only value.state is filled and the status stays as this read
            // returned it.
            result.status = get("/dev/radio/wifi/state",stateRef,10000);
            if (stateRef.get() != null){
                result.value.state = WifiState.values()[stateRef.get().state];
                if ((result.status == ExecutionStatusCodes.Ok) && (result.value.state == WifiState.Enabled)){
                    Reference<ActiveWifiInfoData> infoRef = new Reference<ActiveWifiInfoData>(new ActiveWifiInfoData());
                    // This call overwrites the status of the state read, so the final status
                    // reflects the active-info read.
                    result.status = get("/dev/radio/wifi/active",infoRef,40000);
                    if (infoRef.get() != null){
                        result.value.bssid.value = infoRef.get().bssid;
                        result.value.connectionState.value = infoRef.get().connectionState;
                        result.value.frequency.value = String.valueOf(infoRef.get().frequency);
                        Long ipLong = infoRef.get().ipAddress;
                        result.value.ipAddress.value = Formatter.formatIpAddress(ipLong.intValue());

                        result.value.linkSpeed.value = String.valueOf(infoRef.get().linkSpeed);
                        result.value.macAddress.value = infoRef.get().macAddress;
                        result.value.networkId.value = String.valueOf(infoRef.get().networkId);
                        result.value.rssi = infoRef.get().rssi;
                        result.value.ssid.value = infoRef.get().ssid;

                        // secureConnect is the negation of is_open, so an open network reports
                        // false.
                        result.value.secureConnect = !infoRef.get().is_open;
                        result.value.supplicantState = string.getString(infoRef.get().supplicantState);
                        result.value.captiveWait = infoRef.get().is_captive_wait;
                    }
                }
            }
        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
            result.status = ExecutionStatusCodes.Failure;
        }

        return result;
    }

    private SResultValue mutateWifiState(boolean enable){
        SResultValue wResult = new SResultValue();
        UINT_8 val = new UINT_8();
        if (enable){
            // The ordinal is written as a byte, so the order of the WifiState constants defines
            // the stored value; getWifiState decodes it with the same values() lookup.
            val.setData((byte)WifiState.Enabled.ordinal());
        }else{
            val.setData((byte)WifiState.Disabled.ordinal());
        }
        wResult.status = set("/dev/radio/wifi/state", val);
        return wResult;
    }
    
    /**
     * Writes the same Enabled and Disabled ordinals to the hotspot path that getWifiApState
     * decodes through WifiState.values().
     */
    private SResultValue mutateWifiAPState(boolean enable){
    	SResultValue wResult = new SResultValue();
        UINT_8 val = new UINT_8();
        if (enable){
            val.setData((byte) WifiState.Enabled.ordinal());
        }else{
            val.setData((byte) WifiState.Disabled.ordinal());
        }
        wResult.status = set("/dev/radio/wifi/hotspot", val);
        return wResult;
    }

    private SResultValue mutateAutoScan(boolean enable)
    {
        SResultValue result = new SResultValue();
        UINT_8 val = new UINT_8(enable);
        result.status = set("/dev/radio/wifi/scan-always", val);
        return result;
    }

    public WiFiStateResult getWifiApState()
    {
        WiFiStateResult result = new WiFiStateResult();
        try{
            Reference<UINT_8> wifiStateRef = new Reference<UINT_8>(new UINT_8());
            result.status = get("/dev/radio/wifi/hotspot",wifiStateRef);

            if (wifiStateRef.get() != null)
            {
                // byteValue is signed, so a stored value above 127 becomes negative and the array
                // lookup throws, ending in a Failure status.
                result.value.wifiState = WifiState.values()[wifiStateRef.get().getData().byteValue()];
            }
        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
            result.status = ExecutionStatusCodes.Failure;
        }
        return result;
    }

    public NumericResult getWifiApCount()
    {
        NumericResult result = new NumericResult();
        try{
            Reference<INT_16> countRef = new Reference<INT_16>(new INT_16());
            getAttributes("/dev/radio/wifi/hotspot");
            // Only the status of the count read is kept; value is copied whenever the holder is
            // non-null, whatever that status is.
            result.status = get("/dev/radio/wifi/hotspot/count", countRef);
            if (countRef.get() != null)
            {
                result.value = countRef.get().getData().doubleValue();
            }
        }
        catch (Exception e)
        {
            ApLog.printStackTrace(e);
            result.status = ExecutionStatusCodes.Failure;
        }
        return result;
    }

    public SResultValue enableWifiAP()
    {
        return mutateWifiAPState(true);
    }

    public SResultValue disableWifiAP()
    {
        return mutateWifiAPState(false);
    }

}
