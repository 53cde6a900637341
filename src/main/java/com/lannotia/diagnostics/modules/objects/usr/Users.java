/*
 * Exposes the device's users in two ways: as dynamic child nodes handled by UsrId, one per user
 * and keyed by serial number, and as a JSON list of every user's flags, name, id and serial
 * number. The two methods query UserManager separately, the children with getUsers() and the
 * detail with getUsers(true).
 */
package com.lannotia.diagnostics.modules.objects.usr;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetAndChildsDMO;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.UsersList;
import com.lannotia.tools.IToolService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Returns details of all the users configured in the device.
 */
public class Users extends GetAndChildsDMO {

    public Users(IToolService toolService, Node node) {

        super(toolService, node);
    }

    /*
     * UsrId object is responsible returning the details of each user.
     * @see com.lannotia.diagnostics.mgmt.node.GetAndChildsDMO#getDynamicChildren(android.content.
     * Context, java.util.concurrent.ConcurrentHashMap)
     */
    @Override
    public void getDynamicChildren(Context ctx, ConcurrentHashMap<String, Node> nodes) {

        // Uses the object's own mContext, and the ctx argument is not read.
        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        List<UserInfo> users = um.getUsers();
        Node childDMO;
        for (UserInfo userInfo : users) {
            // The serial number string is passed as both the first and the last argument. UsrId
            // later parses its id with Long.parseLong, so this value must stay numeric.
            childDMO = Node.create(String.valueOf(userInfo.serialNumber), this.getNode()
                    .getPath(), String.valueOf(userInfo.serialNumber));
            childDMO.setDynamic(true);
            childDMO.setClassPath(UsrId.class.getName());
            // Children are keyed by serial number, so a repeated serial would replace the earlier
            // child rather than add a second one.
            nodes.put(String.valueOf(userInfo.serialNumber), childDMO);
        }
    }

    /*
     * @see com.lannotia.diagnostics.mgmt.node.GetAndChildsDMO#getDetail(short,
     * com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback)
     */
    @Override
    public DataRecord getDetail(short desiredDataSize, CommandResult.ICommandCallback cb) throws Exception {

        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        List<UserInfo> users = um.getUsers(true);
        UsersList.UserInfo userInfo;
        UsersList usersList = new UsersList();
        for (UserInfo ui : users) {
            userInfo = new UsersList.UserInfo();
            userInfo.isEnabled = ui.isEnabled();
            userInfo.isGuest = ui.isGuest();
            userInfo.isManagedProfile = ui.isManagedProfile();
            // isOwner is taken from isPrimary and has no separate owner check.
            userInfo.isOwner = ui.isPrimary();
            userInfo.isRestricted = ui.isRestricted();
            userInfo.userName = ui.name;
            userInfo.userId = ui.id;
            userInfo.serialnumber = ui.serialNumber;
            usersList.users.add(userInfo);
        }
        // This record uses JSON serialization, unlike the binary single-byte records used
        // elsewhere in this package.
        DataRecord data = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        data.setData(UsersList.class, usersList);
        return data;
    }

}
