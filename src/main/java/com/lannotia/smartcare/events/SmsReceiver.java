package com.lannotia.smartcare.events;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.lannotia.smartcare.Sandy;

/**
 * A text SMS whose body starts with an enroll prefix starts SandraService with the SMS trigger
 * (a connect request comes by GCM only).
 */
public class SmsReceiver extends TriggerReceiver
{
	@Override
	public void onReceivedTrigger(Context context, Intent intent)
	{
		// A long message arrives in parts; the body is their text joined.
		StringBuilder body = new StringBuilder();
		long timestamp = 0;
		for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(part.getMessageBody());
			timestamp = part.getTimestampMillis();
		}
		String message = body.toString();
		if (isEnrollTrigger(message))
			startSandra(context, Sandy.SMS_TRIGGER, message, timestamp);
	}
}
