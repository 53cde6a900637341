/*
 * Classifies the work-profile state and returns it as one unsigned byte holding the ordinal of a
 * WorkProfileInfoResult. Below API 21 the device is reported as unsupported. When MANAGE_USERS is
 * granted to this package, the user list is scanned for a managed profile. Without that permission
 * the active admins are checked for device or profile ownership, and if that settles nothing the
 * owner user counts its linked profiles. A non-owner user with no matching admin stays at
 * information not retrievable.
 */
package com.lannotia.diagnostics.modules.objects.usr;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.WorkProfileInfoResult;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

import java.util.List;

/**
 * Returns the configuration status of the work profile for the device.
 */
public class WorkProfileInfo extends GetDMObject {

    public WorkProfileInfo(IToolService toolService, Node node) {
        super(toolService, node);
    }

    /*
     * @see com.lannotia.diagnostics.mgmt.node.GetDMObject#getData()
     */
    @Override
    public DataRecord getData() throws Exception {

        WorkProfileInfoResult result = WorkProfileInfoResult.INFORMATION_NOT_RETRIEVBLE;

        PackageManager packageManager = toolService.getContext().getPackageManager();
        String myPkg = toolService.getContext().getPackageName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {				

            // A permission check against this app's own package chooses between the full user scan
            // and the admin-based fallback.
            if (packageManager.checkPermission("android.permission.MANAGE_USERS", myPkg) == PackageManager.PERMISSION_GRANTED) {
                UserManager userManager = (UserManager) toolService.getContext().getSystemService(
                        Context.USER_SERVICE);
                List<UserInfo> userInfoList = userManager.getUsers();
                // look for a managed (work) profile among the users
                for (UserInfo userInfo : userInfoList) {
                    if (userInfo.isManagedProfile()) {
                        result = WorkProfileInfoResult.CONFIGURED;
                        break;
                    }

                }
                // The scan only ever sets CONFIGURED, so every other outcome becomes
                // NOT_CONFIGURED, and this path never reports not retrievable.
                if (result != WorkProfileInfoResult.CONFIGURED) {
                    result = WorkProfileInfoResult.NOT_CONFIGURED;
                }

            } else {
                UserManager um = (UserManager) toolService.getContext().getSystemService(Context.USER_SERVICE);

                DevicePolicyManager mDPM = (DevicePolicyManager) toolService.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                List<ComponentName> activeAdmins = mDPM.getActiveAdmins();
                result = WorkProfileInfoResult.INFORMATION_NOT_RETRIEVBLE;
                if (activeAdmins != null) {
                    // The loop stops at the first admin that is either a device owner or a profile
                    // owner, so list order decides the result. Example: admins [A profile owner, B
                    // device owner] give CONFIGURED, and the reversed order gives
                    // NOT_ABLE_CONFIGURE.
                    for (ComponentName cn : activeAdmins) {
                        if (mDPM.isDeviceOwnerApp(cn.getPackageName())) {
                            result = WorkProfileInfoResult.NOT_ABLE_CONFIGURE;
                            break;
                        } else if (mDPM.isProfileOwnerApp(cn.getPackageName())) {
                            result = WorkProfileInfoResult.CONFIGURED;
                            break;
                        }
                    }
                }
                // This branch is reached when no admin is a device owner or a profile owner,
                // including when the admin list is null.
                if ((result == WorkProfileInfoResult.INFORMATION_NOT_RETRIEVBLE)) {

                    UserHandle uh = android.os.Process.myUserHandle();
                    if (uh.isOwner()) {
                        List<UserHandle> userProfiles = um.getUserProfiles();
                        // getUserProfiles includes the calling user itself, so a size of 2 or more
                        // means at least one other profile is linked, and a size of exactly 1
                        // means none is.
                        if (userProfiles.size() > 1) {
                            result = WorkProfileInfoResult.CONFIGURED;
                        } else {
                            result = WorkProfileInfoResult.NOT_CONFIGURED;
                        }
                    }

                }
            }
        } else {
            result = WorkProfileInfoResult.NOT_SUPPORTED_DEVICE;

        }
        DataRecord data = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        UINT_8 userType = new UINT_8();
        // The ordinal is narrowed to a byte, so the reported value follows the order of the
        // constants in WorkProfileInfoResult.
        userType.setData(Byte.valueOf((byte) result.ordinal()));
        data.setData(UINT_8.class, userType);
        return data;
    }

}
