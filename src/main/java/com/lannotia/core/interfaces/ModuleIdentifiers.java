/*
 * Holds numeric module identifiers grouped by value range. Server entries are 0x4000–0x4003 and
 * client tools 0x4101–0x4106. ClientAMCWnd and ClientAWCKB are 0x42xx, and the data access layer
 * is 0x4300–0x4302. LannotiaConnect is 0x4400, device listeners are 0x8000–0x8009, and application
 * stubs are 0x8100–0x8102. getModuleName turns only a few of these back into text.
 */
package com.lannotia.core.interfaces;

public final class ModuleIdentifiers {

	public static final long ClientAMCWnd = 0x4201;
	public static final long ClientAWCKB = 0x4202;
	public static final long ApAdminDB = 0x4301;
	public static final long ApReportsDB = 0x4302;

	/**
	 * Generic Identifier.
	 */
	public static final long Generic = 0x00;

	/**
	 * Listener common names
	 */
	public static final long CommonNames = 0x1200;

	/**
	 * Remote Control Listener
	 */
	public static final long DevRemoteControl = 0x8001;

	/**
	 * Remote Control Tool
	 */
	public static final long ClientToolRemoteControl = 0x4101;

	/**
	 * Applicaton listener module
	 */
	public static final long DevApListener = 0x8000;

	/**
	 * Each stub identifier is an offset from this base, so DevSmartcare is 0x8101 and DevSnapshot
	 * is 0x8102.
	 */
	public static final long DevApplicationStub = 0x8100;

	public static final long DevSmartcare = DevApplicationStub + 0x01;

	public static final long DevSnapshot = DevApplicationStub + 0x02;

	/**
	 * Banner Notification Listener
	 */
	public static final long DevBannerNotification = 0x8002;

	/**
	 * Banner Notification Tool
	 */
	public static final long ClientToolBannerNotification = 0x4102;

	/**
	 * Mobile Desktop Listener
	 */
	public static final long DevMobileDestkop = 0x8003;

	/**
	 * Mobile Desktop Tool
	 */
	public static final long ClientToolMobileDesktop = 0x4103;

	/**
	 * File Manager Tool
	 */
	public static final long ClientToolFileManager = 0x4106;

	/**
	 * File Manager Listener
	 */
	public static final long DevFileManager = 0x8006;

	/**
	 * Diagnostics Listener
	 */
	public static final long DevDiagnostics = 0x8007;

	/**
	 * Software Update Service
	 */
	public static final long ClientToolSoftwareUpdateService = 0x4104;

	/**
	 * SetupGenie Tool
	 */
	public static final long DevGenie = 0x8009;

	/**
	 * Broadcast Reciever Listener
	 */
	public static final long DevD2mReceiver = 0x8004;

	/*
	 * Data Access Layer Specific Module Identifiers
	 */
	public static final long DataAccessLayer = 0x4300;
	/**
	 * The server identifiers count up from this base: SvrAdminSvc is 0x4001, SvrAdminSvr is 0x4002
	 * and SvrAnchorSvc is 0x4003.
	 */
	public static final long SvrConnectionProctorSvr = 0x4000;
	public static final long SvrAdminSvc = SvrConnectionProctorSvr + 0x01;
	public static final long SvrAdminSvr = SvrConnectionProctorSvr + 0x02;
	public static final long SvrAnchorSvc = SvrConnectionProctorSvr + 0x03;

	/*
	 * Lannotia Connect service
	 */
	public static final long LannotiaConnect = 0x4400;

	/**
	 * Only six identifiers are matched. Any other value, including Generic or derived ones such as
	 * DevSmartcare (0x8101), returns a single space, so the result is never null or empty.
	 */
	public static String getModuleName(long moduleId) {
		if (moduleId == ModuleIdentifiers.DevApListener) {
			return "DevApListener";
		} else if (moduleId == ModuleIdentifiers.DevApplicationStub) {
			return "DevApplicationStub";
		} else if (moduleId == ModuleIdentifiers.DevRemoteControl) {
			return "DevRemoteControl";
		} else if (moduleId == ModuleIdentifiers.DevFileManager) {
			return "DevFileManager";
		} else if (moduleId == ModuleIdentifiers.DevDiagnostics) {
			return "DevDiagnostics";
		} else if (moduleId == ModuleIdentifiers.SvrConnectionProctorSvr) {
			return "SvrConnectionProctorSvr";
		} else {
			return " ";
		}
	}

}
