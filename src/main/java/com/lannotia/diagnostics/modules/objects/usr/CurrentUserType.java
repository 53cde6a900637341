/*
 * Works out which kind of user the calling process runs as and returns it as one unsigned byte.
 * Below API 17 it reports Owner without asking the system. Otherwise an owner user is Owner, or
 * ManagedOwner on API 18+ when an active admin package is the device owner. A secondary user is
 * ProfileOwner on API 21+ when an active admin package is a profile owner, and Other in every
 * remaining case. The byte is the ordinal of the chosen UserType, so its value follows the order
 * of the constants in that enum.
 */
package com.lannotia.diagnostics.modules.objects.usr;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.UserType;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

import java.util.List;

public class CurrentUserType extends GetDMObject {

    public CurrentUserType(IToolService toolService, Node node) {
        super(toolService, node);
    }

    /*
     * @see com.lannotia.diagnostics.mgmt.node.GetDMObject#getData()
     */
    @Override
    public DataRecord getData() throws Exception {
        // This default is kept for a non-owner user on API 21+ when no active admin is a profile
        // owner.
        UserType result = UserType.Other;

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = UserType.Owner;
        } else {
            UserManager um = (UserManager) toolService.getContext().getSystemService(Context.USER_SERVICE);
            UserHandle uh = android.os.Process.myUserHandle();
            DevicePolicyManager mDPM = (DevicePolicyManager) toolService.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            // A null list is treated as no admins, since both branches check for null before
            // looping.
            List<ComponentName> activeAdmins = mDPM.getActiveAdmins();
            // On API 18+, the owner user becomes ManagedOwner if any active admin's package is the device
            // owner; the loop has no break, so any match counts.
            if (uh.isOwner()) {
                result = UserType.Owner;
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2 && activeAdmins != null) {
                    for (ComponentName admin : activeAdmins) {
                        boolean isDeviceOwner =(mDPM.isDeviceOwnerApp(admin.getPackageName()));
                        if (isDeviceOwner) {
                            result = UserType.ManagedOwner;
                        }
                    }
                }
            } else {
                // Example: a secondary user on API 21 whose active admin list holds a
                // profile-owner package ends as ProfileOwner, while the same user on API 19 is
                // Other.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    if (activeAdmins != null) {
                        for (ComponentName admin : activeAdmins) {
                            boolean isProfileOwner = false;
                            isProfileOwner =mDPM.isProfileOwnerApp( admin.getPackageName());
                            if (isProfileOwner) {
                                result = UserType.ProfileOwner;
                            }
                        }
                    }
                }else{
                    result = UserType.Other;
                }
            }
        }

        DataRecord data = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        UINT_8 userType = new UINT_8();
        // The ordinal is narrowed to a byte and wrapped in UINT_8 as the only payload of a binary
        // record.
        userType.setData(Byte.valueOf((byte) result.ordinal()));
        data.setData(UINT_8.class, userType);
        return data;
    }
}
