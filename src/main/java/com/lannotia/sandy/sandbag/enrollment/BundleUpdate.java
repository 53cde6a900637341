/*
 * Describes one bundle update check: its bundle type, whether an update exists, the bundle's path
 * and version, and a status code.
 */
package com.lannotia.sandy.sandbag.enrollment;

import com.lannotia.sandy.sandbag.string;

public class BundleUpdate {
    public int status;
    public IEnrollment.BundleType bundleType;
    public boolean updateAvailable;
    public string bundlePath;
    public string bundleVersion;

    /**
     * Defaults to no update with empty path and version; bundleType stays null and status 0.
     */
    public BundleUpdate() {
        updateAvailable = false;
        bundlePath = new string("");
        bundleVersion = new string("");
    }
    /**
     * bundleType is not set here, so callers assign it separately.
     */
    public BundleUpdate(boolean available, string path, string version, int status) {
        bundlePath = path;
        bundleVersion = version;
        updateAvailable = available;
        this.status = status;
    }

}
