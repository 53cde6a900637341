package com.lannotia.sandy.sandbag.diag;

/**
 * INFORMATION_NOT_RETRIEVBLE is also the starting value used by WorkProfileInfoResult.
 */
public enum WorkProfileInfo { 
	CONFIGURED, 
	NOT_CONFIGURED, 
	NOT_ABLE_CONFIGURE,//Due to no configuration access
	NOT_SUPPORTED_DEVICE,//Device does not support a work profile
	INFORMATION_NOT_RETRIEVBLE //Catch all, unknown error
}
