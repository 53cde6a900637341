/*
 * Supplies the only child of a per-user node: a static info node backed by UsrInfo.
 */
package com.lannotia.diagnostics.modules.objects.usr;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Node for a single user; its id is the user serial number, which is passed on to the info child.
 */
public class UsrId extends OnlyChildrensDMObject {

    public UsrId(IToolService toolService, Node node) {
        super(toolService, node);
    }

    /* @see com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject#fillChildrens() */
    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> childDMO) {

        UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        // Long.parseLong throws NumberFormatException when the id is not numeric, so a bad id
        // fails here before any child is added.
        long userSerialNumber = Long.parseLong(getId());
        UserHandle userHnadle = um.getUserForSerialNumber(userSerialNumber);

        Node cNode;

        // The same id is forwarded, so UsrInfo receives the serial number and resolves it to a
        // user handle itself.
        cNode = Node.create("info", this.getNode().getPath(), getId());
        cNode.setDynamic(false);
        cNode.setClassPath(UsrInfo.class.getName());
        childDMO.put("info", cNode);

    }
}
