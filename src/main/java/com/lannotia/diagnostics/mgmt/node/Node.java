/*
 * Builds a tree of named nodes from slash-separated paths, rooted at one shared static node, and
 * resolves paths back to nodes. addOrUpdate walks one level per path segment, creating missing
 * nodes, and records the class path and dynamic flag on the last one; get walks the same way
 * without creating anything. getDMInstance loads the handler class by reflection through its
 * (IToolService, Node) constructor and keeps it on the node only when it reports persistence. A
 * dynamic node lets its handler add to the child map before getChildren returns it.
 */
package com.lannotia.diagnostics.mgmt.node;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.tools.IToolService;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Node class hold information about a Node in DM tree
 */
public class Node {
	/**
	 * The root has an empty name and parent path "/", so getPath gives "/" for the root, "/a" for
	 * its child a and "/a/b" below that.
	 */
	private static final String					ROOT_NODE		= "";
	private static final Node					TREE			= new Node(ROOT_NODE, "/", "");
	/**
	 * Keyed by each child's name; handlers add to this same map in getDynamicChildren.
	 */
	protected ConcurrentHashMap<String, Node>	children		= new ConcurrentHashMap<String, Node>();
	private boolean								isDynamic;
	/**
	 * Set only when a loaded handler reports isPersist, otherwise a new handler is built on each
	 * request.
	 */
	private DMObject							dmObject		= null;
	private String								name;
	private String								path;
	/**
	 * Fully qualified handler class name; when it is not valid, a NodeObject serves the node.
	 */
	private String								classPath;
	private String								id;

	public static Node getRootNode() {
		return TREE;
	}

	protected Node(String name, String path, String id) {
		this.name = name;
		this.path = path;
		this.id = id;
	}

	public String getPath() {
		return path.equalsIgnoreCase("/") ? path + name : path + "/" + name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	@SuppressWarnings("unused")
	private void setName(String name) {
		this.name = name;
	}

	public String getClassPath() {
		return classPath;
	}

	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}

	/**
	 * If loading the handler fails, the error is logged and the children already held are
	 * returned.
	 */
	public Iterable<Node> getChildren(IToolService serviceProxy) {
		// dynamic nodes refresh their children from the DM object first
		if (isDynamic()) {
			try {
				getDMInstance(serviceProxy).getDynamicChildren(serviceProxy.getContext(), children);
			} catch (ClassNotFoundException e) {
				ApLog.printStackTrace(e);
			} catch (IllegalAccessException e) {
				ApLog.printStackTrace(e);
			} catch (InstantiationException e) {
				ApLog.printStackTrace(e);
			} catch (NoSuchMethodException e) {
				ApLog.printStackTrace(e);
			} catch (InvocationTargetException e) {
				ApLog.printStackTrace(e);
			}
		}
		return children.values();
	}

	/**
	 * Example on the root: get("/a/b") strips the leading slash, splits at index 1 into "a" and
	 * "/b", then child a resolves "/b" to its child b. Returns null when no segment matches,
	 * including for "/" alone.
	 */
	public Node get(String nodePath) {
		if (!StringUtils.isValid(nodePath)) {
			throw new IllegalArgumentException("nodePath");
		}
		
		Node res = null;
		nodePath = nodePath.trim();
		
		if(nodePath.startsWith("/")){
			nodePath = nodePath.substring(1);
		}
		
		if (StringUtils.isValid(nodePath)) {
			int index = nodePath.indexOf('/');
			// Only a slash after the first character splits the path; the rest keeps its leading
			// slash, which the recursive call strips.
			if (index > 0) {
				String node = nodePath.substring(0, index);
				String path = nodePath.substring(index);
				if (children.containsKey(node)) {
					res = children.get(node).get(path);
				} else if (isDynamic) {
				}
			} else {
				if (children.containsKey(nodePath)) {
					res = children.get(nodePath);
				} else if (nodePath.equals(name)) {
					res = this;
				}
			}
		}
		return res;
	}

	public Node getChild(String name) {
		return children.containsKey(name) ? children.get(name) : null;
	}

	/**
	 * Returns true once a node is set and false only when the path is blank after trimming and
	 * stripping. Example: addOrUpdate("/a/b", "x.Y", true) on the root creates a with no class
	 * path and b with x.Y marked dynamic.
	 */
	public boolean addOrUpdate(String nodePath, String classPath, boolean isDynamic) {
		boolean res = false;
		if (!StringUtils.isValid(nodePath)) {
			throw new IllegalArgumentException("nodePath");
		}

		nodePath = nodePath.trim();

		if (nodePath.startsWith("/")) {
			nodePath = nodePath.substring(1);
		}

		if (StringUtils.isValid(nodePath)) {
			int index = nodePath.indexOf('/');
			if (index > 0) {
				String node = nodePath.substring(0, index);
				String path = nodePath.substring(index);
				if (children.containsKey(node)) {
					res = children.get(node).addOrUpdate(path, classPath, isDynamic);
				} else {
					// Intermediate nodes take their id from the segment name and have no class
					// path until registered themselves.
					Node n = new Node(node, getPath(), node);
					children.put(node, n);
					res = n.addOrUpdate(path, classPath, isDynamic);
				}
			} else {
				if (!nodePath.equals(name)) {
					// An existing child keeps its id and children; only its class path and dynamic
					// flag are replaced.
					if (children.containsKey(nodePath)) {
						children.get(nodePath).classPath = classPath;
						children.get(nodePath).isDynamic = isDynamic;
					} else {
						Node n = new Node(nodePath, getPath(), nodePath);
						children.put(nodePath, n);
						n.classPath = classPath;
						n.isDynamic = isDynamic;
					}
					res = true;
				} else {
					this.classPath = classPath;
					this.isDynamic = isDynamic;
					res = true;
				}
			}
		}
		return res;
	}

	@Override
	public String toString() {
		String val = "";
		Iterator<String> itr = children.keySet().iterator();
		while (itr.hasNext()) {
			val += itr.next();
			val += itr.hasNext() ? "," : "";
		}
		return String.format("Name: %s,  children: %s", name, val);
	}

	/**
	 * The class must extend DMObject, or ClassNotFoundException is thrown; reflection failures
	 * propagate to the caller.
	 */
	public DMObject getDMInstance(IToolService serviceProxy) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {

		// only persistent objects are cached on the node
		DMObject mmObject = null;
		if (this.dmObject != null) {
			mmObject = this.dmObject;
		} else {
			if (StringUtils.isValid(classPath)) {
				if (DMObject.class.isAssignableFrom(Class
					.forName(classPath))) {
					mmObject = (DMObject) Class.forName(classPath).getDeclaredConstructor(IToolService.class, Node.class).newInstance(serviceProxy, this);
					if (mmObject.isPersist()) {
						this.dmObject = mmObject;
					}
				} else {
					throw new ClassNotFoundException("class:" + classPath);
				}
			} else {
				mmObject = new NodeObject(serviceProxy, this);
			}
		}
		return mmObject;
	}

	public byte getPermission(IToolService serviceProxy) {
		try {
			DMObject obj = getDMInstance(serviceProxy);
			if (obj != null) {
				// Returns the enum ordinal, for example ReadWrite as 6; any failure falls back to
				// Read, 4.
				return (byte) obj.getPermissions().ordinal();
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
		return (byte) Permissions.Read.ordinal();
	}

	public boolean isDynamic() {
		return isDynamic;
	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}

	public static Node create(String name, String path, String id) {
		return new Node(name, path, id);
	}

	public void updateChildren(IToolService serviceProxy) {
		try {
			// Unlike getChildren, this runs whether or not the node is marked dynamic.
			if (dmObject == null) {
				getDMInstance(serviceProxy).getDynamicChildren(serviceProxy.getContext(), children);
			} else {
				dmObject.getDynamicChildren(serviceProxy.getContext(), children);
			}
		} catch (ClassNotFoundException e) {
			ApLog.printStackTrace(e);
		} catch (IllegalAccessException e) {
			ApLog.printStackTrace(e);
		} catch (InstantiationException e) {
			ApLog.printStackTrace(e);
		} catch (NoSuchMethodException e) {
			ApLog.printStackTrace(e);
		} catch (InvocationTargetException e) {
			ApLog.printStackTrace(e);
		}
	}
}
