/*
 * A built-in table of access point settings, split into an LTE list and a broadband list, with a
 * lookup that picks an entry by network type and by mcc and mnc codes. The static block fills both
 * lists once, when the class loads, and getApnForMccMnc only reads them after that. Each private
 * helper builds one ApnSettings and appends it to one list.
 */
package com.lannotia.sandy.sandbag.diag;

import java.util.ArrayList;
import java.util.Iterator;

public class ApnUtil
{
    public static final String LTE_APN = "lte";
    public static final String BROADBAND_APN = "broadband";

    /**
     * These lists are static and shared by all callers. They are filled only by the static block,
     * so each list keeps the order in which entries were added.
     */
    private static ArrayList< ApnSettings > lteApnsList = new ArrayList<>();
    private static ArrayList< ApnSettings > broadBandApnsList = new ArrayList<>();

    static
    {
        // The order matters because the lookup returns the first match: LTE entries are checked as
        // 310/410, 310/280, 311/180 and then 313/100.
        addATTLteApn();
        addATTLteApn_280();
        addATTLteApn_180();
        addATTBBApn();
        addFNLteApn();
    }

    /**
     * The parameters come mnc first, then mcc. The method returns null when the type is neither
     * lte nor broadband, or when no entry matches. For example, ("410", "310", "LTE") selects the
     * LTE list and returns its first entry.
     */
    public static ApnSettings getApnForMccMnc(String mnc, String mcc, String apnNetworkType)
    {
        ApnSettings retApn = null;

        Iterator< ApnSettings > apnIterator = null;
        // The type comparison ignores case, so "LTE" selects the LTE list; any other type leaves
        // the iterator null, and the loop is skipped.
        if ( apnNetworkType.equalsIgnoreCase( LTE_APN ) )
        {
            apnIterator = lteApnsList.iterator();
        }
        else if ( apnNetworkType.equalsIgnoreCase( BROADBAND_APN ) )
        {
            apnIterator = broadBandApnsList.iterator();
        }

        while((apnIterator != null) && apnIterator.hasNext())
        {
            ApnSettings apn = apnIterator.next();
            // Both codes must match, each ignoring case; a null mcc or mnc argument never matches.
            if((apn.mcc.value.equalsIgnoreCase(mcc) && apn.mnc.value.equalsIgnoreCase(mnc)))
            {
                // Return the first match
                retApn = apn;
                break;
            }
        }
        return retApn;
    }

    private static void addATTLteApn()
    {
        ApnSettings att1 = new ApnSettings();
        att1.apn.value = "nxtgenphone";
        att1.name.value = "ATT Nextgenphone";
        att1.mcc.value = "310";
        att1.mnc.value = "410";
        att1.mmsc.value = "http://mmsc.mobile.att.net";
        att1.mmsproxy.value = "proxy.mobile.att.net";
        att1.mmsport.value = "80";
        att1.type.value = "default,mms,supl,hipri,fota";
        att1.protocol.value = "IPV4V6";
        att1.roaming_protocol.value = "IPV4V6";
        lteApnsList.add(att1);
    }

    private static void addATTLteApn_280()
    {
        ApnSettings att1 = new ApnSettings();
        att1.apn.value = "nxtgenphone";
        att1.name.value = "ATT Nextgenphone";
        att1.mcc.value = "310";
        att1.mnc.value = "280";
        att1.mmsc.value = "http://mmsc.mobile.att.net";
        att1.mmsproxy.value = "proxy.mobile.att.net";
        att1.mmsport.value = "80";
        att1.type.value = "default,mms,supl,hipri,fota";
        att1.protocol.value = "IPV4V6";
        att1.roaming_protocol.value = "IPV4V6";
        lteApnsList.add(att1);
    }

    private static void addATTLteApn_180()
    {
        ApnSettings att1 = new ApnSettings();
        att1.apn.value = "nxtgenphone";
        att1.name.value = "ATT Nextgenphone";
        att1.mcc.value = "311";
        att1.mnc.value = "180";
        att1.mmsc.value = "http://mmsc.mobile.att.net";
        att1.mmsproxy.value = "proxy.mobile.att.net";
        att1.mmsport.value = "80";
        att1.type.value = "default,mms,supl,hipri,fota";
        att1.protocol.value = "IPV4V6";
        att1.roaming_protocol.value = "IPV4V6";
        lteApnsList.add(att1);
    }

    /**
     * This is the only broadband entry, for 310/410; it sets no MMS fields.
     */
    private static void addATTBBApn(){
        ApnSettings att1 = new ApnSettings();
        att1.apn.value = "broadband";
        att1.name.value = "ATT Broadband";
        att1.mcc.value = "310";
        att1.mnc.value = "410";
        att1.type.value = "default,supl,hipri,fota";
        att1.protocol.value = "IPV4V6";
        att1.roaming_protocol.value = "IPV4V6";
        broadBandApnsList.add(att1);
    }

    /**
     * This entry goes into the LTE list, under 313/100.
     */
    private static void addFNLteApn()
    {
        ApnSettings att1 = new ApnSettings();
        att1.apn.value = "firstnet-phone";
        att1.name.value = "ATT FirstNet-Phone";
        att1.mcc.value = "313";
        att1.mnc.value = "100";
        att1.mmsc.value = "http://mmsc.mobile.att.net";
        att1.mmsproxy.value = "proxy.mobile.att.net";
        att1.mmsport.value = "80";
        att1.type.value = "default,mms,fota,supl";
        att1.protocol.value = "IPV4V6";
        att1.roaming_protocol.value = "IPV4V6";
        lteApnsList.add(att1);
    }
}
