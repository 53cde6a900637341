/*
 * Connects the diagnostics tool service to a local peer over a BearerLink and routes bearer
 * messages between them. The constructor runs startConnection on a background thread. The link
 * callbacks then either create the service's message listener on connect or stop the service with
 * its start id on termination, failure or inactivity timeout. Incoming bytes are parsed and
 * dispatched in one of two ways: a response goes to the listener stored when its request was sent,
 * looked up by sequence number, and any other message goes to every listener registered for its
 * class id. Outgoing messages pass straight to the link. A request sent with a listener is
 * buffered first, so its response can find that listener.
 */
package com.lannotia.diagnostics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.preferences.DiagnosticsConfig;
import com.lannotia.core.utils.NetUtils;
import com.lannotia.messages.IMessageListener;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.bearer.BearerMessageProcessor;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerReqMsgBuffer;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.signal.SignalMessage;
import com.lannotia.tools.BearerLink;
import com.lannotia.tools.IToolHub;
import com.lannotia.tools.IToolService;

import java.util.ArrayList;

public class DiagnosticsHook implements BearerLink.BearerLinkCallback, IToolHub{
	/**
	 * Service that owns this hook: it supplies the context, the message processor and the listener
	 * factory, and it is stopped with startId when the link ends.
	 */
	IToolService diagnostics = null;
	BearerLink bearerLink = null;
	String uri = null;
	IMessageListener msgListener = null;
	BearerMessageProcessor bearerMessageProcessor = null;
	int startId;
	/**
	 * Requests awaiting a response, keyed by their sequence number cast to int. Both
	 * sendBearerMessage and processBearerMessage access it only while holding the array's own
	 * lock.
	 */
	private SparseArray<BearerReqMsgBuffer> sentBearerReqBuffer = new SparseArray<BearerReqMsgBuffer>();
	/**
	 * Maps a class id to the listeners for that class, and each inner array is keyed by the
	 * listener's hashCode. A byte class id widens to an int key, so a negative id keeps a negative
	 * key.
	 */
	private SparseArray<SparseArray<IMessageListener>> bearerMsgListenerList = new SparseArray<SparseArray<IMessageListener>>();
	
	DiagnosticsHook(IToolService diagnostics, int startId) {
		this.diagnostics = diagnostics;
		this.startId = startId;
		bearerMessageProcessor = diagnostics.getBearerMessageProcessor();
		// The connection work runs off the constructing thread, so the constructor returns before
		// the link is opened.
		Thread sThread = new Thread(new Runnable() {
			@Override
			public void run() {
				startConnection();
			}
		});
		sThread.start();
	}
	
	/**
	 * Looks for a TCP port owned by the UID of com.lannotia.smartcare. IPv6 sockets are tried
	 * first, and IPv4 only when none are found. The link opens on the first port inside the
	 * sandy_port range. Returns false when the package is missing or no port qualifies.
	 */
	public boolean startConnection() {
		// A new link is created on every call and replaces any earlier one held in bearerLink.
		bearerLink = new BearerLink(Diagnostics.MODULE_ID, this, false);
		
		try {
			Context cxt = diagnostics.getContext();
			uri = DiagnosticsConfig.getInstance(cxt).getValue("smartcare_url");
			PackageInfo packageInfo = cxt.getPackageManager().getPackageInfo("com.lannotia.smartcare",
					PackageManager.GET_META_DATA | PackageManager.GET_GIDS);
			ArrayList<Integer> ports = new ArrayList<Integer>();
			// The lookup fills ports, and a result of zero or less means nothing was found. For
			// example, a result of 0 from tcp6 triggers a tcp scan into the same list.
			int findPortsByUid = NetUtils.findPortsByUid("/proc/net/tcp6", packageInfo.applicationInfo.uid, true, ports);
			if (findPortsByUid <= 0)
				findPortsByUid = NetUtils.findPortsByUid("/proc/net/tcp", packageInfo.applicationInfo.uid, false, ports);
			if (findPortsByUid > 0) {
				// Ports are tried in list order, and only the first one within the
				// sandy_port_min..sandy_port_max resources is used. For example, with a range of
				// 9000..9010, the list [80, 9005, 9007] connects on 9005.
				for (int port : ports) {
					if (port > 0 && port >= cxt.getResources().getInteger(R.integer.sandy_port_min) && 
							port <= cxt.getResources().getInteger(R.integer.sandy_port_max)) {
						bearerLink.initiateBearerLink(uri.replaceFirst("//d+", port + ""));
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			ApLog.printStackTrace(e);
		}
		// No stop request is issued here when no port qualifies; only the false result reports it.
		return false;
	}

	@Override
	public void bearerLinkConnectedCallback() {
		// The service's message listener is created only once the link reports it is connected.
		msgListener = diagnostics.createMessageListener(this);
	}
	
	@Override
	public void bearerLinkConnectionTerminatedCallback() {
		// Each way the link can end (terminated, failed, inactive) stops the owning service with
		// this hook's start id.
		diagnostics.stop(startId);
	}
	
	@Override
	public void bearerLinkConnectionFailedCallback(String errMessage) {
		diagnostics.stop(startId);
	}
	
	@Override
	public void bearerLinkInactivityTimeoutCallback(
			long inactivityPeroidInMilliseconds) {
		diagnostics.stop(startId);
		
	}
	
	@Override
	public void bearerLinkBearerMessageReceived(byte[] message) {
		BearerMessage bearerMessage = null;
		try {
			// A parse failure is logged and the message is dropped.
			bearerMessage = bearerMessageProcessor.parse(message);
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
		if (bearerMessage != null)
			processBearerMessage(bearerMessage);
	}

	public void processBearerMessage(BearerMessage bearerMessage) {
		if (bearerMessage != null) {
			if (bearerMessage.isResponse()) {
				BearerReqMsgBuffer sentReq = null;
				synchronized (sentBearerReqBuffer) {
					BearerResponseMessage bResp = (BearerResponseMessage) bearerMessage;
					// A response is delivered only if its reference sequence number matches a
					// buffered request. The entry is removed, so a second response with the same
					// number is dropped.
					if (sentBearerReqBuffer.indexOfKey((int) bResp.getReferenceSequenceNumber()) >= 0) {
						sentReq = sentBearerReqBuffer.get((int) bResp.getReferenceSequenceNumber());
						sentBearerReqBuffer.remove((int) bResp.getReferenceSequenceNumber());
					} else
						return;
				}
				// The callback is invoked after the lock on the request buffer has been released.
				if (sentReq != null)
					sentReq.callback.onBearerMessageReceived(bearerMessage);
			} else if (bearerMsgListenerList.indexOfKey(new Byte(bearerMessage.getClassID())) >= 0) {
				SparseArray<IMessageListener> listenerList = bearerMsgListenerList.get(new Byte(bearerMessage.getClassID()));
				for (int i = 0; i < listenerList.size(); i++)
					listenerList.get(listenerList.keyAt(i)).onBearerMessageReceived(bearerMessage);
			}
		}
	}

	@Override
	public void sendBoS(SignalMessage signalMessage) {
		// We don't have BoS link. Any request to it shall be dropped
		ApLog.i("No BoS Link in the Diagnostics Hook. Dropping it");
	}
	
	@Override
	public String getCurrentSessionHandle() {
		// Returns the same configuration value that startConnection uses as the link URI.
		return DiagnosticsConfig.getInstance(diagnostics.getContext()).getValue("smartcare_url");
	}
	
	@Override
	public void sendBearerMessage(BearerMessage bearerMessage) {
		bearerLink.sendMessage(bearerMessage);
	}
	
	@Override
	public void sendBearerMessage(BearerRequestMessage bearerMessage, IMessageListener listener) {
		// The request is buffered before it is sent, so a response that arrives right after the
		// send finds its listener.
		BearerReqMsgBuffer req = new BearerReqMsgBuffer();
		req.callback = listener;
		req.ClassID = bearerMessage.getClassID();
		req.SequenceNumber = (int) bearerMessage.getSequenceNumber();
		synchronized (sentBearerReqBuffer) {
			sentBearerReqBuffer.put(req.SequenceNumber, req);
		}
		sendBearerMessage(bearerMessage);
	}
	
	@Override
	public void sendBearerMessage(BearerResponseMessage bearerMessage) {
		bearerLink.sendMessage(bearerMessage);
	}
	
	@Override
	public void sendBearerMessage(BearerPostMessage bearerMessage) {
		bearerLink.sendMessage(bearerMessage);
	}
	
	@Override
	public void registerBearerMessageListener(byte classId,
			IMessageListener msgListener) {
		SparseArray<IMessageListener> listenerList = bearerMsgListenerList.get(classId);
		if (listenerList == null)
			listenerList = new SparseArray<IMessageListener>();
		// Keying by hashCode makes registering the same listener twice keep one entry, but two
		// distinct listeners with equal hash codes replace each other.
		listenerList.put(msgListener.hashCode(), msgListener);
		bearerMsgListenerList.put(classId, listenerList);
	}

	@Override
	public void unregisterBearerMessageListener(byte classId,
			IMessageListener msgListener) {
		SparseArray<IMessageListener> listenerList = bearerMsgListenerList.get(classId);
		if (listenerList != null) {
			// When the last listener for a class is removed, the class entry is removed too, so
			// processBearerMessage no longer matches that class.
			listenerList.remove(msgListener.hashCode());
			if (listenerList.size() == 0)
				bearerMsgListenerList.remove(classId);
		}
	}

}
