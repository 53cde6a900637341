/*
 * String constants that name signal parameters. SignalParameter writes the value into each record,
 * where its length must fit the single name length byte, and SignalMessage finds records by
 * comparing these values ignoring case, so two constants that differ only in case would match the
 * same record. Several values are shorter than their field names, e.g. BearerLinkConnFail is
 * "BERLINKCONNFAIL"; the string value, not the field name, is what goes on the wire.
 */
package com.lannotia.messages.signal;

public class SignalParamNames
{
	public static final String SignalUnupported = "SIGNALUNSUPPORTED";
	public static final String ParamUnsupported = "PARAMUNSUPPORTED";
	public static final String ErrorCode = "ERRORCODE";
	public static final String Description = "DESCRIPTION";
	public static final String DestinationInvalid = "DESTINATIONINVALID";
	public static final String RawData = "RAWDATA";
	public static final String Version  = "VERSION";
	public static final String CryptoSuite  = "CRYPTOSUITE";
	public static final String ModuleID = "MODULEID";
	public static final String URI = "URI";
	public static final String PKOI = "PKOI";
	public static final String ConnectionIdentifier = "CONNECTIONIDENTIFIER";
	public static final String InsufficientParameters = "INSUFFICIENTPARAMS";
	public static final String LinkType = "LINKTYPE";
	public static final String LinkState = "LINKSTATE";
	public static final String LinkKeepAlive = "LINKKEEPALIVE";		
	public static final String BearerLinkConnFail = "BERLINKCONNFAIL";
	public static final String SignalLinkConnFail = "SIGLINKCONNFAIL";
	public static final String BearerLinkReset = "BERLINKRESET";
	public static final String SignalLinkReset = "SIGLINKRESET";
	public static final String NegotiationCode = "NEGOTIATECODE";		
	public static final String NegotiationID = "NEGOTIATEID";
	public static final String NegotiationType = "NEGOTIATETYPE";
	public static final String DeviceUpdate = "DEVICEUPDATE";
	public static final String SessionState = "SESSIONSTATE";
	public static final String DestinationUnreachable = "DESTINATIONUNREACHABLE";
	/**
	 * Compared as a whole string, so this and PKOI match different records even though one is a
	 * prefix of the other.
	 */
	public static final String PKOID = "PKOID";
	
	
	
	/**
	 * Holds only compile-time constants, so they are read as SignalParamNames.DSKE fields without
	 * creating an instance.
	 */
	public class DSKE
	{
		public static final String DS_CC_EMSSSD = "DS_CC_EMSSSD";
		public static final String DS_CC_Rand = "DS_CC_RAND";
		public static final String DM_CC_MSSSD = "DM_CC_MSSSD";
		public static final String DS_CC_EChal = "DS_CC_ECHAL";
		public static final String DS_CC_SChalResp = "DS_CC_SCHALRESP";		
	}
}
