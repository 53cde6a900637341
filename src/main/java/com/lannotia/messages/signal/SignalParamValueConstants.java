/*
 * Short codes for link state values: NONE is 0, then each link kind takes a consecutive pair with
 * the down state odd and the up state even.
 */
package com.lannotia.messages.signal;

public class SignalParamValueConstants
{
	public static final short NONE = 0;
	public static final short LINK_DOWN_CS = 1;	
	public static final short LINK_UP_CS = 2;
	
	public static final short LINK_DOWN_CB = 3;			
	public static final short LINK_UP_CB = 4;
	
	public static final short LINK_DOWN_DS = 5;
	public static final short LINK_UP_DS = 6;
	
	public static final short LINK_DOWN_DB = 7;			
	public static final short LINK_UP_DB = 8;
	
	public static final short LINK_DOWN_DIS = 9;
	public static final short LINK_UP_DIS = 10;
		
}
