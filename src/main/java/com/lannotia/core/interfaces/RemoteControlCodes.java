/*
 * Remote-control status codes, defined as offsets from a 0x80000000 base on top of
 * LannotiaStatusCode.
 */
package com.lannotia.core.interfaces;

public class RemoteControlCodes extends LannotiaStatusCode {

	/*
	 * Remote control specific error codes
	 */
	private static final long RC_GenBaseCodes = 0x80000000L;
	/**
	 * For example, 0x80000000L + 0x131 = 0x80000131. The L suffix keeps the value a positive long
	 * rather than a negative int.
	 */
	public static final long PauseStream_RemoteControl = RC_GenBaseCodes + 0x131;
	public static final long PauseStream_EnableStreaming = RC_GenBaseCodes + 0x132;
	public static final long PauseStream_PauseStreaming = RC_GenBaseCodes + 0x133;
	public static final long MsgListener_RCSessionDrowssap = RC_GenBaseCodes + 0x134;
	public static final long MsgListener_EnterRCDrowssap = RC_GenBaseCodes + 0x135;
	public static final long MsgListener_Lannotia = RC_GenBaseCodes + 0x136;
	/**
	 * Codes run from 0x8000012B (AuthenticateForm_Start) to 0x80000136 (MsgListener_Lannotia).
	 * New codes must avoid this range.
	 */
	public static final long AuthenticateForm_Start = RC_GenBaseCodes + 0x12B;
	/**
	 * The authenticate codes continue from 0x12C to 0x130, ending just before the PauseStream
	 * codes start at 0x131.
	 */
	public static final long AuthenticateForm_Cancel = RC_GenBaseCodes + 0x12C;
	public static final long AuthenticateStream_GetIdentifierError = RC_GenBaseCodes + 0x12D;
	public static final long AuthenticateStream_GetSSIDError = RC_GenBaseCodes + 0x12E;
	public static final long AuthenticateStream_GetSetChallengerError = RC_GenBaseCodes + 0x12F;
	public static final long AuthenticateStream_GetVerifyChallengeError = RC_GenBaseCodes + 0x130;

}
