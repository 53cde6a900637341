/*
 * Exposes interactive UI services: the dialog, chat, permission checks and requests, second login,
 * app version and build type, tablet detection, the proactive service and applying updates. Most
 * calls return wrapped results rather than bare values.
 */
package com.lannotia.sandy.sandbag.interactive;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.StringResult;

public interface IInteractive {
    IDialog getDialog();
    BooleanResult establishChat();
    BooleanResult openChat();
    BooleanResult isOverlayEnabled();
    BooleanResult isSystemPermissionsApproved();
    /**
     * Permissions are passed as EPermissions, whose androidPermission field holds the Android name
     * to request.
     */
    BooleanResult requestPermission(EPermissions permission); // request individual permission
    BooleanResult shouldShowPermission(EPermissions permission);

    /**
     * get permission status for permission
     */
    BooleanResult getPermissionState(EPermissions permission);

    @SuppressWarnings("unused")
    BooleanResult isAccessibilityEnabled();

    @SuppressWarnings("unused")
    BooleanResult requestSecondLogin();
    @SuppressWarnings("unused")
    BooleanResult setSecondLogin();

    BooleanResult isCheckUserStatsPermissionEnabled();

    BooleanResult isSecondLoginExist();
    StringResult getAppVersion();
    /**
     * The build type comes back as a number in a NumericResult, not as an EBuildType value.
     */
    NumericResult getAppBuildType();
    BooleanResult isTabletDevice();

    void StartProactiveService(boolean start);

    BooleanResult applyUpdates();
}
