/*
 * Reports the device's active network, Wi-Fi name, signal strength, signal level and whether Wi-Fi
 * and mobile data are on, by querying the runtime context's diagnostics and filling a flat output
 * object. run first checks debug mode. With debug on, it makes up a random strength and picks the
 * active network from it. Otherwise it asks for the active network type and branches into Wi-Fi or
 * cellular queries, then sets the Wi-Fi and mobile flags on every non-debug path. A failed
 * diagnostic call on the chosen branch ends run early with 420 and keeps any fields already set;
 * otherwise it returns 200.
 */
package com.lannotia.att.devicehelp.skripts.network;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.CdmaSignalResult;
import com.lannotia.sandy.sandbag.diag.CellularDataTechnology;
import com.lannotia.sandy.sandbag.diag.CellularVoiceTechnology;
import com.lannotia.sandy.sandbag.diag.GsmSignalResult;
import com.lannotia.sandy.sandbag.diag.LteSignalResult;
import com.lannotia.sandy.sandbag.diag.NetworkType;
import com.lannotia.sandy.sandbag.diag.NetworkTypeResult;
import com.lannotia.sandy.sandbag.diag.WifiInfoResult;

public class GetNetworkData {


    public class In {

    }

    /**
     * A field that the chosen branch does not touch keeps its default of an empty string, 0 or
     * false; level is written only on the cellular path.
     */
    public class Out {
        public String activeNetwork = "";
        public String wifiName = "";
        public int signalStrength = 0 ;
        public boolean mobileState = false;
        public boolean wifiState = false;
        public int level;
    }

/*
Input parameters: none
Outputs: activeNetwork , wifiName , signalStrength, mobileState, wifiState, level
Returns: 200 / 420
*/
    public int run(IRuntimeContext c, In in, Out out) {

        int ret = 200;

        boolean enableDebug = c.isDebugEnabled();

        // When debug mode is enabled, there are some hard-coded values to return for various sections of the script.
        if (enableDebug) {
            // The fake strength decides the network: a draw above 50, such as 73, gives Wifi with
            // wifiState true, and 50 or below gives Mobile with mobileState true.
            out.signalStrength = c.getMath().getRandom(20,100);
            if (out.signalStrength > 50) {
                out.activeNetwork = NetworkType.Wifi.toString();
                out.wifiState = true;
                out.mobileState = false;  // n/a, when Wi-Fi is the active network
            }
            else {
                out.activeNetwork = NetworkType.Mobile.toString();
                out.wifiState = false;  // n/a, when the mobile network is the active network
                out.mobileState = true;
            }

        }
        else {
            // Retrieve the active network type
            NetworkTypeResult result = c.getDiagnostics().getNetwork().getActiveNetworkType();

            // The enum name is stored first, so a type that is neither Wifi nor Mobile still
            // reports its name; the two branches below overwrite it with toString().
            out.activeNetwork = result.value.name();

            // Fetched before the branch because the Wi-Fi state check after both branches reuses
            // this result, whatever the active type is.
            WifiInfoResult wInfoRslt = c.getDiagnostics().getWiFi().getActiveWifiInfo();

            if (result.value == NetworkType.Wifi) {
                // A failed Wi-Fi info lookup aborts the run only on the Wi-Fi path; elsewhere it
                // just leaves wifiState unset.
                if (wInfoRslt.status != 200)
                    return 420;

                out.activeNetwork = NetworkType.Wifi.toString();
                out.wifiName = wInfoRslt.value.ssid.toString();
                // On Wi-Fi, signalStrength holds the RSSI rather than a cellular dBm value, and
                // level keeps its default.
                out.signalStrength = wInfoRslt.value.rssi;

                // Then Mobile network
                BooleanResult isMobileDataEnabled = c.getDiagnostics().getRadio().isMobileDataEnabled();
                // A 405 status forces mobileState false and a 200 status copies the value; any
                // other status leaves it as it was.
                if (isMobileDataEnabled.status == 405) {
                    out.mobileState = false;
                }
                if (isMobileDataEnabled.status == 200) {
                    out.mobileState = isMobileDataEnabled.value;
                }

            }
            else if (result.value == NetworkType.Mobile) {

                out.activeNetwork = NetworkType.Mobile.toString();

                //
                // ... and get the dbm value depending on whether its GSM, CDMA or LTE
                //

                out.mobileState = true;

                // The data technology name picks the signal query: LTE reads the LTE signal, and
                // otherwise the voice technology chooses between CDMA and GSM.
                StringResult cdt = c.getDiagnostics().getRadio().getDataTechnology();
                if (cdt.status != 200)
                    return 420;

                if (CellularDataTechnology.valueOf(cdt.value.value) == com.lannotia.sandy.sandbag.diag.CellularDataTechnology.LTE) {

                    LteSignalResult lteSignalResult = c.getDiagnostics().getRadio().getLteSignal();
                    if (lteSignalResult.status != 200)
                        return 420;

                    out.signalStrength = lteSignalResult.value.dbm;
                    out.level = lteSignalResult.value.level;
                }
                else {

                    StringResult cvt = c.getDiagnostics().getRadio().getVoiceTechnology();
                    if (cvt.status != 200)
                        return 420;

                    if (CellularVoiceTechnology.valueOf(cvt.value.value) == CellularVoiceTechnology.CDMA) {

                        CdmaSignalResult cdmaResult = c.getDiagnostics().getRadio().getCdmaSignal();
                        if (cdmaResult.status != 200)
                            return 420;

                        out.signalStrength = cdmaResult.value.dbm;
                        out.level = cdmaResult.value.level;
                    }
                    // Anything that is not CDMA uses the GSM signal strength
                    else {

                        GsmSignalResult gsmResult = c.getDiagnostics().getRadio().getGsmSignal();
                        if (gsmResult.status != 200)
                            return 420;

                        out.signalStrength = gsmResult.value.dbm;
                        out.level = gsmResult.value.level;
                    }
                }
            }

            // Get the wifi state, even if wifi isn't currently the active interface
            if ( (wInfoRslt.status == 200) &&
                    (wInfoRslt.value.state.name().equalsIgnoreCase("Enabled") || wInfoRslt.value.state.name().equalsIgnoreCase("Enabling")) ) {
                // Both Enabled and Enabling count as on, matched by enum name ignoring case; no
                // non-debug step sets wifiState false, so any other state leaves it at its
                // default.
                out.wifiState = true;
            }

            // Queried again after the branches, so on every path the final mobileState comes from
            // this call: 405 clears it and a true value sets it, even on the Mobile path that set
            // it true above.
            BooleanResult MobileData = c.getDiagnostics().getRadio().isMobileDataEnabled();
            if(MobileData.status == 405)
                out.mobileState = false;

            if(MobileData.value == Boolean.TRUE.booleanValue())
                out.mobileState = true;

        }

        // ret is never reassigned, so reaching this line always yields 200.
        return ret;
    }
}
