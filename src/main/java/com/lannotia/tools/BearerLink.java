/*
 * Runs a bearer link on a BearerLinkLayer. initiateBearerLink turns a URI into host, port and
 * transport channel, registers this object as every delegate of the layer and activates it. On
 * activation, the link is either established at once when auth is off, or an AUTH SignalMessage is
 * sent and the next received data is treated as its reply: ACK establishes the link and may set
 * keep-alive, and NAK reports failure. Data received after that goes to the callback as bearer
 * messages. sendMessage writes to the layer once established, and before that wraps the message in
 * a BoS signal handed to the callback.
 */
package com.lannotia.tools;

import android.net.Uri;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.stack.link.LinkLayerState;
import com.lannotia.core.stack.link.OnLinkInactivityTimeoutDelegate;
import com.lannotia.core.transport.EnumConnectionResult;
import com.lannotia.core.transport.EnumTransportChannel;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.datatype.ARRAY_BYTE;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;
import com.lannotia.messages.signal.SignalCode;
import com.lannotia.messages.signal.SignalMessage;
import com.lannotia.messages.signal.SignalParameter;

import java.util.Locale;

/**
 * Bearer Link implementation
 * 
 */
public class BearerLink implements
									LinkLayerState.LinkActivatedDelegate,
									LinkLayerState.LinkActivationFailedDelegate,
									LinkLayerState.LinkDeactivatedDelegate,
									LinkLayerState.OnLinkDataReceivedDelegate,
									OnLinkInactivityTimeoutDelegate,
									IBearerLinkHandler
{
	/**
	 * Holds the AUTH message so the reply's refSequenceNumber can be matched against it, and is
	 * cleared once a matching reply is handled.
	 */
	private SignalMessage AuthMsgSent = null;
	/**
	 * True from the AUTH send until the next data arrives, which is then parsed as the auth reply
	 * whether or not it matches.
	 */
	private boolean ExpectingAuthResponse;
	/**
	 * Stays 10 unless an ACK carries a non-zero LINKKEEPALIVE value, and is passed to the layer as
	 * a number of seconds.
	 */
	private int keepAliveInSeconds = 10; //Default value
	private boolean useKeepAlive;
	private BearerLinkLayer bearerLinkLayer = null;
	private BearerLinkCallback bearerLinkCallback = null;
	private boolean isAuthEnabled = true;
	/**
	 * Chooses the route in sendMessage. It is set by linkActivated when auth is off or by an ACK,
	 * and cleared by linkDeactivated.
	 */
	private boolean BearerLinkEstablished;
	private int moduleId;

	public BearerLink( int InModuleId, BearerLinkCallback CallBack, boolean isAuthBool)
	{
		moduleId = InModuleId;
		bearerLinkCallback = CallBack;
		isAuthEnabled = isAuthBool;
	}
	
	public interface BearerLinkCallback
	{
		void bearerLinkConnectedCallback();
		void bearerLinkConnectionFailedCallback(String reason);
		void bearerLinkConnectionTerminatedCallback();
		void bearerLinkInactivityTimeoutCallback(long inactivityPeriodInMilliseconds);
		void bearerLinkBearerMessageReceived(byte[] bearerMessage);
		void sendBoS(SignalMessage signalMessage);
	}
	
	/**
	 * The scheme, upper-cased, must match an EnumTransportChannel constant name. Otherwise valueOf
	 * throws IllegalArgumentException (a missing scheme NullPointerException), reported as a
	 * failed link activation. getPort returns -1 when the uri has no port.
	 */
	public void initiateBearerLink(String uri)
	{
		bearerLinkLayer = new BearerLinkLayer();
		bearerLinkLayer.activatedDelegate = this;
		bearerLinkLayer.linkActivationFailedDelegate = this;
		bearerLinkLayer.linkDataReceivedDelegate = this;
	
		bearerLinkLayer.linkDeactivatedDelegate = this;
		bearerLinkLayer.linkInactivityTimeoutDelegate = this;
		
		Uri uri_value = Uri.parse(uri);
		
		String host = uri_value.getHost();
		int port = uri_value.getPort();
		// The full URI string is the connection identifier, and it is sent back as the
		// CONNECTIONIDENTIFIER parameter of AUTH.
		String connectionIdentifier = uri;
		
		try
		{
			// Locale.ENGLISH keeps upper-casing independent of the device locale, for example a
			// scheme "abc" always becomes "ABC".
			EnumTransportChannel tch = Enum.valueOf(EnumTransportChannel.class, uri_value.getScheme().toUpperCase(Locale.ENGLISH));
			bearerLinkLayer.activateLink(host,port,connectionIdentifier,tch);
		}
		catch(Exception e)
		{
			ApLog.printStackTrace(e);
			linkActivationFailed(EnumConnectionResult.Failed);
		}
	}
	
	public void terminateBearerLink()
	{
		if(bearerLinkLayer != null)
		{
			bearerLinkLayer.deactivateLink();
			bearerLinkLayer.dispose();
		}
	}

	@Override
	public void linkActivated(String connIdentifier)
	{
		// Without auth there is no reply to wait for, so the link counts as established at once
		// and keep-alive detection is turned off.
		if(!isAuthEnabled)
		{
			BearerLinkEstablished = true;
			bearerLinkCallback.bearerLinkConnectedCallback();
			useKeepAlive = false;
			bearerLinkLayer.disableDeadLinkDetection();
		}
		else
		{
		    //Get Proto Version.
		    
			SignalMessage authMsg = new SignalMessage(moduleId);
			authMsg.signalCode = SignalCode.AUTH;
			authMsg.destination = 0;
			authMsg.source = moduleId;
			
		    SignalParameter<UINT_16> protoVersion = new SignalParameter<UINT_16>(ApDataTypeEnum.UINT_16);
		    protoVersion.name = "VERSION";
		    UnsignedShort proverid = new UnsignedShort(0x0101);
		    protoVersion.value.setData(proverid);

		    SignalParameter<STRING_ASCII> ident = new SignalParameter<STRING_ASCII>(ApDataTypeEnum.STRING_ASCII);
		    ident.name = "CONNECTIONIDENTIFIER";
		    ident.value.setData(connIdentifier);
		    
		    SignalParameter<UINT_16> modID = new SignalParameter<UINT_16>(ApDataTypeEnum.UINT_16);
		    modID.name = "MODULEID";
		    modID.value.setData(new UnsignedShort(moduleId)); 
		    
		    SignalParameter<STRING_ASCII> linkType = new SignalParameter<STRING_ASCII>(ApDataTypeEnum.STRING_ASCII);
		    linkType.name = "LINKTYPE";
		    linkType.value.setData("Bearer");
		    
		    authMsg.addParameter(protoVersion);
		    authMsg.addParameter(ident);
		    authMsg.addParameter(modID);
		    authMsg.addParameter(linkType);

		    // Both fields are set before sendData, so a reply is already recognised as the auth
		    // response when it arrives.
		    AuthMsgSent = authMsg;
		    ExpectingAuthResponse = true;
		    bearerLinkLayer.sendData(authMsg);
		    try
			{
				// Blocks the activation callback's thread for 200 ms after sending AUTH. An
				// interrupt is logged and not re-raised.
				Thread.sleep(200);
			}
			catch (InterruptedException ex)
			{
				ApLog.printStackTrace(ex);
			}
		}
	}

	@Override
	public void linkActivationFailed(EnumConnectionResult error)
	{
		// The reason string is the toString of the EnumConnectionResult value, and it is also used
		// when parsing the URI fails.
		bearerLinkCallback.bearerLinkConnectionFailedCallback(error.toString());
	}

	@Override
	public void linkDeactivated()
	{
		BearerLinkEstablished = false;
		bearerLinkCallback.bearerLinkConnectionTerminatedCallback();
	}

	@Override
	public void OnLinkInactivityTimeout(long inactivityPeriodInMilliseconds)
	{
		bearerLinkCallback.bearerLinkInactivityTimeoutCallback(inactivityPeriodInMilliseconds);
	}
	
	@Override
	public void linkDataReceived(byte[] data)
	{
		processMessage(data);
	}
	
	private void processMessage(byte[] data)
	{
		try
		{
			if(ExpectingAuthResponse)
			{
				// Cleared before parsing, so the first packet after AUTH ends the auth phase even
				// when parsing throws or the sequence number does not match.
				ExpectingAuthResponse = false;
				
				SignalMessage resp = new SignalMessage(moduleId);
				resp.parse(data);
				// A reply whose refSequenceNumber differs from the AUTH sequence number is
				// dropped, and no callback fires. Only the low 16 bits of the number are sent.
				if( (resp.refSequenceNumber == (AuthMsgSent.sequenceNumber & 0xFFFF)) )
				{
					// Signal codes other than ACK and NAK match no case, so no callback fires, yet
					// AuthMsgSent is still cleared below.
					switch(resp.signalCode)
					{
						case ACK:
						{
							BearerLinkEstablished = true;
							if(resp.containsParameter("LINKKEEPALIVE"))
							{
								SignalParameter<UINT_16> kaTimer = (SignalParameter<UINT_16>)resp.getParameter("LINKKEEPALIVE");
								// A keep-alive value of 0 leaves useKeepAlive false, so
								// enableDeadLinkDetection does nothing. For example, a value of 30
								// sets keepAliveInSeconds to 30.
								if(kaTimer.value.getData().intValue() == 0) //Dont use KeepAlive (DeadlinkDetection) if KeepAlive = 0
								{
									useKeepAlive = false;
								}
								else
								{
									useKeepAlive = true;
									keepAliveInSeconds = kaTimer.value.getData().intValue();
								}
							}

							// Reported whether or not LINKKEEPALIVE was present, and detection is
							// not started here; enableDeadLinkDetection must be called separately.
							bearerLinkCallback.bearerLinkConnectedCallback();
							break;
						}
						case NAK:
						{
							bearerLinkCallback.bearerLinkConnectionFailedCallback("Bearer Link Authentication Failed");
							break;
						}
					}
					AuthMsgSent = null;
				}
			
			}
			else
			{
					// Outside the auth phase, the raw bytes are passed on without parsing.
					bearerLinkCallback.bearerLinkBearerMessageReceived(data);
			}
		}
		catch(Exception ex)
		{
			// Parse errors and the unchecked cast of the LINKKEEPALIVE parameter end up here, and
			// they are logged without any callback.
			ApLog.printStackTrace(ex);
		}
	}
	
	protected void enableDeadLinkDetection()
	{
		// useKeepAlive is true only after an ACK with a non-zero LINKKEEPALIVE, so in every other
		// case this does nothing.
		if(useKeepAlive)
		{
			bearerLinkLayer.enableDeadLinkDetection(keepAliveInSeconds);
		}
	}

	public void sendMessage(BearerMessage bearerMsg)
	{
		if(BearerLinkEstablished)
		{
			bearerLinkLayer.sendData(bearerMsg);
		}
		else
		{
			// Until the link is established, the serialized bearer message travels as the BOS
			// byte-array parameter of a BoS signal, and the callback decides how to deliver it.
			byte[] bearerData = bearerMsg.getBytes();
			SignalMessage bos = new SignalMessage(moduleId);
			bos.destination = 0;
			bos.signalCode = SignalCode.BoS;
			bos.source = moduleId;
			
			SignalParameter<ARRAY_BYTE> param = new SignalParameter<ARRAY_BYTE>(ApDataTypeEnum.ARRAY_BYTE);
			param.name = "BOS";
			param.value.setData(bearerData);
			bos.addParameter(param);
			bearerLinkCallback.sendBoS(bos);
		}
	}
}
