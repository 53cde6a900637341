/*
 * Long device status codes for app manager, enrollment prompt, enrollment assistant and
 * remote-control assistant messages. Each is the generic base ORed with a distinct low value.
 * Inheriting from LannotiaStatusCode also exposes OK, ERROR and FATAL_EXCEPTION (0, 1, 2). These
 * can never equal the codes here, because each code here has bit 31 set.
 */
package com.lannotia.core.interfaces;

/**
 * Device related status codes.
 * 
 */
public class DevCodes extends LannotiaStatusCode {
	
	/**
	 * Declared long with an L suffix, so bit 31 yields the positive value 2147483648 rather than a
	 * negative int.
	 */
	private static final long Dev_GenBaseCodes							= 0x80000000L; ///< Generic Codes
		/**
		 * 0x80000000 | 0x1 gives 0x80000001, which is 2147483649.
		 */
		public static final long Gen_OK 									= Dev_GenBaseCodes | 0x00000001; ///< Success.	
	
	/**
	 * App manager codes run from 0x104 to 0x10d in declaration order.
	 */
	public static final long frmAppManager_Action						= Dev_GenBaseCodes | 0x00000104;
	public static final long frmAppManager_Quit							= Dev_GenBaseCodes | 0x00000105;
	public static final long frmAppManager_Connect						= Dev_GenBaseCodes | 0x00000106;
	public static final long frmAppManager_Enrollment					= Dev_GenBaseCodes | 0x00000107;
	public static final long frmAppManager_Check						= Dev_GenBaseCodes | 0x00000108;
	public static final long frmAppManager_View							= Dev_GenBaseCodes | 0x00000109;
	public static final long frmAppManager_ReEnroll						= Dev_GenBaseCodes | 0x0000010a;
	public static final long frmAppManager_listViewComments				= Dev_GenBaseCodes | 0x0000010b;
	public static final long frmAppManager_columnHeader1				= Dev_GenBaseCodes | 0x0000010c;
	public static final long frmAppManager_menuItemQuit_Click			= Dev_GenBaseCodes | 0x0000010d;
	
	/**
	 * Prompt codes do not follow declaration order: Enrol_Click is 0x10e, menuItemEnrol 0x10f and
	 * menuItemCancel 0x110, then the labels take 0x111 to 0x113.
	 */
	public static final long EnrollmentUserPrompt_menuItemCancel		= Dev_GenBaseCodes | 0x00000110;
	public static final long EnrollmentUserPrompt_menuItemEnrol			= Dev_GenBaseCodes | 0x0000010f;
	public static final long EnrollmentUserPrompt_menuItemEnrol_Click   = Dev_GenBaseCodes | 0x0000010e;
	public static final long EnrollmentUserPrompt_label1				= Dev_GenBaseCodes | 0x00000111;
	public static final long EnrollmentUserPrompt_label2				= Dev_GenBaseCodes | 0x00000112;
	public static final long EnrollmentUserPrompt_label3				= Dev_GenBaseCodes | 0x00000113;
	
	//Messages related to EnrollmentAssistant
	public static final long EnrollmentAssistant_Validating			= Dev_GenBaseCodes | 0x00000114;
	/**
	 * Assistant codes continue from 0x114 to 0x11f, with AttempReEnroll at 0x120 and IPRegSuccess
	 * at 0x137.
	 */
	public static final long EnrollmentAssistant_DeviceValid			= Dev_GenBaseCodes | 0x00000115;
	public static final long EnrollmentAssistant_DeviceInValid			= Dev_GenBaseCodes | 0x00000116;
	public static final long EnrollmentAssistant_DeviceIdentity		= Dev_GenBaseCodes | 0x00000117;
	public static final long EnrollmentAssistant_ReRegIPAddress		= Dev_GenBaseCodes | 0x00000118;	
	public static final long EnrollmentAssistant_ServerReturns			= Dev_GenBaseCodes | 0x00000119;
	public static final long EnrollmentAssistant_AnchorURI				= Dev_GenBaseCodes | 0x0000011a;
	public static final long EnrollmentAssistant_AttempReEnroll		= Dev_GenBaseCodes | 0x00000120;
	public static final long EnrollmentAssistant_UUID					= Dev_GenBaseCodes | 0x0000011b;
	public static final long EnrollmentAssistant_ID					= Dev_GenBaseCodes | 0x0000011c;
	public static final long EnrollmentAssistant_PIN					= Dev_GenBaseCodes | 0x0000011d;
	public static final long EnrollmentAssistant_Type					= Dev_GenBaseCodes | 0x0000011e;
	public static final long EnrollmentAssistant_State					= Dev_GenBaseCodes | 0x0000011f;
	public static final long EnrollmentAssistant_IPRegSuccess			= Dev_GenBaseCodes | 0x00000137;
	
	//Messages related to Remote Control Assistant
	public static final long UserInitiatedAssistant_NoResponseFromApListener													= Dev_GenBaseCodes | 0x00000128;

	/**
	 * The remote-control block fills 0x121 to 0x12a but is declared out of numeric order, so check
	 * the hex values, not the position, before adding a code.
	 */
	public static final long UserInitiatedAssistant_SessionHandleNotAccepted													= Dev_GenBaseCodes | 0x0000012a;
	public static final long UserInitiatedAssistant_SessionHandleOK															= Dev_GenBaseCodes | 0x00000129;
	public static final long UserInitiatedAssistant_CannotMakeConnection														= Dev_GenBaseCodes | 0x00000121;
	public static final long UserInitiatedAssistant_ConnectingToServer															= Dev_GenBaseCodes | 0x00000122;
	public static final long UserInitiatedAssistant_RetriveSessionHandle														= Dev_GenBaseCodes | 0x00000124;
	public static final long UserInitiatedAssistant_SessionHandle																= Dev_GenBaseCodes | 0x00000123;
	public static final long UserInitiatedAssistant_UnableToConnectApListener													= Dev_GenBaseCodes | 0x00000127;
	public static final long UserInitiatedAssistant_UnableToRetriveSessionHandle													= Dev_GenBaseCodes | 0x00000125;
	public static final long UserInitiatedAssistant_SessionHandleRetrieved													= Dev_GenBaseCodes | 0x00000126;
	/**
	 * 0x138 is the highest low value used; 0x12b to 0x136 are not taken in this class.
	 */
	public static final long menuItemQuit_Click																					= Dev_GenBaseCodes | 0x00000138;
}
