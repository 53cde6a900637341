/*
 * Serves chat notification data for IChat from the pending chat set kept in UserAttributes,
 * without any network call. getPendingNotifications turns each stored text into a key/value pair
 * keyed by its "ts:" suffix, then cancels the matching system notification. The count and clear
 * methods read or reset that same store.
 */
package com.lannotia.sandy.core.support;

import android.app.NotificationManager;
import android.content.Context;

import com.lannotia.sandy.core.accounts.UserAttributes;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.support.ChatNotification;
import com.lannotia.sandy.sandbag.support.IChat;
import com.lannotia.sandy.sandbag.support.UserListResult;

import java.util.HashSet;
import java.util.Iterator;

public class Chat implements IChat {

	Context context = null;

	/**
	 * Fetched once in the constructor; every notification method reads the chat set through it.
	 */
	private final UserAttributes userAttributes;

	public Chat(Context context) {

		this.context = context;

		userAttributes = UserAttributes.getInstance(context);
	}

	@Override
	public UserListResult getUserList() {
		return null;
	}

	@Override
	public SResult sendContent(String userId, String mediaType, String b64Content) {
		return null;
	}

	@Override
	public ChatNotification getPendingNotifications() {

		ChatNotification notifications = new ChatNotification();
		HashSet<String> incidentNot = (HashSet<String>) userAttributes
				.getChatNotifications();
		// Counts distinct stored texts, since they come from a set.
		notifications.offlineMessageCount = incidentNot.size();
		Iterator<String> iterator = incidentNot.iterator();
		while (iterator.hasNext()) {

			KeyValuePair kvPair = new KeyValuePair();
			String jsonText = iterator.next();
			kvPair.value.value = jsonText;
			// Same extraction as the incident and ticket notifications: "…ts:42}" yields the key
			// "42".
			kvPair.key.value = jsonText.substring(jsonText.indexOf("ts:") + 3,
					jsonText.length() - 1);
			notifications.chatNots.addItem(kvPair);
		}

		NotificationManager notificationManager;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the system notification whose id equals the chat notification type's value.
		notificationManager.cancel(notifications.getType().getValue());
		
		return notifications;
	}

	@Override
	public NumericResult getPendingNotificationsCount() {

		NumericResult notificationCount = new NumericResult();
		int count = 0;
		count = userAttributes.getChatNotificationsCount();
		notificationCount.value = (double) count;
		return notificationCount;
	}

	@Override
	public BooleanResult clearNotifications() {

		BooleanResult result = new BooleanResult();
		// null is passed as the argument; the result is true on both branches.
		userAttributes.clearChatNotifications(null);
		if( userAttributes.getChatNotifications().size() > 0) {
			
			result.value = true;
		}
		else {

			result.value = true;
		}
		
		return result;
	}

	@Override
	public SResult sendText(String userId, String message) {
		return null;
	}
}
