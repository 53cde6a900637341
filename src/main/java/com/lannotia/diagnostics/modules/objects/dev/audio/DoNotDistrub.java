package com.lannotia.diagnostics.modules.objects.dev.audio;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.tools.IToolService;

/**
 * The Class DoNotDistrub.
 */
public class DoNotDistrub extends GetDMObject {

	/**
	 * Instantiates a new do not distrub.
	 * 
	 * @param toolService
	 *            the tool service
	 * @param node
	 *            the node node information
	 */
	public DoNotDistrub(IToolService toolService, Node node) {
		super(toolService, node);
	}

	/**
	 * Callers always get null rather than a record, so any consumer of this node must handle a
	 * missing value.
	 */
	@Override
	public DataRecord getData() throws Exception {
		// Not supported: no data is returned.
		return null;
	}
}
