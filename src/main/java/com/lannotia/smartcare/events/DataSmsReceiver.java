package com.lannotia.smartcare.events;

/**
 * Has no fields or behavior beyond a no-argument constructor.
 */
public class DataSmsReceiver {


	public DataSmsReceiver()
	{
		super();
	}
	
}
