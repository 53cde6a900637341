/*
 * Immutable event that describes one transferred content item's type, status and details,
 * serialized to JSON with both enums written as their ordinal numbers.
 */
package com.dortatix.framework.services.transfer;

import logging.LogFormatter;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentItemEvent {
    private final Transfer.SupportedTypes contentType;
    private final Transfer.ContentStatus status;
    private final JSONObject details;

    public ContentItemEvent(Transfer.SupportedTypes contentType, Transfer.ContentStatus status, JSONObject details) {
        this.contentType = contentType;
        this.status = status;
        this.details = details;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // Ordinals tie the wire value to enum declaration order, so inserting or reordering
            // constants in Transfer.SupportedTypes or Transfer.ContentStatus changes the numbers
            // sent. A null details leaves that key out.
            json.put("type", contentType.ordinal());
            json.put("status", status.ordinal());
            json.put("details", details);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[ContentItemEvent] (toJSON) failed to parse object to json " + e));
        }
        return json;
    }

    public JSONArray toJSONArray() {
        // Holds the same fields as toJSON, wrapped in a one-element array. If a put throws, the
        // array is returned empty.
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("type", contentType.ordinal());
            json.put("status", status.ordinal());
            json.put("details", details);
            jsonArray.put(json);

        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[ContentItemEvent] (toJSON) failed to parse object to json " + e));
        }
        return jsonArray;
    }
}
