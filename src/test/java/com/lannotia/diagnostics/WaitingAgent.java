package com.lannotia.diagnostics;

import android.content.Context;

import com.lannotia.diagnostics.casemgmt.AgentInfo;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.DMAgent;

import java.io.FileOutputStream;

/**
 * A test agent: writes its output, then works until it is aborted.
 */
public class WaitingAgent extends DMAgent {

    public WaitingAgent(Context context, AgentInfo agentInfo, IStateChangeListener listener) {
        super(context, agentInfo, listener);
    }

    @Override
    protected void onPowerDown() {
    }

    @Override
    protected Object doInBackground(DataRecord... params) {
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("measured".getBytes());
            while (!isCancelled()) {
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // aborted
        }
        return null;
    }
}
