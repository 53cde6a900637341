package com.lannotia.smartcare.events;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.lannotia.smartcare.Sandy;

/**
 * A binary (data) SMS whose text starts with an enroll prefix starts SandraService with the
 * binary SMS trigger (a connect request comes by GCM only).
 */
public class DataSmsReceiver extends TriggerReceiver {


	public DataSmsReceiver()
	{
		super();
	}

	@Override
	public void onReceivedTrigger(Context context, Intent intent)
	{
		StringBuilder body = new StringBuilder();
		long timestamp = 0;
		for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(new String(part.getUserData()));
			timestamp = part.getTimestampMillis();
		}
		String message = body.toString();
		if (isEnrollTrigger(message))
			startSandra(context, Sandy.BINARY_SMS_TRIGGER, message, timestamp);
	}
	
}
