/*
 * Reads telephony and device identifiers from Android's TelephonyManager and from system
 * properties, and returns them as strings or raw platform constants. Many identifier getters first
 * check a permission through AppUtils. When a value is empty or rejected by StringUtils.isValid,
 * they return NOT_AVAILABLE, so callers compare results against that constant rather than testing
 * for null. getPEsn builds on getDeviceId, and waitAndGetMDN polls getMDN. The int getters and the
 * getNetworkOperator, getNetworkOperatorName and getNetworkCountryIso wrappers return the
 * service's values unchanged, with no substitution.
 */
package com.lannotia.core.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.lannotia.core.logger.ApLog;

import java.security.MessageDigest;
import java.util.Locale;

public class TelephonyUtils {
    /**
     * Sentinel text returned in place of a missing value; getPEsn also accepts it from getDeviceId
     * in any letter case.
     */
    public static final String NOT_AVAILABLE = "Not Available";

    /**
     * Derives a short identifier from the device ID. A 14-character ID is read as seven hex bytes,
     * hashed with SHA-1, and reduced to "80" plus the last six hex characters in upper case,
     * giving eight characters. IDs of any other length come back unchanged, and an unavailable or
     * rejected ID yields NOT_AVAILABLE.
     */
    public static String getPEsn(final Context context) {
        String regId = getDeviceId(context);
        try {
            if (!StringUtils.isValid(regId) || regId.equalsIgnoreCase(NOT_AVAILABLE)) {
                regId = NOT_AVAILABLE;
            } else if (regId.length() == 14) {
                try {

    				//Perform regId parsing to int[]. exp:  "A0 00 00 00 01 A6 6E"
    				//to hex array like int[7] = { 0xA0, 0x00, 0x00, 0x00, 0x01, 0xA6, 0x6E }
    				int[] hexRegId = new int[7];
    				// Pair i covers characters 2i and 2i+1. A pair that is not hex throws
    				// NumberFormatException, which the inner catch logs, leaving regId as the raw
    				// device ID.
    				for (int i = 0; i < hexRegId.length; i++) {
    					hexRegId[i] = Integer.parseInt(regId.substring((i * 2),
    							(i * 2) + 2), 16);
    				}
    				

    				//Form a string from converted int[] (only 7 first elements)
    				String s1 = new String(hexRegId, 0, 7);

                    // Compute SHA - 1
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    // Each parsed value 0–255 became one char through the code-point constructor,
                    // and ISO-8859-1 maps such chars back to single bytes, so the digest input is
                    // exactly the seven parsed bytes.
                    md.update(s1.getBytes("iso-8859-1"));
                    byte[] strByte = md.digest();

                    // Only the last six characters of the hex digest are kept, e.g. a hex string
                    // ending in 3fa91c yields 803FA91C after upper-casing and the prefix.
                    String sha1 = StringUtils.toHexString(strByte);
                    // Use last six digits of SHA1 and append 80 at the begining
                    regId = sha1.substring(sha1.length() - 6).toUpperCase(
                            Locale.ENGLISH);
                    // Append 80 in front to specify that this is approximated
                    // eSN
                    regId = "80" + regId;
                } catch (Exception e) {
                    // regId is reassigned only after the hash succeeds, so on any parse or digest
                    // failure the caller receives the raw device ID.
                    ApLog.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        return regId;
    }

    /**
     * Returns the ISO country code of the registered network, or NOT_AVAILABLE when that code is
     * empty or rejected; no permission check is made here.
     */
    public static String getCountryCode(final Context context) {
        String mcc = null;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        mcc = telephonyManager.getNetworkCountryIso();
        if (!StringUtils.isValid(mcc)) {
            mcc = NOT_AVAILABLE;
        }
        return mcc;
    }

    /**
     * Queries the line-1 number only when either the phone-state check or the privileged SMS check
     * passes. If both fail, the service is null, or the number is rejected, the result is
     * NOT_AVAILABLE.
     */
    public static String getMDN(final Context context) {
        String mdn = NOT_AVAILABLE;
        if (AppUtils.checkReadPhoneState(context)
                || AppUtils.checkReadSmsPrivileged(context)) {
            TelephonyManager tMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null == tMgr) {
                mdn = NOT_AVAILABLE;
            } else {
                mdn = tMgr.getLine1Number();
                if (!StringUtils.isValid(mdn)) {
                    mdn = NOT_AVAILABLE;
                }
            }
        }
        return mdn;
    }

    /**
     * @param timeout
     * @return NOT_AVAILABLE in case cant get mdn
     */
    public static String waitAndGetMDN(final Context context, long timeout) {
        // timeout is in milliseconds, measured as wall-clock time from entry; a zero or negative
        // timeout means a single getMDN call with no waiting.
        long start = System.currentTimeMillis();
        String mdn = getMDN(context);
        if (NOT_AVAILABLE.compareTo(mdn) == 0) {
            long diff = System.currentTimeMillis() - start;
            // Elapsed time is checked only before each 20-second sleep, so the wait can run past
            // the timeout. With timeout 50000, retries happen near 20 s, 40 s and 60 s; only then
            // does diff reach 60000 and the loop end.
            while (diff < timeout) {
                try {
                    // Delay 20 sec for MDN is not available
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop carries on to the next retry, so
                    // interruption does not end the wait early.
                    ApLog.printStackTrace(e);
                }
                mdn = getMDN(context);
                // Stops at the first value other than the sentinel.
                if (NOT_AVAILABLE.compareTo(mdn) != 0) {
                    break;
                }
                diff = System.currentTimeMillis() - start;
            }
        }

        return mdn;
    }

    /**
     * Asks the service only when AppUtils.checkReadPhoneState passes; getPEsn hashes the value
     * returned here.
     */
    public static String getDeviceId(final Context context) {
        String deviceId = NOT_AVAILABLE;
        if (AppUtils.checkReadPhoneState(context)) {
            TelephonyManager tMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tMgr.getDeviceId();
            if (!StringUtils.isValid(deviceId)) {
                deviceId = NOT_AVAILABLE;
            }
        }
        return deviceId;
    }

    public static String getBasebandVersion() {
        String basebandVersion;
        // The two manufacturer names checked here (compared ignoring case) read the baseband
        // version from vendor system properties; every other device uses Build.getRadioVersion.
        if (Build.MANUFACTURER.equalsIgnoreCase("pantech")) {
            basebandVersion = SystemProperties.get("ro.lge.basebandversion");
        } else if (Build.MANUFACTURER.equalsIgnoreCase("lge")) {
            basebandVersion = SystemProperties
                    .get("ro.product.baseband_ver");
        } else {
            basebandVersion = Build.getRadioVersion();
        }

        // A value from any of the three sources that StringUtils.isValid rejects becomes
        // NOT_AVAILABLE.
        if (!StringUtils.isValid(basebandVersion)) {
            basebandVersion = NOT_AVAILABLE;
        }

        return basebandVersion;
    }

    /**
     * Follows the same phone-state-gated pattern as getDeviceId, here for the subscriber ID.
     */
    public static String getSubscriberId(final Context context) {
        String subscriberId = NOT_AVAILABLE;
        if (AppUtils.checkReadPhoneState(context)) {
            TelephonyManager tMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = tMgr.getSubscriberId();
            if (!StringUtils.isValid(subscriberId)) {
                subscriberId = NOT_AVAILABLE;
            }
        }
        return subscriberId;
    }

    /**
     * Follows the same phone-state-gated pattern, here for the SIM serial number.
     */
    public static String getSimSerialNumber(final Context context) {
        String simSerialNumber = NOT_AVAILABLE;
        if (AppUtils.checkReadPhoneState(context)) {
            TelephonyManager tMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            simSerialNumber = tMgr.getSimSerialNumber();
            if (!StringUtils.isValid(simSerialNumber)) {
                simSerialNumber = NOT_AVAILABLE;
            }
        }

        return simSerialNumber;
    }

    /**
     * Follows the same phone-state-gated pattern, here for the voicemail number.
     */
    public static String getVoiceMailNumber(final Context context) {
        String voiceMailNumber = NOT_AVAILABLE;
        if (AppUtils.checkReadPhoneState(context)) {
            TelephonyManager tMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            voiceMailNumber = tMgr.getVoiceMailNumber();
            if (!StringUtils.isValid(voiceMailNumber)) {
                voiceMailNumber = NOT_AVAILABLE;
            }
        }
        return voiceMailNumber;
    }

    /**
     * Determine whether GSM capability exists on this device.
     * 
     * @param context
     *            the context.
     * @return true if GSM, false otherwise.
     */
    public static boolean isGSM(final Context context) {
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return (tMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM);
    }

    /**
     * Get voice technology.
     * 
     * @param context
     *            the context.
     * @return voice technology.
     */
    public static String getVoiceTechnology(final Context context) {
        String voiceTechnology = "";
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // PHONE_TYPE_NONE and any unlisted phone type fall to NO_VOICE_CALL, so the initial empty
        // string is never returned.
        switch (tMgr.getPhoneType()) {
        case TelephonyManager.PHONE_TYPE_CDMA:
            voiceTechnology = "CDMA";
            break;
        case TelephonyManager.PHONE_TYPE_GSM:
            voiceTechnology = "GSM";
            break;
        case TelephonyManager.PHONE_TYPE_SIP:
            voiceTechnology = "SIP";
            break;
        default:
            voiceTechnology = "NO_VOICE_CALL";
            break;
        }

        return voiceTechnology;
    }

    /**
     * Determine whether network is roaming.
     * 
     * @param context
     *            the context.
     * @return true if roaming, false otherwise.
     */
    public static boolean isRoaming(final Context context) {
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.isNetworkRoaming();
    }

    /**
     * Get network mnc.
     * 
     * @param context
     *            the context.
     * @return network mnc.
     */
    public static String getNetworkMnc(final Context context) {
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmp = "0";

        if (tMgr != null) {
            // getSimOperator gives the MCC followed by the MNC, e.g. "310260"; dropping the first
            // three characters leaves the MNC "260", which may be two or three digits long.
            tmp = tMgr.getSimOperator();

            // An empty operator string gives "0", and a null service also leaves "0".
            if (tmp.length() > 0) {
                tmp = tmp.substring(3);
            } else {
                tmp = "0";
            }
        }
        return tmp;
    }

    /**
     * Get network mcc.
     * 
     * @param context
     *            the context.
     * @return network mcc.
     */
    public static String getNetworkMcc(final Context context) {
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmp = "0";

        if (tMgr != null) {
            tmp = tMgr.getSimOperator();

            if (tmp.length() > 0) {
                // The first three characters are the MCC, e.g. "310" from "310260"; an empty
                // operator or a null service gives "0".
                tmp = tmp.substring(0, 3);
            } else {
                tmp = "0";
            }
        }
        return tmp;
    }

    /**
     * Get data technology.
     * 
     * @param context
     *            the context.
     * @return data technology.
     */
    public static String getDataTechnology(final Context context) {
        String networkTechnology = "";
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only the listed constants get a label. NETWORK_TYPE_UNKNOWN gives "Unknown", while any
        // type not listed here gives "NO DATA".
        switch (tMgr.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            networkTechnology = "1xRTT";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            networkTechnology = "UMTS";
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            networkTechnology = "iDen";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            networkTechnology = "EVDO RevA";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            networkTechnology = "EVDO Rev0";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            networkTechnology = "EDGE";
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            networkTechnology = "GPRS";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            networkTechnology = "HSPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            networkTechnology = "HSDPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            networkTechnology = "HSPAP";
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            networkTechnology = "eHRPD";
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            networkTechnology = "HSUPA";
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            networkTechnology = "IS95A or IS95B";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            networkTechnology = "EVDO RevB";
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            networkTechnology = "LTE";
            break;
        case TelephonyManager.NETWORK_TYPE_IWLAN:
            networkTechnology = "IWLAN";
            break;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            networkTechnology = "Unknown";
            break;
        default:
            networkTechnology = "NO DATA";
            break;
        }

        return networkTechnology;
    }

		public static int getPhoneType(final Context context) {
        TelephonyManager tMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the raw TelephonyManager constant that getVoiceTechnology turns into a label.
        return tMgr.getPhoneType();
    }

    public static int getNetworkType(final Context context) {
		TelephonyManager tMgr = (TelephonyManager) context
		          .getSystemService(Context.TELEPHONY_SERVICE);
		    // Returns the raw constant that getDataTechnology maps to a label.
		    return tMgr.getNetworkType();
		}

    public static String getNetworkOperator(final Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    // Returns the combined MCC+MNC of the network as is, with no NOT_AVAILABLE substitution;
    // getNetworkMcc and getNetworkMnc split the SIM operator instead.
    return telephonyManager.getNetworkOperator();
    }

    public static String getNetworkOperatorName(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the service's value as is, with no NOT_AVAILABLE substitution.
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getNetworkCountryIso(final Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    // Makes the same call as getCountryCode but returns the raw value, without substituting
    // NOT_AVAILABLE.
    return telephonyManager.getNetworkCountryIso();
  }

}
