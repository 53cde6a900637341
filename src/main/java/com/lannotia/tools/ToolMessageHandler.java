/*
 * Receives tool messages on its own looper thread, unpacking signal messages from the message
 * Bundle and dispatching them by signal code, while raw bearer bytes go straight to the transition
 * callback. A service request is checked against the session state, the certificate for its PKOID
 * and PKOI is loaded, and a key exchange is started. The key exchange reports back through
 * onKEPCompleted, which moves the session to setup or retries, and after the last failure sends a
 * NAK and cleans up. Disconnect, alert and reconnect signals drive the matching transitions.
 * Unrecognised codes are offered to the key exchange before an ERROR reply, and every reply leaves
 * through the replyTo messenger, which setReplyTo can replace at any time.
 */
package com.lannotia.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lannotia.core.LooperThread;
import com.lannotia.core.cert.ApCertHelper;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.stack.session.SessionState;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.ToolMessages;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.datatype.ARRAY_BYTE;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;
import com.lannotia.messages.signal.SignalCode;
import com.lannotia.messages.signal.SignalMessage;
import com.lannotia.messages.signal.SignalParameter;
import com.lannotia.tools.dske.DeviceStubKeyExchange;
import com.lannotia.tools.dske.OnKEPCompleted;

import java.security.cert.X509Certificate;

public class ToolMessageHandler implements OnKEPCompleted, LooperThread.IHandlerMessageCallback{
	
	
	private Context context = null;
	TransitionCallback transitionCallback = null;
	Messenger replyTo = null;
	LooperThread looperThread = null;
	Handler handler = null;
	private DeviceStubKeyExchange dske = null;
	/**
	 * Shared by all requests handled by this object, and read or changed only in onKEPCompleted.
	 */
	private int mKEP_retry_count = 0;
	
	private int moduleId;
	
	public ToolMessageHandler(Context context, int moduleId, TransitionCallback transitionCallback , Messenger replyTo){
		this.replyTo = replyTo;
		this.context = context;
		this.moduleId = moduleId;
    	this.transitionCallback = transitionCallback;
    	dske = new DeviceStubKeyExchange(moduleId, this); 
    	// The thread is started here, and handleMessage runs only for messages posted to the
    	// handler that getHandler returns.
    	looperThread = new LooperThread(this);
    	looperThread.start();
	}
	
	protected void setReplyTo(Messenger replyTo) {
		this.replyTo = replyTo;
	}
	
	
	@Override
	public void handleMessage(Message message) {
		
		ApLog.d("Tool Message Received " , ToolMessages.getName(message.what));
		
		Bundle bundle = message.getData();
		
		
		// Code 2 carries a parcelable SignalMessage and code 3 carries raw bearer bytes. Other
		// codes, and messages whose bundle lacks the expected key, are dropped without a reply.
		switch (message.what) {
			case 2:
			{
				
				if (bundle != null && bundle.containsKey("tool.msg.arg.signal_message")) {
					SignalMessage signalMessage = bundle.getParcelable("tool.msg.arg.signal_message");
					processSignalMessage(signalMessage);
				}
				break;
			}
			
			case 3:
			{
				if (bundle != null && bundle.containsKey("tool.msg.arg.bearer_message")) {
					byte[] data =  bundle.getByteArray("tool.msg.arg.bearer_message");
					// These bytes pass on with no session-state check, unlike the BoS signal path,
					// which needs OPEN.
					transitionCallback.onBoSMessageReceived(data);															
				}
				break;
			}
			default:
				break;
		}		
	}


	@Override
	public void onKEPCompleted(boolean status, SignalMessage toolSvcReqMessage, Messenger replyTo)
	{
		// On success, transitionSetup runs on the thread that delivered this callback.
		if(status){
			mKEP_retry_count = 0;
			transitionCallback.transitionSetup();				
		}
		else{
			// The retry counter resets on success and after the final failure. Failures at counts 0, 1 and 2 retry,
			// giving four KEP attempts before the NAK and cleanup.
			if(mKEP_retry_count < 3){
				mKEP_retry_count++;
				dske.initiateKEP(toolSvcReqMessage, replyTo); // try again, up to 3 times
				
			}else{
				mKEP_retry_count = 0;
				// The NAK goes out before cleanup starts, so the client hears of the failure
				// first.
				sendNAKMessage(toolSvcReqMessage,"KEP Failed");
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					ApLog.printStackTrace(ex);
				}
				transitionCallback.transitionCleanup();
			}			
		}
		
		
	}
	
	public void updateClientSecurityPolicy(String sessionHandle){
	}
	
	
	
	/**
	 * Builds the NAK as a response to the given message and attaches the text as a DESCRIPTION
	 * string parameter.
	 */
	private void sendNAKMessage(SignalMessage signalMessage, String description){
		
		SignalMessage resp = SignalMessage.CreateResponseFrom(signalMessage, moduleId);	    		
    	resp.signalCode = SignalCode.NAK;
    	    	
    	SignalParameter<STRING_ASCII> desc = new SignalParameter<STRING_ASCII>(ApDataTypeEnum.STRING_ASCII);
    	desc.name = "DESCRIPTION";
    	desc.value.setData(description);    	
    	resp.addParameter(desc);
    	
	    // send to user    	
    	sendSignalMessage(resp);
    	
	}
	
	private void processSignalMessage(SignalMessage signalMessage){
		
		// check if destination is not correct
    	
    	
    	if(signalMessage.destination !=  moduleId){    		
    		SignalMessage errMsg = SignalMessage.CreateResponseFrom(signalMessage, moduleId);	    		
    		errMsg.signalCode = SignalCode.ERROR;
        	
        	SignalParameter<STRING_ASCII> desc = new SignalParameter<STRING_ASCII>(ApDataTypeEnum.STRING_ASCII);
        	desc.name = "DESTINATIONINVALID";
        	desc.value.setData("Invalid Destination");
        	
        	SignalParameter<UINT_16> myID = new SignalParameter<UINT_16>(ApDataTypeEnum.UINT_16);
        	myID.name = "MODULEID";
        	myID.value.setData(new UnsignedShort(moduleId));
        	
        	errMsg.addParameter(desc);
        	errMsg.addParameter(myID);
        	
        	// send to user        	
        	sendSignalMessage(errMsg);
        	
    		return;
    	}
    	
    
    	switch(signalMessage.signalCode){
    	
	    	case TOOL_SVC_REQ:
	    	{
	    		//handle tool service request
	    		if(!((transitionCallback.getSessionState()==SessionState.IDLE)||(transitionCallback.getSessionState()==SessionState.SUSPEND))){
	    			sendNAKMessage(signalMessage,"Cannot Process Request in State " + transitionCallback.getSessionState());
	    			return;
	    		}
	    		
	    		// The request is stored before the key exchange, because transitionSetup later
	    		// reads its URI parameter to open the bearer link.
	    		transitionCallback.setToolSvcRequest(signalMessage);
	    		try{
	    			
	    			// get PKOID,PKOI and URI from signalMessage;
	    			SignalParameter<UINT_32> pkoidParam = (SignalParameter<UINT_32>)signalMessage.getParameter("PKOID");
	    			SignalParameter<UINT_32> pkoiParam = (SignalParameter<UINT_32>)signalMessage.getParameter("PKOI");
	    					    			
	    			// The unsigned 32-bit values are narrowed to int, so a value of 4294967295
	    			// arrives as -1.
	    			int pkoid = (int) pkoidParam.getValue().getData().longValue();
	    			int pkoi = (int) pkoiParam.getValue().getData().longValue();
	    			    			
	        		X509Certificate certificate = ApCertHelper.getInstance(context).getCertificate(pkoid, pkoi);	        		
	        		dske.updateSessionArgs(pkoid, pkoi,certificate.getPublicKey());
	    			
	    			// uri will be used to derive specific client policy    			
	    			SignalParameter<STRING_ASCII> handle = (SignalParameter<STRING_ASCII>)signalMessage.getParameter("URI");
	    			updateClientSecurityPolicy(handle.getValue().getData());
	    			
	        		dske.initiateKEP(signalMessage, replyTo); 	
	        		    		
	    		}catch(Exception ex){
	    			ApLog.printStackTrace(ex);
	    			sendNAKMessage(signalMessage,"Error in KEP Crypto");
	    		}	    		 
	    		
	    		break;
	    	}
	    	// A user rejection cleans up in any state and sends no acknowledgement.
	    	case TOOL_SVC_DISCONNECT_USER_REJECTION:
			{				
				try {
					transitionCallback.transitionCleanup();
				} catch (Exception ex) {
					ApLog.printStackTrace(ex);
				}
				
				break;
			}
    		case TOOL_SVC_DISCONNECT:
    		{
    			//handle tool service disconnect    			    			
    			if(!((transitionCallback.getSessionState() == SessionState.OPEN) ||(transitionCallback.getSessionState() == SessionState.SETUP))){    				
    				if(transitionCallback.getSessionState() == SessionState.IDLE)
    					sendNAKMessage(signalMessage,"Cannot Process Request in State " + transitionCallback.getSessionState());
    				return;
    			}	
    				
    			// send ack
    			SignalMessage resp = SignalMessage.CreateResponseFrom(signalMessage, moduleId);	    		
    	    	resp.signalCode = SignalCode.ACK;
    	    	// The ACK must go out first, because transitionCleanup blocks this thread for
    	    	// several seconds before it closes the link.
    	    	sendSignalMessage(resp);  // send an ack to client that we are about to disconnecting
    	    	transitionCallback.transitionCleanup();
    	    	
    			break;
    		}   		    		
    		case BoS:
    		{
    			//handle Bearer Over signal message    
    			if(transitionCallback.getSessionState() == SessionState.OPEN){
    				try{
	    				SignalParameter<ARRAY_BYTE> data = (SignalParameter<ARRAY_BYTE>)signalMessage.getParameter("BOS");
			            transitionCallback.onBoSMessageReceived(data.getValue().getData());			            
	    			}catch(Exception ex){
	    				ApLog.printStackTrace(ex);
	    			}
    			}
    			break;
    		}   			    		
    		case ERROR:
    			break;
    		case ALERT:
    		{
    			//handle alert message
    			if(!((transitionCallback.getSessionState()==SessionState.SETUP)||(transitionCallback.getSessionState()==SessionState.OPEN))){
    				return;
    			}
    			
    			if(signalMessage.containsParameter("LINKSTATE")){
    				short linkState = 0;
    				try{    					
    					SignalParameter<UINT_16> lState = (SignalParameter<UINT_16>)signalMessage.getParameter("LINKSTATE");    	            
        	            linkState = lState.getValue().getData().shortValue();
    				}catch(Exception ex){
    					ApLog.printStackTrace(ex);    					
    				}
        			// Only the value 5 suspends the session. Any other value, or a failed parse
        			// that leaves linkState at 0, changes nothing.
        			if(linkState == 5){
        				// suspend the link
        				transitionCallback.transitionSuspend();
        			}
    			}    			
    			break;
    		}
    		case RECONNECT:
    		{
    			// process the reconnect request;
    			if((transitionCallback.getSessionState() ==  SessionState.IDLE) || (transitionCallback.getSessionState() ==  SessionState.SUSPEND)){
    				transitionCallback.setToolSvcRequest(signalMessage);
    				dske.initiateKEP(signalMessage, replyTo);
    			}
    			break;
    		}
    		default:
    		{
    			// check if for other negotiation
    			boolean signalMsgProcessed = false;
    			// Any other code is first offered to the key exchange as a negotiation message.
    			// Only when it is not consumed does the sender get an ERROR carrying the code as a
    			// SIGNALUNSUPPORTED byte.
    			if(dske != null)
    				signalMsgProcessed = dske.processNegotiationMessage(signalMessage, replyTo);
    				
    				if(!signalMsgProcessed)    			
    					{
    					    // send error message back to user
    	        			SignalMessage errMsg = SignalMessage.CreateResponseFrom(signalMessage, moduleId);	    		
    	            		errMsg.signalCode = SignalCode.ERROR;
    	                	
    	                	SignalParameter<UINT_8> err = new SignalParameter<UINT_8>(ApDataTypeEnum.UINT_8);
    	                	err.name = "SIGNALUNSUPPORTED";
    	                	err.value.setData(SignalCode.toByte(signalMessage.signalCode));    	                	
    	                	errMsg.addParameter(err);
    	                	
    	                	// send to user
    	                	try {
    							// This goes to replyTo directly rather than through
    							// sendSignalMessage, so the reply is not logged.
    							replyTo.send(ToolMessages.createToolMessage(errMsg));
    						} catch (RemoteException ex) {
    							ApLog.printStackTrace(ex);
    						}
    					}    				    				
    			
    			break;
    		}
    	}
	}	
	
	/**
	 * Needs replyTo to be set. If the send throws a RemoteException, the exception is logged and
	 * the message is not retried.
	 */
	public void sendSignalMessage(SignalMessage signalMessage) {
		try {
			ApLog.d(signalMessage.toString());
			replyTo.send(ToolMessages.createToolMessage(signalMessage));
		} catch (RemoteException ex) {
			ApLog.printStackTrace(ex);
		}
	}
	
	public void sendBearerMessage(BearerMessage bearerMessage) {
		try {
			// When replyTo or the message is null, nothing is sent.
			if (replyTo != null && bearerMessage != null) {				
				replyTo.send(ToolMessages.createToolMessage(bearerMessage));
			}
		} catch (RemoteException ex) {
			ApLog.printStackTrace(ex);
		}
	}
	
	public Handler getHandler(){
		// Each call reads the handler from the looper thread again and keeps it in the field.
		handler =  looperThread.getHandler();
		return handler;
	}
}
