/*
 * Holds one process-wide permission string, which is empty until set; the setter returns the value
 * it stored.
 */
package com.lannotia.core.resources;

public class ApPermissions {

    private static String appPermission = "";

    public static String getAppPermission() {
        return appPermission;
    }

    public static String setAppPermission(String appPermission) {
        ApPermissions.appPermission = appPermission;
        return appPermission;
    }

}
