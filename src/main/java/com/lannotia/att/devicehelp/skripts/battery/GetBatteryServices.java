/*
 * Collects six device settings into Out by querying Bluetooth, location, auto-rotate, haptic
 * feedback, Wi-Fi scanning and Wi-Fi hotspot state in that order. Each query's status is checked
 * before its value is used, and the first status other than 200 is returned at once. Fields filled
 * before that point stay set, while later ones keep their false defaults. A result of 200 means
 * every query succeeded.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.BluetoothInfoResult;
import com.lannotia.sandy.sandbag.diag.BluetoothState;
import com.lannotia.sandy.sandbag.diag.IAudio;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiState;

public class GetBatteryServices {

public class In {

}

public class Out {

public boolean isLocationBasedServiceEnabled = false;

public boolean isBlueToothStateEnabled = false;

public boolean isAutoRotateEnabled = false;

public boolean isHapticFeedbackEnabled = false;

public boolean isWiFiScanningEnabled = false;

public boolean isWifiAPEnabled = false;

}

public int run(IRuntimeContext ctx, In in , Out out) {
    // In debug mode no query is made and every Out field stays false.
    if (true == ctx.isDebugEnabled()) {

        return 200;
    }
    BluetoothInfoResult bInfoRslt = ctx.getDiagnostics().getBluetooth().getBluetoothInfo();
    if(bInfoRslt.status != 200) {

        return bInfoRslt.status;
    }
    // Any of these four active or starting states counts as enabled; Off and every other state
    // leave the field false.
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

    IAudio audio = ctx.getDiagnostics().getAudio();
    // A missing audio module ends the run with 404, after the Bluetooth, location and rotate
    // fields have already been filled.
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
    // The hotspot counts as enabled while Enabled or Enabling; any other state leaves the field
    // false.
    if(wStateRslt.value.wifiState == WifiState.Enabled || wStateRslt.value.wifiState == WifiState.Enabling) {

        out.isWifiAPEnabled = true;
    }

    return 200;

}
}
