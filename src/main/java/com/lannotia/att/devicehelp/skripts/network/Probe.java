/*
 * Classifies why the device lacks internet access and writes a numeric status code into the output
 * for the caller to act on. When debug is off, run records the fix time for a given fix id and
 * TCP-pings a primary host on port 443, with a second host as a fallback. It then combines the
 * ping outcome with a mobile-data diagnosis from GetMobileDataValue and, where Wi-Fi matters, a
 * Wi-Fi diagnosis from GetWiFiValue. Boolean flags in the shared network map carry state between
 * runs: they record which fix or settings screen was opened, pick between paired codes, and are
 * reset to false once used. Every path returns 200, so the diagnosis travels only in networkStatus
 * and flag.
 */
package com.lannotia.att.devicehelp.skripts.network;

import android.os.Build;
import android.util.Log;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.diag.ApnRecordResult;
import com.lannotia.sandy.sandbag.diag.ApnSettings;
import com.lannotia.sandy.sandbag.diag.ApnUtil;
import com.lannotia.sandy.sandbag.diag.CdmaSignalResult;
import com.lannotia.sandy.sandbag.diag.CellularDataTechnology;
import com.lannotia.sandy.sandbag.diag.CellularVoiceTechnology;
import com.lannotia.sandy.sandbag.diag.GsmNetworkInfoResult;
import com.lannotia.sandy.sandbag.diag.GsmSignalResult;
import com.lannotia.sandy.sandbag.diag.LteSignalResult;
import com.lannotia.sandy.sandbag.diag.SimState;
import com.lannotia.sandy.sandbag.diag.SimStateResult;
import com.lannotia.sandy.sandbag.diag.WiFiStateResult;
import com.lannotia.sandy.sandbag.diag.WifiInfoResult;
import com.lannotia.sandy.sandbag.diag.WifiState;
import com.lannotia.sandy.sandbag.string;

public class Probe {

    /**
     * fixId null skips the fix-time lookup, networkProbe selects the probe mapping on the
     * early-return path, and wifiValue 1 asks for the Wi-Fi-in-use diagnosis in the fallback path.
     */
    public class In {
        public boolean networkProbe;
        public string fixId;
        public string domain_name = new string();
        public int wifiValue;
    }

    /**
     * networkStatus stays at -1 only when debug is on, because every non-debug path assigns it;
     * flag marks a mobile diagnosis other than 0 or 151.
     */
    public class Out {
        public boolean networkProbe;
        public int networkStatus = -1;
        public long fixTime;
        public boolean flag = false;
    }

    public int run(IRuntimeContext c, In in, Out out) {


        boolean enableDebug = c.isDebugEnabled();

        if (!enableDebug) {

            /** Start of checking time taken for completing fix ***/
            if (in.fixId != null) {
                // The fix time is copied only on a 200 status; otherwise fixTime keeps its default
                // of 0.
                EventDataResult edResult = c.getAnalytics().queryEventData(EventTypes.FixTime, in.fixId);

                if (edResult.status == 200)
                    out.fixTime = edResult.value.time;
            }
/** End of checking time taken for completing fix ***/

            int mobiledatavalue = 0;

            // Cleared before diagnosis; only the final fallback branch sets it back to true, and
            // only when the status it chose is nonzero.
            c.getNetworkMap().put("network.probe", false);

            out.networkProbe = in.networkProbe;

            // A 100 ms pause comes before the first ping, and any exception from the sleep is
            // ignored.
            try { // wait for a few milliseconds
                //noinspection BusyWait
                Thread.sleep( 100 );
            }
            catch( Exception e ) {
                // do nothing
            }


            //CHECK FOR INTERNET CONNECTIVITY//

            NumericResult pingRslt = null;
            // An exception from the ping becomes a result with status 420, which the check below
            // treats the same as 200 or 408.
            try {
                // try the primary host first
                pingRslt = c.getDiagnostics().getNetwork().doTcpPing(string.getString("www.carrier.example"), 443, 1);
            } catch (Exception ex) {
                pingRslt = new NumericResult();
                pingRslt.status = 420;
            }

            // Here's where we need to be able to retry the service pings with a
            // new delay
            if (pingRslt.status == 200 || pingRslt.status == 420 || pingRslt.status == 408) {

                // Only above Android 9 (API 28), and only when the network.probe.ap.mode.clicked
                // flag reads true, the flag is cleared, the code waits 5 seconds and pings the
                // primary host again.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Object apmode = c.getNetworkMap().get("network.probe.ap.mode.clicked");
                    if (apmode != null) {
                        String apmodeval = apmode.toString();
                        if (Boolean.parseBoolean(apmodeval) == true) {
                            c.getNetworkMap().put("network.probe.ap.mode.clicked", false);
                            try {
                                Thread.sleep(5000); // Delay time in milliseconds
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            pingRslt = c.getDiagnostics().getNetwork().doTcpPing(string.getString("www.carrier.example"), 443, 1);
                        }
                    }
                }

                // A value of -1 triggers a ping to the second host, and its result replaces the
                // first one for every check below.
                if (pingRslt.value.doubleValue() == -1) {
                    pingRslt = c.getDiagnostics().getNetwork().doTcpPing(string.getString("mrs.carrier.example"), 443, 1);
                }

                // If the service ping failed then it's either a DNS issue or a broader network issue
                // So lets check the mobile network.
                mobiledatavalue = GetMobileDataValue(c, true);

                // flag becomes true for any mobile code except 0, where none of the mobile checks
                // flagged anything, and 151.
                if (mobiledatavalue != 0 && mobiledatavalue != 151)
                    out.flag = true;

                // A ping value of 2.0 or more ends the run in this block; lower values fall
                // through to the Wi-Fi and mobile classification below. With networkProbe set,
                // code 113 maps to 111, 123 maps to 121, and any other code passes through
                // unchanged, so 131 stays 131; a one-second pause follows.
                if (pingRslt.value.doubleValue() >= 2.0) {
                    if (in.networkProbe) {
                        if (mobiledatavalue == 113) {
                            out.networkStatus = 111; //SIM card not detected
                        } else if (mobiledatavalue == 123) {
                            out.networkStatus = 121; //Enable Mobile Data
                        } else {
                            out.networkStatus = mobiledatavalue;
                        }

                        try { // wait for a few milliseconds
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            // do nothing
                        }

                        // Only the Wi-Fi fix flag is cleared before this early return; the
                        // settings flag stays as it was for a later run.
                        c.getNetworkMap().put("network.probe.wifi.fix.clicked", false);

                        return 200;
                    } else {

                        Object flowval = c.getNetworkMap().get("network.probe.wifi.fix.clicked");
                        boolean wifisettingsclickedFlag = false;
                        Object wifisettingsclicked = c.getNetworkMap().get("network.probe.wifi.settings.clicked");
                        if (wifisettingsclicked != null) {
                            String wifisettingsclickedval = wifisettingsclicked.toString();
                            if (Boolean.parseBoolean(wifisettingsclickedval) == true) {
                                wifisettingsclickedFlag = true;
                            }
                        }
                        // Without networkProbe, a nonzero status is reported only when the Wi-Fi
                        // fix flag or the Wi-Fi settings flag is true and the mobile code is 113,
                        // 123 or 20; code 20 is replaced by GetSimState's result, and all other
                        // cases report 0.
                        if ((flowval != null && Boolean.parseBoolean(flowval.toString()) == true) || wifisettingsclickedFlag == true) {
                            if ((mobiledatavalue == 113) || (mobiledatavalue == 123) || (mobiledatavalue == 20) /*SIM work for AirplaneMode*/) {

                                if (mobiledatavalue == 20) {
                                    mobiledatavalue = GetSimState(c);
                                }

                                out.networkStatus = mobiledatavalue;
                            } else {
                                out.networkStatus = 0;
                            }
                        } else {
                            out.networkStatus = 0;
                        }
                    }
                    // Both flags are cleared on this path, so each one affects a single run only.
                    c.getNetworkMap().put("network.probe.wifi.fix.clicked", false);
                    c.getNetworkMap().put("network.probe.wifi.settings.clicked", false);
                    return 200;
                }
            }

            // Reached when the ping status was not 200, 420 or 408, which leaves the mobile code
            // at 0, or when the ping value stayed below 2.0. Code 20 goes straight to the Wi-Fi
            // diagnosis without the Wi-Fi-in-use variant.
            if (mobiledatavalue == 20) {
                out.networkStatus = GetWiFiValue(c, false);
            } else {
                boolean wifisettingsclickedFlag = false;
                Object wifisettingsclicked = c.getNetworkMap().get("network.probe.wifi.settings.clicked");
                if (wifisettingsclicked != null) {
                    String wifisettingsclickedval = wifisettingsclicked.toString();
                    if (Boolean.parseBoolean(wifisettingsclickedval) == true) {
                        wifisettingsclickedFlag = true;
                    }
                }
                // The Wi-Fi-in-use diagnosis runs when the caller passed wifiValue 1 or the
                // settings flag is true, except when the APN check returned 140; the settings flag
                // is cleared before it runs.
                if ((in.wifiValue == 1 || wifisettingsclickedFlag) && mobiledatavalue != 140) {
                    c.getNetworkMap().put("network.probe.wifi.settings.clicked", false);
                    out.networkStatus = GetWiFiValue(c, true);
                } else {
                    // A Wi-Fi connection reported as ON yields 30 outright. With no connection,
                    // the Wi-Fi fix flag picks the first or second code of each pair: for example,
                    // 113 gives 111 with the flag and 112 without it.
                    WifiInfoResult wInfoRslt = c.getDiagnostics().getWiFi().getActiveWifiInfo();
                    if (wInfoRslt.value.connectionState.toString().equalsIgnoreCase("ON")) {
                        out.networkStatus = 30;//WIFI Not connected to Internet
                    } else {
                        Object flowval = c.getNetworkMap().get("network.probe.wifi.fix.clicked");
                        if (mobiledatavalue == 113) {
                            if (flowval != null && Boolean.parseBoolean(flowval.toString()) == true) {
                                out.networkStatus = 111;//SIM card not detected
                            } else {
                                out.networkStatus = 112;//SIM card error
                            }
                        } else if (mobiledatavalue == 123) {
                            if (flowval != null && Boolean.parseBoolean(flowval.toString()) == true) {
                                out.networkStatus = 121;//Enable mobile data
                            } else {
                                out.networkStatus = 122;//Enable airplane mode
                            }
                        } else if (mobiledatavalue == 131) {
                            if (flowval != null && Boolean.parseBoolean(flowval.toString()) == true) {
                                out.networkStatus = 131;//Enable  data romaing
                            } else {
                                out.networkStatus = 132;//Enable  data romaing
                            }
                        } else if (mobiledatavalue == 151) {
                            if (flowval != null && Boolean.parseBoolean(flowval.toString()) == true) {
                                out.networkStatus = 151;//Change your Location
                            } else {
                                out.networkStatus = 132;//Enable  data romaing
                            }
                        } else if (mobiledatavalue == 0) {
                            // Code 0 here means no mobile check flagged anything even though the
                            // ping check above did not end the run; it is reported as 160.
                            out.networkStatus = 160;//Network settings error
                        } else {
                            out.networkStatus = mobiledatavalue;
                        }

                        // network.probe ends up true exactly when this branch produced a nonzero
                        // status.
                        if (out.networkStatus != 0) {
                            c.getNetworkMap().put("network.probe", true);
                        } else {
                            c.getNetworkMap().put("network.probe", false);
                        }
                    }
                }
            }
        }
        // Debug runs and every classification path that does not return early end here with 200.
        return 200;
    }

    /**
     * Maps the Wi-Fi state to a code, and usedWiFi chooses between two code families. Disabled,
     * Disabling or Unknown gives 10 either way. A connection reported ON gives a captive-portal
     * code (210 or 70) or a no-internet code (220 or 50). With no connection, any visible networks
     * give 230 or 80, and none give 240 or 20. Every result with usedWiFi false except 20,
     * including 10, also sets the Wi-Fi fix flag true, so the next run's mapping sees it.
     */
    private int GetWiFiValue(IRuntimeContext c, boolean usedWiFi) {
        int wifivalue;

        //CHECK IF WIFI IS ENABLED?
        WiFiStateResult wStateRslt = c.getDiagnostics().getWiFi().getWifiState();
        if (wStateRslt.value.wifiState.ordinal() == WifiState.Disabled.ordinal() || wStateRslt.value.wifiState.ordinal() == WifiState.Disabling.ordinal() || wStateRslt.value.wifiState.ordinal() == WifiState.Unknown.ordinal()) {
            c.getNetworkMap().put("network.probe.wifi.fix.clicked", true);
            wifivalue = 10;//wifi Disabled
        } else {
            //CHECK FOR WIFI CONNECTIVITY
            WifiInfoResult wInfoRslt = c.getDiagnostics().getWiFi().getActiveWifiInfo();
            if (wInfoRslt.value.connectionState.toString().equalsIgnoreCase("ON")) {
                if (wInfoRslt.value.captiveWait) {
                    if (usedWiFi) {
                        wifivalue = 210;//WIFI Captive Portal //Unidirectional Ping Failure
                    } else {
                        c.getNetworkMap().put("network.probe.wifi.fix.clicked", true);
                        wifivalue = 70;//Captive portal//Unidirectional Ping Failure
                    }
                } else {
                    if (usedWiFi) {
                        wifivalue = 220;//WIFI Not connected to Internet - WIFI MODEM PROBLEM//Unidirectional Ping Failure
                    } else {
                        c.getNetworkMap().put("network.probe.wifi.fix.clicked", true);
                        wifivalue = 50;//WIFI Not connected to Internet// Diagnosing WIFI NET
                    }
                }
            } else {
                //CHECK FOR WIFI NEARBY
                NumericResult wifiListCount = c.getDiagnostics().getWiFi().getWifiCount();
                // The count is compared as a double, so any value above zero means networks are
                // nearby.
                if (wifiListCount.value.doubleValue() > 0) {
                    if (usedWiFi) {
                        wifivalue = 230;//Connect to WIFI network //WIFI NOT NEARBY
                    } else {
                        c.getNetworkMap().put("network.probe.wifi.fix.clicked", true);
                        wifivalue = 80;//WIFI NOT CONNECTED //WIFI NOT NEARBY
                    }
                } else {
                    if (usedWiFi) {
                        wifivalue = 240;//WIFI Out of range  //Enable Mobile Network
                    } else {
                        wifivalue = 20;//Enable mobile network
                    }
                }
            }
        }
        return wifivalue;
    }

    /**
     * Runs its checks in order, and the first one that fails decides the code. It gives 20 for
     * airplane mode, checked only when apmode is true. It gives 113 for a SIM that is not ready,
     * 123 for data off, 131 for roaming with data roaming off, and 140 for a missing or mismatched
     * APN. It gives 151 for a signal below -108 dBm and 420 when the SIM, data, roaming,
     * technology or signal query fails; 0 means every check passed. For example, a ready SIM with
     * data on, no roaming, a matching APN and an LTE signal of -110 dBm returns 151.
     */
    private int GetMobileDataValue(IRuntimeContext c, boolean apmode) {

        int mobiledatavalue = 0;
        if (apmode && c.getDiagnostics().getNetwork().isAirplaneModeEnabled().value) {
            mobiledatavalue = 20;//Airplane Mode ON
        } else {
            SimStateResult simState = c.getDiagnostics().getRadio().getSimStateInfo();
            if (simState.status != 200) {
                mobiledatavalue = 420;//failed to get SIM state
            } else if (simState.value != SimState.Ready) {
                mobiledatavalue = 113;//SIM Card Not Detected //SIM Card Error
            } else {

                BooleanResult mobileData = c.getDiagnostics().getRadio().isMobileDataEnabled();
                if (mobileData.status != 200) {
                    mobiledatavalue = 420;//failed to get Mobile data state
                } else if (mobileData.value == Boolean.FALSE.booleanValue()) {
                    mobiledatavalue = 123;//Enable Mobile Data. //SIM Card Error
                } else {
                    BooleanResult deviceRoaming = c.getDiagnostics().getRadio().isRoaming();
                    if (deviceRoaming.status != 200) {
                        mobiledatavalue = 420;//failed to get RoamingState
                    } else {
                        // Data roaming is checked only while the device reports roaming; otherwise
                        // control goes straight to the APN check.
                        if (deviceRoaming.value == Boolean.TRUE) {
                            BooleanResult DataRoaming = c.getDiagnostics().getRadio().isDataRoamingEnabled();
                            if (DataRoaming.status != 200)
                                return 420;//failed to get DataRoamingState
                            if (DataRoaming.value == Boolean.FALSE) {
                                return 131; //DataRoaming needs to be enabled //No Service Found
                            }
                        }
                        //CHECK MCC AND MNC
                        BooleanResult isTab = c.getInteractive().isTabletDevice();
                        String aMcc, aMnc;

                        Log.i("ApMCC", "GetMccMnc: ");
                        GsmNetworkInfoResult gsmNwRslt = c.getDiagnostics().getRadio().getGsmNetworkInfo();

                        aMcc = Integer.toString(gsmNwRslt.value.mcc);
                        aMnc = Integer.toString(gsmNwRslt.value.mnc);
                        Log.i("ApMCC", "Mcc: " + aMcc + " Mnc: " + aMnc);

                        ApnSettings apnSettings;
                        // Phones look up the expected APN with the lte type, and tablets use
                        // broadband.
                        if (!isTab.value) {
                            apnSettings = ApnUtil.getApnForMccMnc(aMnc, aMcc, "lte");
                        } else {
                            apnSettings = ApnUtil.getApnForMccMnc(aMnc, aMcc, "broadband");
                        }

                        ApnRecordResult preferredApnRecord = c.getDiagnostics().getAPN().getPreferredApnRecord();
                        // A null result or a 403 status skips the comparison; otherwise a
                        // preferred APN name that differs from the expected one, ignoring case,
                        // returns 140.
                        if (preferredApnRecord != null && preferredApnRecord.status != 403) {

                            if (apnSettings != null && !(preferredApnRecord.value.apn.value.equalsIgnoreCase(apnSettings.apn.value))) {
                                return 140;//Network settings error
                            }
                        }

                        // With no expected APN the result is 140, whatever the preferred record
                        // holds.
                        if (apnSettings == null) {
                            return 140;//Network settings error
                        } else {
                            StringResult cdt = c.getDiagnostics().getRadio().getDataTechnology();
                            if (cdt.status != 200)
                                return 420;//failed to get DataTechnology

                            // LTE, CDMA and GSM all share the -108 dBm threshold: -108 itself
                            // passes, while -109 gives 151.
                            if (CellularDataTechnology.valueOf(cdt.value.value) == com.lannotia.sandy.sandbag.diag.CellularDataTechnology.LTE) {
                                LteSignalResult lteSignalResult = c.getDiagnostics().getRadio().getLteSignal();
                                if (lteSignalResult.status != 200) {
                                    mobiledatavalue = 420;//failed to get LteSignal
                                } else if (lteSignalResult.value.dbm < -108) {
                                    //Weak Signal Strength
                                    mobiledatavalue = 151;//Change Your Location for Strong Signal
                                }
                            } else {

                                StringResult cvt = c.getDiagnostics().getRadio().getVoiceTechnology();
                                if (cvt.status != 200)
                                    return 420;//failed to get VoiceTechnology

                                if (CellularVoiceTechnology.valueOf(cvt.value.value) == CellularVoiceTechnology.CDMA) {

                                    CdmaSignalResult cdmaResult = c.getDiagnostics().getRadio().getCdmaSignal();
                                    if (cdmaResult.status != 200)
                                        return 420;//failed to get CdmaSignal

                                    if (cdmaResult.value.dbm < -108) {
                                        //Weak Signal Strength
                                        mobiledatavalue = 151;//Change Your Location for Strong Signal
                                    }
                                } else {
                                    // Anything that is not CDMA uses the GSM signal strength
                                    GsmSignalResult gsmResult = c.getDiagnostics().getRadio().getGsmSignal();
                                    if (gsmResult.status != 200) {
                                        mobiledatavalue = 420;//failed to get GsmSignal
                                    } else if (gsmResult.value.dbm < -108) {
                                        //Weak Signal Strength
                                        mobiledatavalue = 151;//Change Your Location for Strong Signal
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return mobiledatavalue;
    }

    /**
     * Called only for mobile code 20. It returns 113 for a SIM that is not ready, 420 for a failed
     * SIM or data query, 123 when data is off or the airplane query reads true, and 0 otherwise.
     * So a ready SIM with a readable data state gives 123 whenever airplane mode still reads as
     * on.
     */
    private int GetSimState(IRuntimeContext c) {
        int simValue = 0;
        SimStateResult simState = c.getDiagnostics().getRadio().getSimStateInfo();
        if (simState.status == 200) {
            if (simState.value != SimState.Ready) {
                simValue = 113;//SIM Card Not Detected //SIM Card Error
            } else {

                //CHECK MOBILE DATA
                BooleanResult mobileData = c.getDiagnostics().getRadio().isMobileDataEnabled();
                BooleanResult airplaneMode = c.getDiagnostics().getNetwork().isAirplaneModeEnabled();
                if (mobileData.status != 200) {
                    simValue = 420;//failed to get Mobile data state
                } else if (mobileData.value == Boolean.FALSE.booleanValue() || airplaneMode.value == Boolean.TRUE.booleanValue()) {
                    simValue = 123;//Enable Mobile Data. //SIM Card Error
                }
            }
        } else {
            simValue = 420;//failed to get SIM state
        }
        return simValue;
    }
}
