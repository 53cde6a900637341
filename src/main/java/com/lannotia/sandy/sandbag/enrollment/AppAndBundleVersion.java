/*
 * Holds an app version, two bundle version strings and an integer status as a plain value object
 * with all-public fields.
 */
package com.lannotia.sandy.sandbag.enrollment;

import com.lannotia.sandy.sandbag.string;

public class AppAndBundleVersion {
    public int status;
    public string appVersion;
    public string cBundleVersion;
    public string dBundleVersion;

    /**
     * Starts every version as an empty string wrapper, never null; status stays at Java's default
     * of 0.
     */
    public AppAndBundleVersion() {
        appVersion = new string("");
        cBundleVersion = new string("");
        dBundleVersion = new string("");
    }
    /**
     * Keeps the passed references themselves, so changes made through them show up here.
     */
    public AppAndBundleVersion(string appVersion,string cBundleVersion,string dBundleVersion) {
        this.appVersion = appVersion;
        this.cBundleVersion = cBundleVersion;
        this.dBundleVersion = dBundleVersion;
        status = status;
    }
}
