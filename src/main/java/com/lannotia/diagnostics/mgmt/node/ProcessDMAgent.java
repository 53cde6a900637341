/*
 * DMAgent subclass whose power-down hook does nothing and whose background work ignores its
 * records and returns null.
 */
package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;

import com.lannotia.diagnostics.IStateChangeListener;
import com.lannotia.diagnostics.casemgmt.AgentInfo;
import com.lannotia.diagnostics.messages.data.DataRecord;

public class ProcessDMAgent extends DMAgent{

	public ProcessDMAgent(Context context, AgentInfo agentInfo,
			IStateChangeListener stateChangeLstnr) {
		super(context, agentInfo, stateChangeLstnr);
	}

	@Override
	protected void onPowerDown() {
	}

	@Override
	protected Object doInBackground(DataRecord... params) {
		return null;
	}

}
