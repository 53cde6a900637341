/*
 * Groups an application's usage readers under one node whose only child, data, is an AppDataUsages
 * created with this node's id.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class AppUsages extends OnlyChildrensDMObject {

    public AppUsages(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> childrens) {
        // The id passed down here is the uid string that AppDataUsages's children parse as an
        // integer.
        childrens.put("data",
                createOnlyChildsNode("data", getId(), AppDataUsages.class.getName()));
    }
}
