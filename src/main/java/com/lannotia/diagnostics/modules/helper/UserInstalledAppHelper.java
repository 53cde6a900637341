package com.lannotia.diagnostics.modules.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.modules.data.UserUnstalledAppData;

/**
 * Counts the installed apps that are not system apps.
 */
public class UserInstalledAppHelper {

    public static UserUnstalledAppData get(Context context) {
        UserUnstalledAppData data = new UserUnstalledAppData();
        for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
            if (packageInfo.applicationInfo != null && !AppUtils.isSystemApp(packageInfo.applicationInfo.flags)) {
                data.appCount++;
            }
        }
        return data;
    }
}
