package com.lannotia.smartcare;

import android.os.Binder;

/**
 * Binder holding the trigger constants, states and reason codes used by sandy core
 *
 */
public class Sandy extends Binder {
	
	
	/**
	 * Reason codes for state changes
	 *
	 */
	public static enum ReasonCode {
		/**
		 * Reason codes passed with state changes.
		 */
		AUTO_REGISTER,
		REGISTERED,
		REGISTRATION_FAILED,
		WAITING_FOR_CONNECTION,
		NO_SESSION_HANDLE,
		SESSION_HANDLE_RETRIEVED,
		CONNECTION_TIMEOUT,
		CONNECTION_FAILED, 
		DISASTER_RECONNECT,
		CONNECTION_MESSAGE_RECEIVED,
		REGISTER_MESSAGE_RECEIVED,
		CONNECTED,
		DISCONNECTED,
		TOOL_CONNECTED,
		TOOL_DISCONNECTED,
		DONE_OPERTAION,
	}

	/**
	 * This enum defines various rs states that we can be in
	 * 
	 * @see Executor
	 *
	 */
	public static enum State {
		/**
		 * Default state 
		 */
		Idle ("No connection"), 
		/**
		 * Registering with the server
		 */
		Registering ("Registering with server"), 
		/**
		 * Connecting with the server
		 */
		Connecting ("Connecting to server"), 
		/**
		 * Interactive session
		 */
		Connected ("Session in progress"), 
		/**
		 * Disconnecting the session and cleaning up
		 */
		Disconnected ("Disconnecting from server"), 
		/**
		 * This semicolon ends the constant list, which is required before fields and the
		 * constructor.
		 */
		;
		
		private String notificationStatus = null;
		/**
		 * Simple constructor
		 */
		State(String notificationStatus) 
		{
			this.notificationStatus = notificationStatus;
		}
		
		/**
		 * Current status of the current state to be shown on the notification bar
		 */
		public String getNotificationStatus() { return notificationStatus; }
	};
	
	/**
	 * This is the trigger that is for on started
	 */
	public final static int PREBOOT_TRIGGER = 0;
	/**
	 * This is the trigger for onCreate()
	 */
	public final static int BOOT_TRIGGER = 1;
	/**
	 * This is the trigger that is for SMS
	 */
	public final static int SMS_TRIGGER = 2;
	/**
	 * This is the trigger that is for Binary SMS
	 */
	public final static int BINARY_SMS_TRIGGER = 3;
	/**
	 * This is the trigger for interactive start
	 */
	public final static int INTERACTIVE_TRIGGER = 4;
	/**
	 * Further trigger sources, continuing the same numbering.
	 */
	public final static int GCM_TRIGGER = 5;
	public final static int SNAPSHOT_TRIGGER = 6;
	public final static int SCREEN_SHARE_TRIGGER = 7;
	
	/**
	 * This is the extra data to know what trigger started us
	 */
	public final static String EXTRA_TRIGGER_SOURCE = "lannotia.sandy.trigger.source";
	/**
	 * This is the params that will be provided from the source
	 */
	public final static String EXTRA_TRIGGER_PARAMS = "lannotia.sandy.trigger.params";
	
	/**
	 * Used when SMS has caused Executor to be triggered
	 */
	public final static String EXTRA_PARAM_MESSAGE = "com.lannotia.trigger.message";
	/**
	 * This has the actually received timestamp of the message
	 */
	public final static String EXTRA_PARAM_MESSAGE_TIMESTAMP = "com.lannotia.trigger.message.time";
	/**
	 * This is the message type i.e. SMS, GCM, etc.
	 */
	public final static String EXTRA_PARAM_MESSAGE_TYPE = "com.lannotia.trigger.message.type";
	/**
	 * This will be set if an re-enrollment is required
	 */
	public final static String EXTRA_PARAM_REENROLL = "com.lannotia.trigger.reenroll";
	/**
	 * This is the the number associated with the snapshot request 
	 */
	public final static String EXTRA_PARAM_SNAPSHOT_PHONE_NUMBER = "com.lannotia.trigger.snapshot.number";
	/**
	 * The boot trigger extra name
	 */
	public final static String EXTRA_BOOT_SEQUENCE = "com.lannotia.trigger.boot";
}
