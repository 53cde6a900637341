package permissionstatus;

import android.content.Context;

import compat.PermissionChecker;

/** This app's status of one permission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
public final class PermissionStatus {

    private PermissionStatus() {
    }

    public static int check(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission);
    }
}
