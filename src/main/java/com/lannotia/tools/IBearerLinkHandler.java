package com.lannotia.tools;

/**
 * Handler for the Bearer Link
 */
public interface IBearerLinkHandler
{
	/**
	 * BearerLink parses this argument as a URI whose scheme selects the transport channel.
	 */
	public void initiateBearerLink(String connIdentifier);
	
	public void terminateBearerLink();
}
