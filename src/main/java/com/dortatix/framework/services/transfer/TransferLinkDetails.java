/*
 * Plain holder for the parameters of a transfer link, converting to and from a JSON object of the
 * form {"type": ordinal, "details": {...}}. Serialization writes only the fields that are set. The
 * JSON constructor restores unset fields as null, or as -1 for the port, so a round trip keeps
 * them unset.
 */
package com.dortatix.framework.services.transfer;

import logging.LogFormatter;

import android.util.Log;

import org.json.JSONObject;

public class TransferLinkDetails {
    public Transfer.LinkConnectionType type;
    public String address;
    public int port;
    public String ssid;
    public String password;
    public String serverPublicKey;
    public String deviceName;

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.ordinal());

            JSONObject details = new JSONObject();

            if (address != null) {
                details.put("address", address);
            }

            // -1 is the only "no port" value. The no-argument constructor leaves port at 0, and 0
            // is written out.
            if (-1 != port) {
                details.put("port", port);
            }

            if (ssid != null) {
                details.put("ssid", ssid);
            }

            if (password != null) {
                details.put("password", password);
            }

            if (deviceName != null) {
                details.put("deviceName", deviceName);
            }

            if (serverPublicKey != null) {
                details.put("serverPublicKey", serverPublicKey);
            }

            json.put("details", details);
        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("[TransferLinkDetail] (toJSONObject) Exception: " + ex));
        }
        return json;
    }

    public TransferLinkDetails() {

    }

    public TransferLinkDetails(JSONObject json) {
        // A missing type reads as 0.
        type = Transfer.LinkConnectionType.valueOf(json.optInt("type"));
        // If details is missing, optJSONObject returns null and the next line throws, so callers
        // must catch. TestConnectionHandler turns this into a "missingParams" rejection.
        JSONObject details = json.optJSONObject("details");
        this.address = details.optString("address", null);
        this.port = details.optInt("port", -1);
        this.ssid = details.optString("ssid", null);
        this.password = details.optString("password", null);
        this.deviceName = details.optString("deviceName", null);
        this.serverPublicKey = details.optString("serverPublicKey", null);
    }

    public TransferLinkDetails(Transfer.LinkConnectionType type, String ipAddress, int port, String ssid, String password, String deviceName, String serverPublicKey) {
        this.type = type;
        this.address = ipAddress;
        this.port = port;
        this.ssid = ssid;
        this.password = password;
        this.deviceName = deviceName;
        this.serverPublicKey = serverPublicKey;
    }
}
