package com.dortatix.framework.services.transfer.filetype;

import android.util.Log;

import com.dortatix.framework.services.transfer.Transfer;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;

/**
 * A file on the device offered for transfer (image, video, audio, document, wallpaper):
 * {"status","type","details":{"id","name","path","size"}}, the details the receiving
 * MultimediaHandler reads.
 */
public class MultimediaItem {

    private final String id;
    private final String name;
    private String path;
    private long size;
    private final Transfer.SupportedTypes type;

    public MultimediaItem(String id, String name, String path, long size, Transfer.SupportedTypes type) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The details object; subclasses add their own keys. */
    protected JSONObject detailsJSON() throws JSONException {
        JSONObject details = new JSONObject();
        details.put("id", id);
        details.put("name", name);
        details.put("path", path);
        details.put("size", size);
        return details;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", Transfer.ContentStatus.Success.ordinal());
            json.put("type", type.ordinal());
            json.put("details", detailsJSON());
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[MultimediaItem] (toJSON) failed to parse object to json " + e));
        }
        return json;
    }
}
