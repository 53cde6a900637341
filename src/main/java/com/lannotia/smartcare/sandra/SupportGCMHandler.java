/*
 * Turns a support push message of the form "type data" into a notification object. The leading
 * word picks the type; the rest is saved in UserAttributes under that category. The stored total
 * becomes the object's count, and a system notification can be posted that opens an activity when
 * tapped. Unknown or unsupported types and any exception give null.
 */
package com.lannotia.smartcare.sandra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.core.accounts.UserAttributes;
import com.lannotia.sandy.sandbag.SandyNotification;
import com.lannotia.sandy.sandbag.support.ChatNotification;
import com.lannotia.sandy.sandbag.support.IncidentNotification;
import com.lannotia.sandy.sandbag.support.TicketNotification;
import com.lannotia.smartcare.R;

public class SupportGCMHandler {

	private static final String SUPPORT_CHAT_KEY = "chat_message";
	private static final String SUPPORT_BULLTEIN_KEY = "service_bulletin";
	private static final String SUPPORT_TICKET_KEY = "ticketing";
	
	private static final int NOTIFICATION_ID = 10000;

	Context context;
	
	public SupportGCMHandler(Context context) {
		this.context = context;
	}
	
	public SandyNotification.ISandyNotification handle(String message, boolean generateSystemNotification) {
		try {
			// Example: "  abc x y " trims to "abc x y", splits at the first space into "abc" and
			// "x y", and data becomes "x y".
			String typeString = message.trim().split(" ", 2)[0];
			// String.replace removes every occurrence of the type word, so it is also cut from
			// inside the data if it appears there.
			String data = message.replace(typeString, "").trim();
			SandyNotification.Type type = SandyNotification.Type.getType(typeString);
			// The casts below rely on create returning the class matching each type; a mismatch
			// throws, is caught, and yields null.
			SandyNotification.ISandyNotification notification = type.create();
			switch (type) {
				case Chat:
					ChatNotification cn = (ChatNotification) notification;
					SandyNotification.ISandyNotification  n = cn;
					UserAttributes.getInstance(context).saveChatNotification(data);
					// Counted after saving, so it includes this message: two stored before gives
					// 3.
					cn.offlineMessageCount = UserAttributes.getInstance(context).getChatNotifications().size();
					if (generateSystemNotification) {
						generateSystemNotification(n);
					}
					return n;

				case Bulletins:
					IncidentNotification nb = (IncidentNotification) notification;
					UserAttributes.getInstance(context).saveIncidenttNotification(data);
					nb.count = UserAttributes.getInstance(context).getIncidenttNotifications().size();
					if (generateSystemNotification) {
						generateSystemNotification(nb);
					}
					return (SandyNotification.ISandyNotification) nb;

				case Ticketing:
					TicketNotification tn = (TicketNotification) notification;
					UserAttributes.getInstance(context).saveTicketNotification(data);
					tn.count = UserAttributes.getInstance(context).getTicketNotifications().size();
					if (generateSystemNotification) {
						generateSystemNotification(tn);
					}
					return (SandyNotification.ISandyNotification) tn;

                // These types store nothing and fall through to the null return.
                case SecondLogin:
                case None:
                    break;
            }

		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}

		return null;
	}
	
	/**
	 * FLAG_INSISTENT repeats the sound until the notification is opened or cancelled; auto-cancel
	 * removes it on tap. The tap launches the activity named by the ScueActivity resource with
	 * fromnotification set. Request code 1000 with FLAG_UPDATE_CURRENT reuses one PendingIntent
	 * and refreshes its extras.
	 */
	private void generateSystemNotification(SandyNotification.ISandyNotification notification) {
		
		Notification n = new Notification.Builder(context)
				.setSmallIcon(R.drawable.valet_logo)
				.setContentTitle(context.getString(R.string.PRODUCT_NAME))
				.setContentText(notification.getSystemNotification())
				.getNotification();
		n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		ComponentName cn = ComponentName.unflattenFromString(context.getPackageName() + "/"  + context.getString(R.string.ScueActivity));
		Intent resultIntent = new Intent();
		resultIntent.setComponent(cn);
		resultIntent.putExtra("fromnotification", true);
		PendingIntent p1 = PendingIntent.getActivity(context, 1000, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = p1;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id comes from the notification type, so a new message of the same type replaces the
		// earlier system notification.
		nm.notify(notification.getType().getValue(), n);
		
	}

}
