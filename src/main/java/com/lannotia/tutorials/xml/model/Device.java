/*
 * Holder of make, model, OS and OS version, defaulting to empty strings plus a fresh
 * Applicability.
 */
package com.lannotia.tutorials.xml.model;

public class Device {
	public Applicability Applicability;
	public String Make;
	public String Model;
    public String OS;
	public String OSVersion;
	
	public Device() {
        Make = "";
        Model = "";
        OS = "";
		OSVersion = "";
		Applicability = new Applicability();
	}
}
