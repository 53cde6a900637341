/*
 * Reads one user's profile, found through this node's id, and returns its name, ids and state
 * flags as a JSON UserProfile record.
 */
package com.lannotia.diagnostics.modules.objects.usr;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.UserProfile;
import com.lannotia.tools.IToolService;

public class UsrInfo extends GetDMObject {

    public UsrInfo(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public DataRecord getData() throws Exception {
        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        // The id is parsed as an int and handed to getUserHandle, which maps it to the handle used
        // for the lookup. An id that is not an integer throws NumberFormatException.
        int userHandle = um.getUserHandle(Integer.parseInt(getId()));
        UserInfo ui = um.getUserInfo(userHandle);
        UserProfile up = new UserProfile();
        // isOwner mirrors isPrimary, as it does in Users.
        up.isOwner = ui.isPrimary();
        up.userName = ui.name;
        up.userId = ui.id;
        up.isEnabled = ui.isEnabled();
        up.isGuest = ui.isGuest();
        up.isRestricted = ui.isRestricted();
        up.isManagedProfile = ui.isManagedProfile();
        // The resolved handle is stored next to ui.id.
        up.userHandle=userHandle;
        DataRecord data = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        data.setData(UserProfile.class, up);
        return data;
    }

}
