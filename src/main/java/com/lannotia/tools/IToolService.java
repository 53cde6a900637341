package com.lannotia.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lannotia.messages.IMessageListener;
import com.lannotia.messages.bearer.BearerMessageProcessor;

/**
 * Interface class for ToolService: Core to Tool interaction
 */
public interface IToolService
{
	/*
	 * Start Tool
	 */
	public void startSvc(Intent svcIntent);
	
	/*
	 * Get Module Identifier
	 */
	public int getModuleId();

	/*
	 * Stop Tool
	 */
	public void stop(int moduleId);
	
	/*
	 * Called when the session is released
	 */
	public void sessionReleased();
	
	/*
	 * Called when the session is suspended
	 */
	public void sessionSuspended();
	
	/*
	 * Called when the session is resumed
	 */
	public void sessionResumed();
	
	/*
	 * Get the Current Message Processor
	 */
	public BearerMessageProcessor getBearerMessageProcessor();
	
	/*
	 * Creates a message listener for the given ToolHub
	 */
	public IMessageListener createMessageListener(IToolHub toolHub);

	/**
	 * In these toast helpers, the screen position and the duration are fixed by the method name.
	 */
	public void showTopShortToast(String toastText);
	public void showTopLongToast(String toastText);
	public void showBottomShortToast(String toastText);
	public void showBottomLongToast(String toastText);
	
	/**
	 * A receiver registered here should be removed with unregisterRcvr using the same instance.
	 */
	void registerRcvr(BroadcastReceiver InReceiver, IntentFilter filter);
	
	void unregisterRcvr(BroadcastReceiver InReceiver);
	
	/**
	 * Starts an activity on behalf of the tool using the intent as given.
	 */
	void startActivity(Intent aIntent);
	
	/**
	 * Context that the tool uses for the registration and activity calls above.
	 */
	Context getContext();
}
