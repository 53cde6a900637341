/*
 * Public-field request handed to the executor; the service itself fills only scriptName and input,
 * leaving the rest at defaults.
 */
package com.lannotia.smartcare.sandra;

public class SandyRequest {

	public String input;
	public String scriptName;
	public String callbackJsName;
	public boolean async;
	public String authToken;
	public int asyncPurgeInterval;
	public String sessionId;
	public String refObj;
}
