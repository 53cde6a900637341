package compat;

import android.content.Context;

/** Permission checks for this app: PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED. */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission);
    }

    public static int checkPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission);
    }
}
