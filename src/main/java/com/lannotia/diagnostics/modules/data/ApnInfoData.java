/*
 * Describes one mobile data access point as annotated public fields, serialized under the root
 * "apn_info" with snake_case names for both XML and Gson. Besides the data it gives three views:
 * toString joins every field into one line, isSameAs compares a chosen subset of two entries, and
 * getAsMap turns the non-empty settings into a string map with capitalized keys. The constructor
 * fills every String field with an empty string, but the fields are public and may later be set to
 * null, which both isSameAs and getAsMap handle.
 */
package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

@XmlRoot("apn_info")
@XmlSerializable
public class ApnInfoData implements ICompositeData {
    /**
     * Only the String fields and authType are set here; id, current, carrierEnabled and bearer
     * keep the Java defaults of 0 and false.
     */
    public ApnInfoData() {
        name = "";
        numeric = "";
        mcc = "";
        mnc = "";
        apn = "";
        user = "";
        server = "";
        drowssap = "";
        proxy = "";
        port = "";
        mmsProxy = "";
        mmsPort = "";
        mmsc = "";
        authType = 0;
        type = "";
        protocol = "";
        roamingProtocol = "";
        mvnoType = "";
        mvnoMatchData = "";
    }

    @XmlElement("id")
    @SerializedName("id")
    public int id;

    @XmlElement("name")
    @SerializedName("name")
    public String name;

    @XmlElement("numeric")
    @SerializedName("numeric")
    public String numeric;

    @XmlElement("mcc")
    @SerializedName("mcc")
    public String mcc;

    @XmlElement("mnc")
    @SerializedName("mnc")
    public String mnc;

    @XmlElement("apn")
    @SerializedName("apn")
    public String apn;
    @XmlElement("user")
    @SerializedName("user")
    public String user;
    @XmlElement("server")
    @SerializedName("server")
    public String server;
    @XmlElement("drowssap")
    @SerializedName("drowssap")
    public String drowssap;
    @XmlElement("proxy")
    @SerializedName("proxy")
    public String proxy;
    @XmlElement("port")
    @SerializedName("port")
    public String port;

    @XmlElement("mms_proxy")
    @SerializedName("mms_proxy")
    public String mmsProxy;

    @XmlElement("mms_port")
    @SerializedName("mms_port")
    public String mmsPort;

    @XmlElement("mmsc")
    @SerializedName("mmsc")
    public String mmsc;

    @XmlElement("auth_type")
    @SerializedName("auth_type")
    public int authType;

    @XmlElement("type")
    @SerializedName("type")
    public String type;

    @XmlElement("current")
    @SerializedName("current")
    public int current;

    @XmlElement("protocol")
    @SerializedName("protocol")
    public String protocol;

    @XmlElement("roaming_protocol")
    @SerializedName("roaming_protocol")
    public String roamingProtocol;

    @XmlElement("carrier_enabled")
    @SerializedName("carrier_enabled")
    public boolean carrierEnabled;

    @XmlElement("bearer")
    @SerializedName("bearer")
    public int bearer;

    @XmlElement("mvno_type")
    @SerializedName("mvno_type")
    public String mvnoType;

    @XmlElement("mvno_match_data")
    @SerializedName("mvno_match_data")
    public String mvnoMatchData;


    @Override
    public String toString() {
        // Starts as null so that, if building the text throws, the stack trace is logged and null
        // is returned instead of the exception propagating. A null field shows up as the text
        // "null" through string concatenation.
        String apnString = null;
        try {
            apnString = "Apn [id=" + id + ", name=" + name + ", numeric=" + numeric + ", mcc=" + mcc + ", mnc=" + mnc
                    + ", apn=" + apn + ", user=" + user + ", server=" + server + ", password=" + drowssap + ", proxy="
                    + proxy + ", port=" + port + ", mmsProxy=" + mmsProxy + ", mmsPort=" + mmsPort + ", mmsc=" + mmsc
                    + ", authType=" + authType + ", type=" + type + ", current=" + current + ", protocol=" + protocol
                    + ", roamingProtocol=" + roamingProtocol + ", carrierEnabled=" + carrierEnabled + ", bearer="
                    + bearer + ", mvnoType=" + mvnoType + ", mvnoMatchData=" + mvnoMatchData + "]";
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        return apnString;
    }


    /**
     * Compares some fields in {@link ApnInfoData} for equality. Fields compared are: apn, user,
     * drowssap, proxy, port, mmsProxy, mmsPort, mmsc, type, protocol, roamingProtocol, authType, bearer.
     * @param apn The apn to compare against
     * @return {@code true} if apn is same as the other.
     */
    public boolean isSameAs(ApnInfoData apn) {
        // A String pair counts as equal when both sides are null or when equals holds, so null on
        // one side and "" on the other differ. Fields outside the compared set, such as id, name,
        // numeric, mcc, mnc, current, carrierEnabled, mvnoType and mvnoMatchData, are ignored: two
        // entries that differ only in name, say "Work" and "Home", still compare as the same. A
        // null argument gives false.
        return apn != null &&
                (this.apn != null ? this.apn.equals(apn.apn) : apn.apn == null) &&
                (user != null ? user.equals(apn.user) : apn.user == null) &&
                (drowssap != null ? drowssap.equals(apn.drowssap) : apn.drowssap == null) &&
                (proxy != null ? proxy.equals(apn.proxy) : apn.proxy == null) &&
                (port != null ? port.equals(apn.port) : apn.port == null) &&
                (mmsProxy != null ? mmsProxy.equals(apn.mmsProxy) : apn.mmsProxy == null) &&
                (mmsPort != null ? mmsPort.equals(apn.mmsPort) : apn.mmsPort == null) &&
                (mmsc != null ? mmsc.equals(apn.mmsc) : apn.mmsc == null) &&
                (type != null ? type.equals(apn.type) : apn.type == null) &&
                (protocol != null ? protocol.equals(apn.protocol) : apn.protocol == null) &&
                (roamingProtocol != null ? roamingProtocol.equals(apn.roamingProtocol) :
                        apn.roamingProtocol == null) &&
                authType == apn.authType &&
                bearer == apn.bearer;
    }

    /**
     * Builds a new HashMap on each call, so its iteration order is not fixed and the caller owns
     * the result. A field enters the map only when it is non-null and non-empty. With the
     * constructor defaults and only apn set to "internet", the result is the single entry
     * Apn=internet. The int and boolean fields are never added.
     */
    public Map<String, String> getAsMap() {
        Map<String, String> apnMap = new HashMap<String, String>();
        if (apn != null && apn.length() > 0)
            apnMap.put("Apn", apn);
        if (user != null && user.length() > 0)
            apnMap.put("User", user);
        // Any exception from this one check is logged, and the remaining fields are still added to
        // the map.
        try {
            if (drowssap != null && drowssap.length() > 0)
                apnMap.put("Password", drowssap);
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        if (proxy != null && proxy.length() > 0)
            apnMap.put("Proxy", proxy);
        if (port != null && port.length() > 0)
            apnMap.put("Port", port);
        if (mmsProxy != null && mmsProxy.length() > 0)
            apnMap.put("MmsProxy", mmsProxy);
        if (mmsPort != null && mmsPort.length() > 0)
            apnMap.put("MmsPort", mmsPort);
        if (mmsc != null && mmsc.length() > 0)
            apnMap.put("Mmsc", mmsc);
        if (type != null && type.length() > 0)
            apnMap.put("Type", type);
        if (protocol != null && protocol.length() > 0)
            apnMap.put("Protocol", protocol);
        if (roamingProtocol != null && roamingProtocol.length() > 0)
            apnMap.put("RoamingProtocol", roamingProtocol);
        return apnMap;
    }

    @Override
    public byte[] convertToBinary() {
        // Returns null, not an empty array, so callers of convertToBinary on this type get no
        // array to read.
        return null;
    }

    @Override
    public void parseAsBinary(byte[] value, int index) {

    }

    /**
     * Fed from an ICompositeData constant like the other records, and returned by getId.
     */
    public static final short ID = APN_INFO_ID;
    @Override
    public short getId() {
        return ID;
    }
}
