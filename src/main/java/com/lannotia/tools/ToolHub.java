package com.lannotia.tools;

import android.os.Messenger;
import android.util.Log;
import android.util.SparseArray;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.stack.session.SessionState;
import com.lannotia.core.threads.TaskPoolExecutor;
import com.lannotia.core.threads.TimerTask;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.IMessageListener;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.bearer.BearerMessageProcessor;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerReqMsgBuffer;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;
import com.lannotia.messages.signal.SignalCode;
import com.lannotia.messages.signal.SignalMessage;
import com.lannotia.messages.signal.SignalParameter;

import java.util.HashMap;

/**
 * 
 * ToolHub handles the Setup , Open, Suspend, Cleanup and Idle states of a Tool Service.
 * 
 * 
 */
public class ToolHub implements IToolHub, TransitionCallback , BearerLink.BearerLinkCallback {
		// session handler
	private  BearerLink bearerLink;
	
	// session states
	private SessionState sessionState = SessionState.IDLE;
	private SignalMessage toolSvcReqMessage = null;
	
	
	private String currentSessionHandleInUse = null;
		
	private int attemptCount = 0;
	private boolean callTrasnistionResume = false;
	
	// Bearer Message related members
	BearerMessageProcessor bearerMessageProcessor=null;

	
	
	private SparseArray<BearerReqMsgBuffer> sentBearerReqBuffer = new SparseArray<BearerReqMsgBuffer>(); 

	private SparseArray<SparseArray<IMessageListener>> bearerMsgListenerList = new SparseArray<SparseArray<IMessageListener>>();
	
	private int cleanupId = -1; 
	private int exitId = -1; 
	
	// Cleanup Callback
	private Runnable cleanupCallback = new Runnable() {
		@Override
		public void run() {
			transitionCleanup();
		}
	};
	
	// Exit Callback
		private Runnable exitCallback = new Runnable() {
			@Override
			public void run() {
				transitionIdle();
			}
	};

	

	private IToolService toolService = null;
	private ToolMessageHandler handler = null;
	private Messenger messenger = null;
	private IToolHubCallback callback = null;
	protected int moduleId;
	private IMessageListener msgListener=null;
	

	protected ToolHub(IToolService toolService, Messenger replyTo, IToolHubCallback callback) {
		this.toolService = toolService;				
		moduleId = this.toolService.getModuleId();
		bearerMessageProcessor = toolService.getBearerMessageProcessor();
		handler = new ToolMessageHandler(toolService.getContext(), moduleId, this, replyTo);		
		this.callback = callback;
	}

	protected void setReplyTo(Messenger replyTo) {
		this.handler.setReplyTo(replyTo);
	}
	
	protected Messenger getMessenger() {
		if(handler.getHandler() != null) {
			Log.d("ToolHub","Creating messenger");
		}
		
		// A new Messenger is built on every call around the looper thread's handler.
		messenger = new Messenger(handler.getHandler());
		return messenger;
	}		
	
	
	protected void setMessageListener(IMessageListener messageListener) {
		this.msgListener = messageListener;
	}		

	/**
	 * 
	 * Routine to process Bound for Bearer Messages
	 * @param bearerMessage Bearer message of base class BearerMessage.
	 */
	public void processBearerMessage(BearerMessage bearerMessage) {
			
		// process received message
		if(bearerMessage == null)
			return;
		
		// matching of received message
		
		if(bearerMessage.isResponse())
		{
			//check if sent buffer contains the reference item
			
			BearerReqMsgBuffer sentReq =null;
			// The entry is looked up and removed under one lock, so a response with a given
			// reference number fires its callback at most once. The callback itself runs outside
			// the lock.
			synchronized(sentBearerReqBuffer){
				BearerResponseMessage bResp = (BearerResponseMessage)bearerMessage;
				// Responses with no pending request, whether unknown, duplicate or late, are
				// dropped silently.
				if(sentBearerReqBuffer.indexOfKey((int) bResp.getReferenceSequenceNumber()) < 0){
					return;
				}			
				// get the original sent request
				 sentReq = sentBearerReqBuffer.get((int) bResp.getReferenceSequenceNumber());	
				// remove the original sent request from buffer
				sentBearerReqBuffer.remove((int) bResp.getReferenceSequenceNumber());
			}

			// return the matched message to the result callback
			if(sentReq != null)
				sentReq.callback.onBearerMessageReceived(bearerMessage);			
		}
		else
		{
			// this is for queued receive. i.e some other component which queued to receive message of this MessageID
			// first check with existing receive queue
			if(bearerMsgListenerList.indexOfKey(new Byte(bearerMessage.getClassID())) >= 0)
			{
				// Listener and class keys are the signed byte class ID widened to int, matching
				// how registerBearerMessageListener stores them.
				SparseArray<IMessageListener> listenerList = bearerMsgListenerList.get(new Byte(bearerMessage.getClassID()));
				for(int i=0; i<listenerList.size(); i++)
				{
					IMessageListener listener = listenerList.get(listenerList.keyAt(i));
					listener.onBearerMessageReceived(bearerMessage);
				}				
			}
		}			
	}

	/**
	 * Routine to register for Bearer message of a particular MessageID
	 * 
	 * @param classID ID to identify Class of message
	 * @param msgListener IMessageListener instance, to which the response will be sent back
	 */
	@Override
	public void registerBearerMessageListener(byte classID,IMessageListener msgListener) {
		
		SparseArray<IMessageListener> listenerList = bearerMsgListenerList.get(classID);
		if(listenerList == null)
			listenerList = new SparseArray<IMessageListener>();
		
		// Listeners are keyed by hashCode, so registering the same listener again for a class
		// replaces its entry rather than adding a second one.
		listenerList.put(msgListener.hashCode(), msgListener);		
		bearerMsgListenerList.put(classID, listenerList);
	}

	
	/**
	 * Routine to unregister for Bearer message of a particular MessageID and callback reference
	 * 
	 * @param classID ID to identify Class of message
	 * @param msgListener IMessageListener instance, to which the response will be sent back
	 */
	@Override
	public void unregisterBearerMessageListener(byte classID, IMessageListener msgListener) {
		SparseArray<IMessageListener> listenerList = bearerMsgListenerList.get(classID);
		if(listenerList != null)
		{
			// Unregistering removes by hashCode. An emptied class entry is dropped, so lookups for
			// that class miss entirely.
			listenerList.remove(msgListener.hashCode());
			if(listenerList.size()== 0)
				bearerMsgListenerList.remove(classID);
		}
	}
	
		/**
		 * Handler for sending messages of any BearerMessage. 
		 * @param bearerMessage BearerMessage
		 */
		@Override
		public void sendBearerMessage(BearerMessage bearerMessage) 
		{		
		// direct send message		
			sendMessage(bearerMessage);
		}		
	
	
	/**
	 * Routine to Send Request Bearer Messages and get response in the registered callback
	 * @param bearerMessage Request Message, with base class BearerRequestMessage
	 * @param messageListener Callback of type IMessageListener to receive the matching response message
	 */
	@Override
	public void sendBearerMessage(BearerRequestMessage bearerMessage, IMessageListener messageListener) {
			// insert message into buffer
			BearerReqMsgBuffer req = new BearerReqMsgBuffer();
			req.callback = messageListener;
			req.ClassID = bearerMessage.getClassID();
			// The request must be buffered before it is sent. Otherwise a fast response could
			// arrive before its entry exists and be discarded.
			req.SequenceNumber = (int)bearerMessage.getSequenceNumber();			
			synchronized(sentBearerReqBuffer){
					sentBearerReqBuffer.put(req.SequenceNumber, req);	
			}		
						
			sendMessage(bearerMessage);
	}


	/**
	 * Routine to send Bearer Response Messages
	 * @param bearerMessage ServerResponse Bearer message
	 */
	@Override
	public void sendBearerMessage(BearerResponseMessage bearerMessage) {
		sendMessage(bearerMessage);
	}

	/**
	 * Routine to send Post Bearer Messages
	 * @param bearerMessage BearerPostMessage
	 */
	@Override
	public void sendBearerMessage(BearerPostMessage bearerMessage) {
		sendMessage(bearerMessage);		
	}
	
	
	/**
	 * Common Routine to send messages over BearerLink
	 * @param bearerMessage BearerMessage
	 */
	
	public void sendMessage(BearerMessage bearerMessage)
	{
		
		// Messages go over the bearer link only while the session is OPEN. In any other state they
		// are wrapped into a tool message and sent through replyTo.
		if(bearerLink != null && sessionState == SessionState.OPEN){
			bearerLink.sendMessage(bearerMessage);
		}else{	// send through the tool message handler
			handler.sendBearerMessage(bearerMessage);			
		}	
	}

	@Override
	public void transitionSetup() {

		try {			
			// Repeated setup calls are ignored while already in SETUP. setToolSvcRequest must have
			// run first, because a null request throws here and leaves the state at SETUP.
			if (sessionState != SessionState.SETUP) {
				sessionState = SessionState.SETUP;
				if (toolSvcReqMessage.parameterCount != 0) {

					Object oUri = toolSvcReqMessage.getParameter("URI");
					if(oUri != null)
					{
						SignalParameter<STRING_ASCII> url = (SignalParameter<STRING_ASCII>) oUri;
						currentSessionHandleInUse = url.value.getData();
						// This first connection attempt counts toward the retry limit in
						// bearerLinkConnectionFailedCallback.
						attemptCount++;
						// initiate connection
						bearerLink = new BearerLink(moduleId,this, true);
						bearerLink.initiateBearerLink(url.value.getData());
					}else{
						// With no URI parameter no bearer link is created, so later sends stay on
						// the tool message path.
						transitionOpen();	
					}
				}else{
					transitionOpen();
				}
			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
	}

	@Override
	public void transitionOpen() {
		try {
			if (sessionState != SessionState.OPEN) {
				// send response for setup message
				if (toolSvcReqMessage != null) {
					SignalMessage response = SignalMessage
							.CreateResponseFrom(toolSvcReqMessage, moduleId);
					// The ACK goes out before the state becomes OPEN. Sends made during the 500 ms
					// pause therefore still use the tool message handler.
					response.source = moduleId;
					response.signalCode = SignalCode.ACK;
					// wait before sending the response
					Thread.sleep(500);					
					handler.sendSignalMessage(response);
				}

				sessionState = SessionState.OPEN;
				

				// stop if already exists
				if (cleanupId != -1)
					TaskPoolExecutor.getInstance("").stopAsync(
							cleanupId);
				
				if(bearerLink != null)
					bearerLink.enableDeadLinkDetection();
												

			}

		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}

	}

	@Override
	public void transitionSuspend() {
		try {
			
			// The flag is set even if already suspended, so the next successful connect also calls
			// transitionResumed.
			callTrasnistionResume = true;
			if (sessionState != SessionState.SUSPEND) {
				sessionState = SessionState.SUSPEND;
				if (bearerLink != null)
					bearerLink.terminateBearerLink();
				
				toolService.sessionSuspended();							

				// 180000 ms = 3 × 60 × 1000. If no reconnect cancels the timer, cleanupCallback
				// runs transitionCleanup.
				long cleanUpTimeOut = 180000; // 3 min to clean up

				TimerTask cleanUpTask = new TimerTask(cleanUpTimeOut,
						cleanupCallback);

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("prop_feature_task_object", cleanUpTask);

				// The id is kept so transitionOpen, transitionResumed and transitionIdle can stop
				// this timer.
				cleanupId = TaskPoolExecutor.getInstance("").startAsync(params);

			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
	}

	@Override
	public void transitionResumed() {

		if (cleanupId != -1)
			TaskPoolExecutor.getInstance("").stopAsync(cleanupId);
		toolService.sessionResumed();
	}

	@Override
	public void transitionCleanup() {
		try {
			
			// Cleanup runs once per entry into CLEANUP. Because of the 5 s sleep below, the
			// calling thread is blocked that long, and when called from the message handler, later
			// tool messages wait too.
			if (sessionState != SessionState.CLEANUP) {
				sessionState = SessionState.CLEANUP;

				
				TimerTask cleanupErrorExitTask = new TimerTask(20000, exitCallback);
			
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("prop_feature_task_object", cleanupErrorExitTask);
				
				exitId = TaskPoolExecutor.getInstance("").startAsync(params);
				
				// sleep thread to perform some cleanup operations
				// following step needed to send an response back
				// for disconnect from the client

				Thread.sleep(5000);
				
				// close bearer link
				if (bearerLink != null)
					bearerLink.terminateBearerLink();
				
				// just goto to idle state
				transitionIdle();
			}

		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
	}

	@Override
	public void transitionIdle() {
		try {
			
			if (sessionState != SessionState.IDLE) {
				// Both timers are stopped here so neither can fire later into a session that is
				// already IDLE. sessionReleased is reported once per move into IDLE.
				sessionState = SessionState.IDLE;
								
				// Stop Cleanup timer if still active
				if (cleanupId != -1)
					TaskPoolExecutor.getInstance("").stopAsync(
							cleanupId);
				
				// stop exit timer if still active
				if (exitId != -1)
					TaskPoolExecutor.getInstance("").stopAsync(
							exitId);

				toolService.sessionReleased();

			}
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
	}

	
/**
 * Bearer-over-signal payloads from the tool message handler take the same parse-and-dispatch path
 * as data read from the bearer link.
 */
@Override
    public void onBoSMessageReceived(final byte[] data) {
                bearerLinkBearerMessageReceived(data);
    }
    
	@Override
	public void bearerLinkBearerMessageReceived(byte[] data) {
		// process messages received from other side of bearer
		
		BearerMessage bearerMessage = null;		
		try			
		{					
			
			// A payload that fails to parse is logged and dropped, never dispatched.
			bearerMessage = bearerMessageProcessor.parse(data);		
			
		}catch(Exception ex){
			ApLog.printStackTrace(ex);
		}
		
		if(bearerMessage != null)
			processBearerMessage(bearerMessage);
		
	}
	
	
	@Override
	public void bearerLinkConnectedCallback() {		
		
		// The order matters: reset the retry count, go OPEN, which also cancels the cleanup timer,
		// then resume if a suspend preceded, and only then notify the callback.
		attemptCount = 0;
		transitionOpen();
		
		if(callTrasnistionResume)
		{
			callTrasnistionResume = false;
			transitionResumed();
		}
		
		if(callback != null)
			callback.onBearerLinkConnected();
	}

	@Override
	public void bearerLinkConnectionFailedCallback(String errMessage) {
		// Starting from 0, setup makes the count 1, so retries happen at counts 1, 2 and 3. That
		// is four attempts in all before the NAK. attemptCount is reset only on a successful
		// connect.
		if(attemptCount<=3){ //try three times
			attemptCount++;
			bearerLink.initiateBearerLink(currentSessionHandleInUse);
		}else{
			// With no stored request, nothing is sent and no cleanup is started after the final
			// failure.
			if(toolSvcReqMessage != null){
	    		SignalMessage nakMsg = SignalMessage.CreateResponseFrom(toolSvcReqMessage, moduleId);	    		
	    		
	    		nakMsg.signalCode = SignalCode.NAK;
	    		
	    		SignalParameter<STRING_ASCII> err = new SignalParameter<STRING_ASCII>(ApDataTypeEnum.STRING_ASCII);
	    		err.name = "BERLINKCONNFAIL";
	    		err.value.setData(errMessage);
	    		nakMsg.addParameter(err);
	    		
	    		// send to user
	    		handler.sendSignalMessage(nakMsg);
	    		
	    		transitionCleanup();
	    	}			
		}		
	}

	@Override
	public void bearerLinkConnectionTerminatedCallback() {		
		// A termination only matters from OPEN. The session is suspended first, then an ALERT with
		// LINKSTATE 7 goes to destination 0.
		if(sessionState == SessionState.OPEN){
			transitionSuspend();			
			
			SignalMessage alertMsg = new SignalMessage(moduleId);
			alertMsg.signalCode = SignalCode.ALERT;					
			alertMsg.destination = 0;
			alertMsg.source = moduleId;			
			
			SignalParameter<UINT_16> alertType = new SignalParameter<UINT_16>(ApDataTypeEnum.UINT_16);
    		alertType.name = "LINKSTATE";
    		alertType.value.setData(new UnsignedShort((short) 7));
    		
    		alertMsg.addParameter(alertType);
    		
    		handler.sendSignalMessage(alertMsg);
						
		}
		
		
	}

	@Override
	public void bearerLinkInactivityTimeoutCallback(long inactivityPeriodInMilliseconds) {
		// 1000 × 30 = 30000 ms. Shorter inactivity periods are ignored.
		long inActivityDelay = 1000 * 30;		
		if(inactivityPeriodInMilliseconds < inActivityDelay)
			return;							// do nothing
		
		if(sessionState == SessionState.OPEN){
			transitionSuspend();			
			
			SignalMessage alertMsg = new SignalMessage(moduleId);
			alertMsg.signalCode = SignalCode.ALERT;					
			alertMsg.destination = 0;
			alertMsg.source = moduleId;			
			
			SignalParameter<UINT_16> alertType = new SignalParameter<UINT_16>(ApDataTypeEnum.UINT_16);
			alertType.name = "LINKSTATE";
			alertType.value.setData(new UnsignedShort((short) 7));
    		
    		alertMsg.addParameter(alertType);
    		
    		handler.sendSignalMessage(alertMsg);
						
		}
		
	}
	
	@Override
	public void sendBoS(SignalMessage signalMessage) {
		handler.sendSignalMessage(signalMessage);
	}

	
	@Override
	public void setToolSvcRequest(SignalMessage toolSvcRequest) {
		this.toolSvcReqMessage = toolSvcRequest;	
	}  
	
	public void dispose() {		
		// setMessageListener must have been called first, because msgListener starts as null.
		msgListener.dispose();
	}

	@Override
	public SessionState getSessionState() {		
		return sessionState;
	}

	@Override
	public String getCurrentSessionHandle() {
		return currentSessionHandleInUse;
	}   
	
}
