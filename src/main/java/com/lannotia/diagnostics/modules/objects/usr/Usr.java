/*
 * Builds the child nodes under the users node. On a device that supports only one user it adds a
 * single static info node for the current user. Otherwise it adds one dynamic UsrId node per user.
 */
package com.lannotia.diagnostics.modules.objects.usr;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.tools.IToolService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class Usr extends OnlyChildrensDMObject {

    public Usr(IToolService toolService, Node node) {
        super(toolService, node);

    }

    /* @see com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject#fillChildrens() */
    @Override
    @SuppressWarnings("deprecation")
    protected void fillChildrens(ConcurrentHashMap<String, Node> childDMO) {

        UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        int maxSupportedUsers = UserManager.getMaxSupportedUsers();

        // In the single-user case the id given to the info node is the current user handle, which
        // UsrInfo parses with parseInt and passes to getUserHandle.
        if (maxSupportedUsers == 1) {
            Node cNode;
            int userHandle = userManager.getUserHandle();
            cNode = Node.create("info", this.getNode().getPath(), String.valueOf(userHandle));
            cNode.setDynamic(false);
            cNode.setClassPath(UsrInfo.class.getName());
            childDMO.put("info", cNode);
        } else {

            Node node;
            List<UserInfo> userList = userManager.getUsers();
            for (UserInfo userInfo : userList) {
                // Children are keyed and named by display name, so two users with the same name
                // collapse into one entry. The id is the serial number, which UsrId parses as a
                // long.
                node = Node.create(userInfo.name, this.getNode().getPath(),
                        String.valueOf(userManager.getSerialNumberForUser(userInfo.getUserHandle())));
                node.setDynamic(true);
                node.setClassPath(UsrId.class.getName());
                childDMO.put(userInfo.name, node);
            }

        }

    }
}
