/*
 * Captures a node for display: its name, class path, the permissions passed in and a comma-joined
 * list of child names. convertToBinary returns an empty array and parseAsBinary ignores its input,
 * so the data travels only through other serialization, such as the XML record NodeObject builds.
 */
package com.lannotia.diagnostics.mgmt.node;

import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.lannotia.tools.IToolService;

import java.util.Iterator;

/**
 * Class represent data that required for a node by desktop for display on dm tree
 */
public class NodeInfo implements ICompositeData {

	private String children;
	private String classPath;
	private String name;
	private Permissions permissions;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getClassPath() {
		return classPath;
	}
	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}
	public Permissions getPermissions() {
		return permissions;
	}
	public void setPermissions(Permissions permissions) {
		this.permissions = permissions;
	}
	public String getChildren() {
		return children;
	}
	public void setChildren(String children) {
		this.children = children;
	}

	// objects should not create exclusively using default constructor
	private NodeInfo(){

	}

	public NodeInfo(IToolService serviceProxy, Node node, Permissions permissions){
		this.name = node.getName();
		this.classPath = node.getClassPath();
		this.permissions = permissions;

		// getChildren may first let a dynamic node's handler refresh the children, so building
		// this can run handler code. Names follow map iteration order, for example "a,b", and the
		// list is empty when there are no children.
		Iterator<Node> itr = node.getChildren(serviceProxy).iterator();
		children = "";
		while (itr.hasNext()) {
			children += itr.next().getName();
			children += itr.hasNext() ? "," : "";
		}
	}

	@Override
	public short getId() {
		// Every instance reports the same id, 0x100.
		return 0x100;
	}

	@Override
	public byte[] convertToBinary() {
		return new byte[0];
	}

	@Override
	public void parseAsBinary(byte[] buffer, int offset) {
		// do nothing as do not support
	}
}
