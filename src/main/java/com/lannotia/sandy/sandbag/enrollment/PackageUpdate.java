/*
 * Describes an available package update: its URL, version, an importance level and whether the URL
 * is a store link; defaults are empty, false and 0.
 */
package com.lannotia.sandy.sandbag.enrollment;

import com.lannotia.sandy.sandbag.string;

@SuppressWarnings("unused")
public class PackageUpdate {
    public string url;
    public string version;
    public int importance;
    public boolean isStoreUrl;

    public PackageUpdate() {
        url = new string("");
        isStoreUrl = false;
        version = new string("");
    }


}
