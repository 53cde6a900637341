package com.dortatix.framework.services.packagemanager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One mini-app package under filesDir/applications: its package.json (name, version, main =
 * entry), its folder and its descriptor (mcepackagedesc).
 */
public class PackageInfo {
    public String name;
    public String version;
    public String entry;
    public String entryPath;
    public String basePath;
    public JSONObject pkgDescriptor;

    /** {"name","version","entry","entryPath","basePath","descriptor"}. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("version", version);
            json.put("entry", entry);
            json.put("entryPath", entryPath);
            json.put("basePath", basePath);
            json.put("descriptor", pkgDescriptor == null ? JSONObject.NULL : pkgDescriptor);
        } catch (JSONException e) {
            // put fails only for a non-finite number
        }
        return json;
    }
}
