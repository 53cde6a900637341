/*
 * Groups security diagnostics under a parent node whose only child, keyed "is-encrypted", is
 * resolved to IsEncrypted through its class path.
 */
package com.lannotia.diagnostics.modules.objects.dev.security;

import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class Security extends OnlyChildrensDMObject
{
    public Security(IToolService toolService, Node node)
    {
        super(toolService, node);
    }
    
    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> children)
    {
        Node encrypNode = Node.create("is-encrypted", getNode().getPath(), "isEncrypted");
        // The map key below repeats the first argument given to Node.create, so keep the two in
        // step when renaming.
        encrypNode.setDynamic(false);
        encrypNode.setClassPath(IsEncrypted.class.getName());
        
        children.put("is-encrypted", encrypNode);
    }
}
