package com.lannotia.smartcare.events;

/**
 * Has no fields or behavior beyond a no-argument constructor.
 */
public class GcmReceiver
{

	public GcmReceiver()
	{
		super();
	}
}
