/*
 * Wraps signal and bearer messages in Android Message objects for handler-based delivery. Each is
 * tagged with a what code, and its payload is stored in a Bundle under a fixed key. getName turns
 * those codes back into readable labels.
 */
package com.lannotia.messages;

import android.os.Bundle;
import android.os.Message;

import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.signal.SignalMessage;

public class ToolMessages {

	public static final String TOOL_MSG_ARG_APP_NOTIFICATION_MESSAGE = "tool.msg.arg.app_nofitication_message";
	public static final String TOOL_MSG_ARG_SIGNAL_MESSAGE           = "tool.msg.arg.signal_message";
	public static final String TOOL_MSG_ARG_BEARER_MESSAGE           = "tool.msg.arg.bearer_message";
	
	public static final int NOTIFICATION_MSG = 1;
	public static final int SIGNAL_MSG       = 2;
	public static final int BEARER_MSG       = 3;

	private ToolMessages()
	{}
	
	public static String getName(int id)
	{
		 // Unrecognized ids yield "No Id found for " followed by the id, rather than null.
		 return (id == ToolMessages.SIGNAL_MSG       ? "Signal Message" :
				 id == ToolMessages.NOTIFICATION_MSG ? "Notification Message" :
				 id == ToolMessages.BEARER_MSG       ? "Bearer Message" : "No Id found for " + id);
		 
	}
	
	public static Message createToolMessage(SignalMessage signalMessage)
	{
		Message msg = Message.obtain();
		
		msg.what = ToolMessages.SIGNAL_MSG;
		
		Bundle bundle = new Bundle();
		// The signal message travels as a Parcelable object, so the receiver reads it with
		// getParcelable under the same key.
		bundle.putParcelable(ToolMessages.TOOL_MSG_ARG_SIGNAL_MESSAGE, signalMessage);
		msg.setData(bundle);
		
		return msg;
	}
	
	public static Message createToolMessage(BearerMessage bearerMessage)
	{
		Message msg = Message.obtain();
		
		msg.what = ToolMessages.BEARER_MSG;
		
		Bundle bundle = new Bundle();
		// The bearer message is serialized to bytes here and the receiver must parse them back.
		// Both bearer factories use the same key and what code, so receivers handle them
		// identically.
		bundle.putByteArray(ToolMessages.TOOL_MSG_ARG_BEARER_MESSAGE, bearerMessage.getBytes());
		msg.setData(bundle);
		
		return msg;
	}
	
	
	
	public static Message createBearerMessage(byte [] bearerMessage)
	{
		Message msg = Message.obtain();
		
		msg.what = ToolMessages.BEARER_MSG;
		
		Bundle bundle = new Bundle();
		bundle.putByteArray(ToolMessages.TOOL_MSG_ARG_BEARER_MESSAGE, bearerMessage);
		msg.setData(bundle);
		
		return msg;
	}
	
	
}
