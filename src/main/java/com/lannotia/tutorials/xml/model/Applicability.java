/*
 * Mutable holder of device-matching criteria: make, model, OS, an OS version range and a form
 * factor. The constructor defaults these to empty strings and All.
 */
package com.lannotia.tutorials.xml.model;

public class Applicability {
    public FormFactorySettings FormFactory;
	public String MaxOsVersion;
	public String MinOsVersion;
	public String Make;
	public String Model;
	public String Os;
	
	public Applicability() {
		Make = "";
		Model = "";
		Os = "";
        MinOsVersion = "";
        MaxOsVersion = "";
		FormFactory = FormFactorySettings.All;
	}
	
	public enum FormFactorySettings {
		None,
		Phone,
		Tablet,
		All
	}
}
