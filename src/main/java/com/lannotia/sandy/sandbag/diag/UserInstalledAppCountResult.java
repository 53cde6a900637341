package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This class counts the total number of installed apps in device.
 */
public class UserInstalledAppCountResult  extends  SResult<UserInstalledAppCount> {

	public UserInstalledAppCountResult() {
		  // The payload starts with appCount at 0 until it is filled in.
		  super(new UserInstalledAppCount());
	}

}
