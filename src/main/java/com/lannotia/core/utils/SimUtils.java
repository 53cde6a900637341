/*
 * Thin wrappers over TelephonyManager that read SIM and operator details. Identifiers that require
 * phone-state permission return "Not Available" when AppUtils.checkReadPhoneState fails. The
 * operator string is split into MCC and MNC, and the numeric SIM state is mapped to a readable
 * label.
 */
package com.lannotia.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lannotia.core.logger.ApLog;

public class SimUtils {
    public static String getOperator(Context context) {
        return ((TelephonyManager) context.getSystemService("phone")).getSimOperator();
    }

    public static String getOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService("phone")).getSimOperatorName();
    }

    public static String getCountryIso(Context context) {
        return ((TelephonyManager) context.getSystemService("phone")).getSimCountryIso();
    }

    public static String getMcc(Context context) {
        // Takes the first three characters of the operator code; "12345" yields "123". A string
        // shorter than three characters makes substring throw.
        return getOperator(context).substring(0, 3);
    }

    public static String getMnc(Context context) {
        // Takes everything after the third character; "12345" yields "45".
        return getOperator(context).substring(3);
    }

    public static String getImsi(Context context) {
        if (AppUtils.checkReadPhoneState(context)) {
            return ((TelephonyManager) context.getSystemService("phone")).getSubscriberId();
        }
        return "Not Available";
    }

    public static int getState(Context context) {
        // On any exception this returns -1. That value matches no case in getStateString, so it
        // falls through to "Unknown".
        int retVal = -1;
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getSimState();
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            return retVal;
        }
    }

    public static String getStateString(Context context) {
        String res = "Unknown";
        switch (getState(context)) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return "Absent";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return "PinRequired";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return "PukRequired";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "NetworkLocked";
            case TelephonyManager.SIM_STATE_READY:
                return "Ready";
            // States without a case here, including the -1 error value, are reported as "Unknown".
            default:
                return res;
        }
    }

    public static String getIccId(Context context) {
        if (AppUtils.checkReadPhoneState(context)) {
            return ((TelephonyManager) context.getSystemService("phone")).getSimSerialNumber();
        }
        return "Not Available";
    }

    public static String getVoiceMailNumber(Context context) {
        if (AppUtils.checkReadPhoneState(context)) {
            return ((TelephonyManager) context.getSystemService("phone")).getVoiceMailNumber();
        }
        return "Not Available";
    }

    public static void setVoiceMailNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
    }
}
