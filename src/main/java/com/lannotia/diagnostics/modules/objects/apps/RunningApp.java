/*
 * A dynamic node for one running app, whose children are one Process node per process id plus a
 * kill action node.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.diagnostics.modules.objects.proc.Process;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

public class RunningApp extends OnlyChildrensDMObject {

    public RunningApp(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    protected void fillChildrens(ConcurrentHashMap<String, Node> nodeMap) {
        // The id is parsed as a comma-separated pid list such as "1201, 1350"; stripping spaces
        // first yields the keys "1201" and "1350".
        String[] ids = getId().replace(" ", "").split(",");
        for (String id : ids) {
            nodeMap.put(id, createOnlyChildsNode(id, id, Process.class.getName()));
        }
        nodeMap.put("kill", createOnlyChildsNode("kill", getName(), KillApplication.class.getName()));
    }
}
