/*
 * Extends the get/set base so that refreshing a node's children copies in the nodes a subclass
 * builds. Get, set, exec and the other base behaviour all come from GetSetDMObject unchanged.
 */
package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;

import com.lannotia.tools.IToolService;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object providers all four functionality get, set, exec and children tree as
 * well
 */
public abstract class GetSetChildDMO extends GetSetDMObject {
	public GetSetChildDMO(IToolService serviceProxy, Node parentNode) {
		super(serviceProxy, parentNode);
	}

	/**
	 * Returns the child nodes keyed by name. A null return would throw at the keySet call in
	 * getDynamicChildren.
	 */
	protected abstract ConcurrentHashMap<String, Node> getChilds(Context context);

	@Override
	public void getDynamicChildren(Context context,
			ConcurrentHashMap<String, Node> children) {
		// Entries are only added or replaced, never removed, so a child absent from the new map
		// stays in the tree.
		ConcurrentHashMap<String, Node> map = getChilds(context);
		Iterator<String> itr = map.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			children.put(key, map.get(key));
		}
	}
}
