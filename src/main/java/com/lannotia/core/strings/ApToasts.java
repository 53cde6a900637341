/*
 * Toast string ids as longs, with the module root in the upper 32 bits and the string id in the
 * lower 32 bits. This is the same key StringsManager.readStrings builds as (moduleId << 32) +
 * strId, so these values can be looked up in the loaded strings. Example: SMS_Received = 32768 <<
 * 32 + 1 = 140737488355328 + 1 = 140737488355329.
 */
package com.lannotia.core.strings;

/** 
 *  Toast message identifiers: the module root is held in the upper 32 bits
 *  and the string id in the lower 32 bits.
 *  
 *  <p><blockquote><pre>
 *  {@code
 *  ApToasts.SMS_Received
 *  }
 *  </pre></blockquote>
 */

public class ApToasts {
	/**
	 * The ids below are computed from this root once, when the class is initialized, so assigning
	 * a new root later does not change them.
	 */
	public static long AP_MODULE_ROOT = 32768;
	public static long SMS_Received = (AP_MODULE_ROOT << 32) + 1;
	public static long Enrollment_Mismatch = (AP_MODULE_ROOT << 32) + 2;
	public static long VZW_Restarted = (AP_MODULE_ROOT << 32) + 10;
	public static long App_Cancelled = (AP_MODULE_ROOT << 32) + 246;
	public static long App_Ended = (AP_MODULE_ROOT << 32) + 245;
	
	/**
	 * Example: Remote_Session_Started = 32769 << 32 + 1 = 140741783322624 + 1.
	 */
	public static long RC_MODULE_ROOT = 32769;
	public static long Remote_Session_Started = (RC_MODULE_ROOT << 32) + 1;
	public static long Remote_Session_Paused = (RC_MODULE_ROOT << 32) + 2;
	public static long Remote_Session_Ended = (RC_MODULE_ROOT << 32) + 4;
	public static long Remote_Session_Resumed = (RC_MODULE_ROOT << 32) + 3;
	public static long Remote_Session_Suspened = (RC_MODULE_ROOT << 32) + 5;
	public static long First_viewable_frame_to_Remote_User = (RC_MODULE_ROOT << 32) + 50;
	public static long Drowssap_protected = (RC_MODULE_ROOT << 32) + 51;
	public static long Blocklist_Toast = (RC_MODULE_ROOT << 32) + 52;
	public static long ACL_Protected = (RC_MODULE_ROOT << 32) + 53;
	public static long ACL_overridden = (RC_MODULE_ROOT << 32) + 54;
	public static long Audit_Started_if_user_input_audit_enabled = (RC_MODULE_ROOT << 32) + 55;
	public static long Audit_Ended_if_user_input_audit_enabled = (RC_MODULE_ROOT << 32) + 56;
	
}
