/*
 * Result of a bundle update check with no setters, built through the two create methods or the
 * shared unavailable and errored instances; status holds AVAILABLE, UNAVAILABLE, ERRORED or any
 * code passed to create(int).
 */
package com.lannotia.core.modules.data;

import com.lannotia.core.utils.StringUtils;

/**
 * Result of a bundle update check.
 *
 */
public class BundleUpdateInfo
{
    private boolean updateAvailable = false;
    private String bundlePath = "";
    private String bundleVersion = "";
    private int status;
    
    public static final int AVAILABLE = 200;
    public static final int UNAVAILABLE = 400;
    public static final int ERRORED = 500;
    
    public static BundleUpdateInfo UnavailableBundleInfo = new BundleUpdateInfo(false,"","",UNAVAILABLE); //To be used when no suitable bundle is available
    public static BundleUpdateInfo ErroredBundleInfo = new BundleUpdateInfo(false,"","",ERRORED); //To be used when an error occurs
    
    private BundleUpdateInfo(boolean updateAvailable,String bundlePath,String bundleVersion, int status)
    {
        super();
        this.updateAvailable = updateAvailable;
        this.bundlePath = bundlePath;
        this.bundleVersion = bundleVersion;
        this.status = status;
    }
    
    public boolean isUpdateAvailable()
    {
        return updateAvailable;
    }
    public String getBundlePath()
    {
        return bundlePath;
    }
    public String getBundleVersion()
    {
        return bundleVersion;
    }

    public static BundleUpdateInfo create(String bundlePath, String bundleVersion)
    {
        // updateAvailable comes from StringUtils.isValid(bundlePath) while status is AVAILABLE
        // either way, so an AVAILABLE status can come with isUpdateAvailable false.
        return new BundleUpdateInfo(StringUtils.isValid(bundlePath), bundlePath, bundleVersion, AVAILABLE);
    }

    public static BundleUpdateInfo create(int status)
    {
        // The status is stored as given with empty path and version, so create(ERRORED) matches
        // ErroredBundleInfo in every field but is a separate object.
        return new BundleUpdateInfo(false, "", "", status);
    }
    
    public int getStatusCode()
    {
        return status;
    }
}
