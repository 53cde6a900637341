package com.lannotia.core.interfaces;

/**
 * All values are compile-time String constants, which Java copies into each class that uses them.
 * After changing one, recompile every user, or old classes keep the old text.
 */
public class Constants {

	/**
	 * Tag of Application Specific Logs.
	 */
	public static final String LANNOTIA_TAG = "Lannotia";
	/**
	 * File name of the downloaded application package.
	 */
	public static final String DOWNLOAD_APP_NAME = "Lannotia.apk";
	/**
	 * Name of the SharedPreferences used for Remote Control.
	 */
	public static final String RC_PREFERENCES = "remotecontrolpref";
	/**
	 * Key for the Remote Control status.
	 */
	public static final String RC_STATUS = "RC_STATUS";
	/**
	 * Values mix "lannotia." and "ap." prefixes. Keep each one character for character, since
	 * anything matching on the text must use the same string.
	 */
	public static final String TOOL_DESTROYED = "lannotia.tool.destroyed";
	public static final String ACL_ACK = "lannotia.aclack";
	public static final String AUTH="lannotia.auth";
	public static final String RECONNECT_RESULT="lannotia.reconnectstatus";
	public static final String END_GUIDE_RESULT = "lannotia.end_guide_result";
	public static final String PAUSE_NOTIFICATION = "lannotia.pause_notification";
	public static final String APACTION_BOOT_COMPLETED = "ap.action.boot.completed"; 
	public static final String ACTIVITY_STATE_EXIT_ALL="lannotia.activityIntent.ExitAll";
	public static final String APACTION_REQUEST_SESSION_HANDLE = "ap.action.request.session";
	public static final String APACTION_CANCEL_SESSION_HANDLE = "ap.action.cancel.session.request";
	
	public static final String ACTIVITY_AUTH_START="lannotia.activityIntent.AUTH_START";
	public static final String ACTIVITY_AUTH_END="lannotia.activityIntent.AUTH_EXIT";
	public static final String ACTIVITY_ACL_END="lannotia.activityIntent.ACL_EXIT";
	public static final String ACTIVITY_ACL_KILL="lannotia.activityIntent.ACL_KILL";
	public static final String ACTIVITY_RECONNECT_START="lannotia.activityIntent.RECONNECT_START";
	public static final String ACTIVITY_RECONNECT_END="lannotia.activityIntent.RECONNECT_EXIT";
	public static final String ACTIVITY_END_START="lannotia.activityIntent.END_START";
	public static final String ACTIVITY_END_END="lannotia.activityIntent.END_EXIT"; 		
	public static final String SESSION_TOGGLE="lannotia.sessointoggle";
	public static final String REMOTE_CONTOL_COMM="lannotia.remotecontrolcomm";
	public static final String ROAMING_STATUS="lannotia.roamingstate";
	public static final String OVERLAY_TOUCH="lannotia.overlay_touch";
	public static final String AP_KILL_CLEANUP="lannotia.apkillcleanup";
	
	// "continuous" and "initiated" session request types.
	public static final String AP_META_DATA_REQUEST_SESSION_INITIATED = "initiated";
	public static final String AP_META_DATA_REQUEST_SESSION_CONTINUOUS="continuous";		
	public static final String APACTION_CONSENT_START_STREAMING="ap.action_consent_start_streaming";
	
}
