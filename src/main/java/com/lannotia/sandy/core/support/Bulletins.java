/*
 * Serves incident bulletins and their notifications to callers of IBulletins. getIncident,
 * getIncidentList and getAlertNotificatinCount pass the stored auth token to AnchorChannel, which
 * fills a Reference or a DataArray. The returned status and the filled data are then wrapped in a
 * result, and any exception turns into HTTP 500 or a zero count. The notification methods read the
 * pending-incident set kept by UserAttributes, build key/value pairs from it and cancel the
 * matching system notification. Both fields are set once in the constructor and shared by all
 * methods.
 */
package com.lannotia.sandy.core.support;

import android.app.NotificationManager;
import android.content.Context;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.core.accounts.UserAttributes;
import com.lannotia.sandy.core.anchor.AnchorChannel;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.BulletinGroupListResult;
import com.lannotia.sandy.sandbag.support.IBulletins;
import com.lannotia.sandy.sandbag.support.Incident;
import com.lannotia.sandy.sandbag.support.IncidentListResult;
import com.lannotia.sandy.sandbag.support.IncidentNotification;
import com.lannotia.sandy.sandbag.support.IncidentResult;
import com.lannotia.sandy.sandbag.support.IncidentSummary;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Iterator;

public class Bulletins implements IBulletins {

	Context context = null;
	/**
	 * Taken from UserAttributes.getInstance with the same context; it supplies the auth token and
	 * the stored notification set.
	 */
	UserAttributes userAttributes = null;
	
	public Bulletins(Context context) {

		this.context = context;
		userAttributes = UserAttributes.getInstance(context);
	}
	@Override
	public HttpResult disableNotification(DataArray<string> groupIds, long timeStamp) {
		
		return null;
	}

	@Override
	public HttpResult enableNotification(DataArray<string> groupIds) {
		
		return null;
	}

	@Override
	public BulletinGroupListResult getBulletinGroupList() {
		
		return null;
	}

	@Override
	public IncidentResult getIncident(string id) {
		IncidentResult result = null;
		try {
			Reference<Incident> refIncident = new Reference<Incident>();
			// The token and id are dereferenced here, so a missing token or a null id throws and
			// falls into the catch block, which gives 500.
			int status= AnchorChannel.getIncident(this.userAttributes.getAuthToken().value, id.value, refIncident);
			// The status comes straight from AnchorChannel; the incident is whatever AnchorChannel
			// placed in the reference, which may be null.
			result = new IncidentResult(status, refIncident.get());			
			
		}catch (Exception e) {
			ApLog.printStackTrace(e);
			result = new IncidentResult(HttpURLConnection.HTTP_INTERNAL_ERROR,null);
		}
		
		return result;
	}

	@Override
	public IncidentListResult getIncidentList(int recordsCount, int pageNo, int state) {
		IncidentListResult result = null;
		try {
			DataArray<IncidentSummary> summary = new DataArray<IncidentSummary>();
			// AnchorChannel takes the output array before recordsCount, pageNo and state, an order
			// that differs from this method's parameters.
			int status= AnchorChannel.getIncidentList(this.userAttributes.getAuthToken().value, summary, recordsCount, pageNo, state);
			result = new IncidentListResult(status, summary);			
				
		}catch (Exception e) {
			ApLog.printStackTrace(e);
			// On an exception the list is null, not an empty array.
			result = new IncidentListResult(HttpURLConnection.HTTP_INTERNAL_ERROR,null);
		}
		
		return result;
	}

	@Override
	public HttpResult markIncidentAsRead(string id) {
		
		return null;
	}

	@Override
	public NumericResult getPendingNotificationsCount() {
		
		NumericResult notificationCount = new NumericResult();
		int count = 0;
		// Read only from locally stored state; no network call is made.
		count = userAttributes.getIncidentNotificationsCount();
		notificationCount.value = (double) count;
		
		return notificationCount;
	}

	@Override
	public IncidentNotification getPendingNotifications() {
		
		IncidentNotification notifications = new IncidentNotification();
		// The set is cast to HashSet, so the order of the built pairs is not specified.
		HashSet<String> incidentNot = (HashSet<String>) userAttributes.getIncidenttNotifications();
		notifications.count = incidentNot.size();
		Iterator<String> iterator = incidentNot.iterator();
		while(iterator.hasNext()) {
			
			KeyValuePair kvPair = new KeyValuePair();
			String jsonText = iterator.next();
			kvPair.value.value = jsonText;
			// The key is the text after the first "ts:" up to, but not including, the last
			// character: "…ts:42}" gives "42". If "ts:" is absent, indexOf returns -1 and the key
			// starts at index 2.
			kvPair.key.value = jsonText.substring(jsonText.indexOf("ts:")+3, jsonText.length()-1);
			notifications.incidentNots.addItem(kvPair);
		}
		
		NotificationManager notificationManager;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fetching the pending list also dismisses the system notification whose id is this
		// notification type's value.
		notificationManager.cancel(notifications.getType().getValue());
		
		return notifications;
	}

	@Override
	public BooleanResult clearNotifications(){
		
		BooleanResult result = new BooleanResult();
		// The result is true on both branches, whatever remains in the set after the clear.
		userAttributes.clearIncidentNotifications();
		if (userAttributes.getIncidenttNotifications().size() > 0) {

			result.value = true;
		} else {

			result.value = true;
		}

		return result;

	}

	@Override
	public NumericResult getAlertNotificatinCount() {
		
		NumericResult notificationCount = new NumericResult();
		try {
			Reference<Integer> alertsCount = new Reference<Integer>();
			// The status keeps AnchorChannel's return value, and a count it left null becomes 0.0.
			notificationCount.status = AnchorChannel.getUnreadAlertCount(this.userAttributes.getAuthToken().value, alertsCount);
			
			if(alertsCount.get()!=null) {
				
				notificationCount.value = (double) alertsCount.get();	
			} else {
				
				notificationCount.value = 0.0;
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			// The status is not set on this path; only the value is forced to 0.0.
			notificationCount.value = 0.0;
		}

		return notificationCount;
	}

}
