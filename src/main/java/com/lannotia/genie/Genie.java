package com.lannotia.genie;

import com.lannotia.messages.IMessageListener;
import com.lannotia.tools.IToolHub;
import com.lannotia.tools.ToolService;

/**
 * The Genie tool (module 32777): bound by the script engine's bridge, it hands the guide requests
 * (play, new, edit) that come as bearer messages to the genie MessageListener.
 */
public class Genie extends ToolService {

	public final static int MODULE_ID = 32777;

	public Genie() {
		super(MODULE_ID, GenieClassId.getInstance());
	}

	@Override
	public IMessageListener createMessageListener(IToolHub toolHub) {
		MessageListener msgListener = new MessageListener(this, toolHub);
		msgListener.registerMsgListener();
		return msgListener;
	}

	@Override
	public void sessionSuspended() {
	}

	@Override
	public void sessionResumed() {
	}

	@Override
	public void sessionReleased() {
	}

	@Override
	public void onBearerLinkConnected() {
	}

	@Override
	public void onDisposed() {
	}
}
