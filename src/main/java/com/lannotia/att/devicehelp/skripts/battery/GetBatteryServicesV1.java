/*
 * Extends the battery settings scan with auto-brightness, screen timeout, live wallpaper and the
 * foreground app count, then decides whether to raise flag. The device queries run in a fixed
 * order, and the first failing status among the checked ones is returned. The IQI state is then
 * obtained through getIqiState, but only when no fix event is found for batteryfixId or the last
 * fix is over a day old. flag becomes true when the IQI state is true and at least one listed
 * setting is in its flagged condition, unless an IQI battery event was recorded within the last
 * day.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.diag.BluetoothInfoResult;
import com.lannotia.sandy.sandbag.diag.BluetoothState;
import com.lannotia.sandy.sandbag.diag.IAudio;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiState;
import com.lannotia.sandy.sandbag.string;

public class GetBatteryServicesV1 {

public class In {
	/**
	 * Key of the fix-time event, whose age decides whether the IQI state is looked up at all.
	 */
	public string batteryfixId;
	/**
	 * Passed to GetAlerts when the IQI state has to be fetched.
	 */
	public String alertId;
	public boolean iQiState;
}

public class Out {

public boolean isLocationBasedServiceEnabled = false;

public boolean isBlueToothStateEnabled = false;

public boolean isAutoRotateEnabled = false;

public boolean isHapticFeedbackEnabled = false;

public boolean isWiFiScanningEnabled = false;

public boolean isWifiAPEnabled = false;

public boolean isAutoBrightness = false;

public boolean isLiveWallpaperEnabled = false;

public boolean isScreenTimeout = false;

public boolean iQiState = false;

public NumericResult appsCount = new NumericResult();

/**
 * Result of the decision at the end of run; stays false in debug mode, when a checked query fails,
 * or when the IQI state is false.
 */
public boolean flag = false;

}

public int run(IRuntimeContext ctx, In in , Out out) {
    if (true == ctx.isDebugEnabled()) {

        return 200;
    }
    BluetoothInfoResult bInfoRslt = ctx.getDiagnostics().getBluetooth().getBluetoothInfo();
    if(bInfoRslt.status != 200) {

        return bInfoRslt.status;
    }
    if(bInfoRslt.value.state == BluetoothState.Connected || bInfoRslt.value.state == BluetoothState.Connecting
            || bInfoRslt.value.state == BluetoothState.On || bInfoRslt.value.state == BluetoothState.TurningOn) {

        out.isBlueToothStateEnabled = true;
    }

    BooleanResult lInfoRslt = ctx.getDiagnostics().getLocation().isLocationServiceEnabled();
    if(lInfoRslt.status != 200) {

        return lInfoRslt.status;
    }
    out.isLocationBasedServiceEnabled = lInfoRslt.value;

    IDisplaySettings displaySettings = ctx.getDiagnostics().getDisplaySettings();
    BooleanResult rotateRslt = displaySettings.isAutoRotateEnabled();
    if(rotateRslt.status != 200) {

        return rotateRslt.status;
    }
    out.isAutoRotateEnabled = rotateRslt.value;

    BooleanResult brightnessRslt = displaySettings.isAutoBrightnessEnabled();
    if(brightnessRslt.status != 200) {

        return brightnessRslt.status;
    }
    out.isAutoBrightness = brightnessRslt.value;
    NumericResult valueTimeOut = displaySettings.getScreenTimeoutAsNumeric();
    // A timeout of 60000 or less, such as 30000, clears isScreenTimeout; a larger one, such as
    // 120000, sets it.
    if(valueTimeOut.ToInt32() <= 60000) {
        out.isScreenTimeout = false;
    } else {
        out.isScreenTimeout = true;
    }
    out.isLiveWallpaperEnabled = displaySettings.isLiveWallpaperEnabled().value;

    IAudio audio = ctx.getDiagnostics().getAudio();
    if(audio == null)
        return 404;
    BooleanResult hrslt = audio.isHapticFeedbackEnabled();
    if(hrslt.status != 200) {

        return hrslt.status;
    }
    out.isHapticFeedbackEnabled = hrslt.value;

    BooleanResult wscanRslt = ctx.getDiagnostics().getWiFi().isAutoScanningEnabled();
    if(wscanRslt.status != 200) {

        return wscanRslt.status;
    }
    out.isWiFiScanningEnabled = wscanRslt.value;

    WiFiStateResult wStateRslt = ctx.getDiagnostics().getWiFi().getWifiApState();
    if(wStateRslt.status != 200) {
        return wStateRslt.status;
    }
    if(wStateRslt.value.wifiState == WifiState.Enabled || wStateRslt.value.wifiState == WifiState.Enabling) {

        out.isWifiAPEnabled = true;
    }
    boolean iqiResult = false;

    EventDataResult edfixResult = ctx.getAnalytics().queryEventData(EventTypes.FixTime, in.batteryfixId);
    if(edfixResult.status == 200) {
        // Age of the last fix in seconds. For a fix two hours old this is 7200, which is within
        // the 86400-second day, so iqiResult stays false.
        long timeDiff = (System.currentTimeMillis() - edfixResult.value.time) / 1000;
        if(timeDiff > (60 * 60 * 24)) {
            iqiResult = getIqiState(ctx,in.alertId);
        }
    } else {
        // With no readable fix event the IQI state is always looked up.
        iqiResult = getIqiState(ctx,in.alertId);
    }

    out.appsCount = ctx.getDiagnostics().getApplication().getForegroundAppsCount();
    string id = new string();
    id.value = "1.0";
    // The latest IQI battery event, keyed by the id "1.0", is read only to clear flag below when
    // it is less than a day old.
    EventDataResult edResult = ctx.getAnalytics().queryEventData(EventTypes.IqiBattery, id);
    out.iQiState = iqiResult;

	if(ctx.getInteractive().isSystemPermissionsApproved().value) {
		// Auto-brightness being off, any of the other listed settings being on, or more than one
		// foreground app qualifies.
		if (iqiResult && (out.isAutoBrightness == false || out.isAutoRotateEnabled || out.isBlueToothStateEnabled || out.isHapticFeedbackEnabled || out.isLiveWallpaperEnabled || out.isWiFiScanningEnabled || out.isScreenTimeout || (out.appsCount.value > 1))) {
			out.flag = true;
            // 24 * 60 * 60 * 1000 is one day in milliseconds, so an event recorded an hour ago
            // (3600000) clears flag again.
            if (edResult.value != null && edResult.value.time > 0 && (System.currentTimeMillis() - edResult.value.time) < (24 * 60 * 60 * 1000))
                out.flag = false;
		}
	} else {
		// Without system permissions these three settings are reported false and are left out of
		// the condition below.
		out.isHapticFeedbackEnabled = false;
		out.isLiveWallpaperEnabled = false;
		out.isWiFiScanningEnabled = false;
		if (iqiResult && (out.isAutoBrightness == false || out.isAutoRotateEnabled || out.isBlueToothStateEnabled || out.isScreenTimeout || (out.appsCount.value > 1))) {
			out.flag = true;
            if (edResult.value != null && edResult.value.time > 0 && (System.currentTimeMillis() - edResult.value.time) < (24 * 60 * 60 * 1000))
                out.flag = false;
		}
    }

    return 200;

}

    // Uses the cached IQI status while it is less than a day old, otherwise asks for the alerts.
    private boolean getIqiState(IRuntimeContext ctx, String alertId)
    {
        // The cached alert state is stored as an IqiAlerts event under the key "201"; a data value
        // of 1 means true and anything else means false.
        EventDataResult edResult = ctx.getAnalytics().queryEventData(EventTypes.IqiAlerts,new string("201"));
        boolean iqiRsult;
        if(edResult.status == 200)
        {
            long timeDiff = (System.currentTimeMillis() - edResult.value.time) / 1000;
            // The age is in seconds, so a cache written 3600 seconds ago is reused, while one
            // 90000 seconds old triggers a fresh GetAlerts call.
            if(timeDiff < (60 * 60 * 24)) {
                iqiRsult = (edResult.value.data == 1) ? true : false;
            } else {
                BooleanResult iqiResult = ctx.getIqi().GetAlerts(alertId);
                iqiRsult = iqiResult.value;
            }
        } else {
            BooleanResult iqiResult = ctx.getIqi().GetAlerts(alertId);
            iqiRsult = iqiResult.value;
        }
        return iqiRsult;
    }
}
