package com.lannotia.smartcare.events;

import android.content.Context;
import android.content.Intent;

import com.lannotia.smartcare.Sandy;

/**
 * A push message (its "message" field) that starts with an enroll, connect or support prefix
 * starts SandraService with the GCM trigger.
 */
public class GcmReceiver extends TriggerReceiver
{

	public GcmReceiver()
	{
		super();
	}

	@Override
	public void onReceivedTrigger(Context context, Intent intent)
	{
		String message = intent.getStringExtra("message");
		if (message != null && (isEnrollTrigger(message) || isConnectTrigger(message) || isSupportTrigger(message)))
			startSandra(context, Sandy.GCM_TRIGGER, message, System.currentTimeMillis());
	}
}
