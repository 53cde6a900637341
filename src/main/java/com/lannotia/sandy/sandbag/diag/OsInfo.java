/*
 * Holds operating-system details of the current device as public string fields and two boolean
 * flags, with values set directly on the public fields.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * This object holds OS information from current device.
 */
public class OsInfo {
	
	/**
	 * Gives each string field its own new string object, so none of them is null after
	 * construction; isDebugEnabled and isRooted keep Java's default of false.
	 */
	public OsInfo(){
		osName = new string();
		osVersion =  new string();
		kernelVersion =  new string();
		firmwareVersion =  new string();
		sdkLevel =  new string();
		codeName =  new string();
		buildType =  new string();
		buildId =  new string();
		buildTags =  new string();
	}
	
	public string osName;
   public string osVersion;
   public string kernelVersion;
   public string firmwareVersion;
   public string sdkLevel;
   public string codeName;
   public string buildType;
   public string buildId;
   public string buildTags;
   public boolean isDebugEnabled;
   public boolean isRooted;
}
