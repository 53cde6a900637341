/*
 * Node for one running process, with two fixed children: an info node backed by ProcessInfo and a
 * kill node backed by KillProcess.
 */
package com.lannotia.diagnostics.modules.objects.proc;

import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.mgmt.node.OnlyChildrensDMObject;
import com.lannotia.tools.IToolService;

import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * An active and running process.
 *
 */


public class Process extends OnlyChildrensDMObject {

	public Process(IToolService svc, Node node) {
		super(svc, node);
	}

	@Override
	protected void fillChildrens(ConcurrentHashMap<String, Node> nodes) {
        // Both children receive this node's name as their second argument. ProcessInfo and
        // KillProcess each treat their own getId() as a PID.
        nodes.put("info", this.createOnlyChildsNode("info",this.getName(),
                ProcessInfo.class.getName()));
        nodes.put("kill", createOnlyChildsNode("kill", getName(), KillProcess.class.getName()));
	}
}
