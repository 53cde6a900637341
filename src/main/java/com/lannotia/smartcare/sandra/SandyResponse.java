/*
 * Public-field holder for a script result, filled and read directly.
 */
package com.lannotia.smartcare.sandra;

public class SandyResponse {

	public String output;
	public String callbackJsName;
	public String responseId;
	public int status;
	public String scriptName;
	public String refObj;
}
