/*
 * Handles support tickets for ITicketing. createTicket, addComment, getTicket, getTicketList and
 * getTicketNotificatinCount pass the stored auth token to AnchorChannel, which fills a Reference
 * or a DataArray, and wrap the returned HTTP status with that data. Most of these preset the
 * status to 500, so a throw before AnchorChannel returns reports 500, while a throw after it keeps
 * the real status. The pending-notification methods read and clear the ticket set kept in
 * UserAttributes and cancel the matching system notification.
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
import com.lannotia.sandy.sandbag.support.ITicketing;
import com.lannotia.sandy.sandbag.support.Ticket;
import com.lannotia.sandy.sandbag.support.TicketComment;
import com.lannotia.sandy.sandbag.support.TicketIdResult;
import com.lannotia.sandy.sandbag.support.TicketListResult;
import com.lannotia.sandy.sandbag.support.TicketNotification;
import com.lannotia.sandy.sandbag.support.TicketResult;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Iterator;

public class Ticketing implements ITicketing {

	Context context = null;

	/**
	 * Fetched once in the constructor; it supplies the auth token and the stored ticket
	 * notification set.
	 */
	private final UserAttributes userAttributes;

	public Ticketing(Context context) {

		this.context = context;

		userAttributes = UserAttributes.getInstance(context);
	}

	@Override
	public HttpResult addComment(string id, TicketComment comment) {

		TicketIdResult result = null;
		// Preset so the catch block reports 500 when the exception comes before AnchorChannel
		// returns.
		int status = HttpURLConnection.HTTP_INTERNAL_ERROR;
		try {
			Reference<String> refTicId = new Reference<String>();
			// The whole comment object is passed on; only the HTTP status comes back.
			status = AnchorChannel.addTicketComment(
					this.userAttributes.getAuthToken().value,
					id.value, comment);
			result = new TicketIdResult(status, refTicId.get());

		} catch (Exception e) {
			ApLog.printStackTrace(e);
			// Built with the status alone, so no ticket id is set.
			result = new TicketIdResult(status);
		}

		return result;
	}

	/*
	 	Not Implemented
	 */
	@Override
	public HttpResult changeStatus(string id, string status, TicketComment comment) {

		return null;
	}

	@Override
	public TicketIdResult createTicket(Ticket ticket) {
		
		TicketIdResult result = null;
		int status = HttpURLConnection.HTTP_INTERNAL_ERROR;
		try {
			Reference<String> refTicId = new Reference<String>();
			// Only the subject and description text of the ticket are sent; a null ticket or field
			// throws and yields the preset 500.
			status = AnchorChannel.createTicket(this.userAttributes
					.getAuthToken().value, ticket.subject.value,
					ticket.description.value, refTicId);
			// The new ticket's id is whatever AnchorChannel placed in the reference.
			result = new TicketIdResult(status, refTicId.get());

		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result = new TicketIdResult(status);
		}

		return result;

	}

	/*
		 	Not Implemented
	*/
	@Override
	public HttpResult disableNotifications(DataArray<string> ids, long timeStamp) {
	
		return null;
	}

	@Override
	public NumericResult getPendingNotificationsCount() {
		
		NumericResult notificationCount = new NumericResult();
		int count = 0;
		// Read from local state only; no network call is made.
		count = userAttributes.getTicketNotificationsCount();
		notificationCount.value = (double) count;
		return notificationCount;
	}

	@Override
	public TicketNotification getPendingNotifications() {
		
		TicketNotification notifications = new TicketNotification();
		// Taken from a HashSet, so the order of the built pairs is not specified.
		HashSet<String> incidentNot = (HashSet<String>) userAttributes.getTicketNotifications();
		notifications.count = incidentNot.size();
		Iterator<String> iterator = incidentNot.iterator();
		while( iterator.hasNext()) {
			
			KeyValuePair kvPair = new KeyValuePair();
			String jsonText = iterator.next();
			kvPair.value.value = jsonText;
			// The key is the text after "ts:" without the final character: "…ts:42}" gives "42".
			kvPair.key.value = jsonText.substring(jsonText.indexOf("ts:")+3, jsonText.length()-1);
			notifications.ticketNots.addItem(kvPair);
			
		}
		
		NotificationManager notificationManager;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fetching the list dismisses the system notification whose id is the ticket notification
		// type's value.
		notificationManager.cancel(notifications.getType().getValue());
		
		return notifications;
	}

	/*
	 	Not Implemented
	*/
	@Override
	public HttpResult enableNotifications(DataArray<string> ids) {

		return null;
	}

	@Override
	public TicketResult getTicket(string id) {

		TicketResult result = null;
		int status = HttpURLConnection.HTTP_INTERNAL_ERROR;
		try {
			Reference<Ticket> ticketRef = new Reference<Ticket>();
			// The status preset to 500 stays if getAuthToken() or id is null and the call throws.
			status = AnchorChannel.getTicketInfo(
					this.userAttributes.getAuthToken().value,
					id.value, ticketRef);
			result = new TicketResult(status, ticketRef.get());

			
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result = new TicketResult(status);
		}

		return result;
	}

	@Override
	public TicketListResult getTicketList(int state, int recordsCount, int pageNo) {

		TicketListResult result = null;
		int status = HttpURLConnection.HTTP_INTERNAL_ERROR;
		try {
			DataArray<Ticket> tickets = new DataArray<Ticket>();
			// Here the order state, recordsCount, pageNo matches this method's parameters, with
			// the output array last.
			status = AnchorChannel.getTicketsList(
					this.userAttributes.getAuthToken().value, state, recordsCount,
					pageNo, tickets);
			result = new TicketListResult(status, tickets);
			
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			// On failure the list is null, not an empty array.
			result = new TicketListResult(status,
					null);
		}

		return result;
	}

	@Override
	public BooleanResult clearNotifications() {

		BooleanResult result = new BooleanResult();

		// The result is true on both branches, whatever remains after the clear.
		userAttributes.clearTicketNotifications();
		if (userAttributes.getTicketNotifications().size() > 0) {

			result.value = true;
		} else {

			result.value = true;
		}

		return result;

	}

	@Override
	public NumericResult getTicketNotificatinCount() {
		
		NumericResult notificationCount = new NumericResult();
		try {
			Reference<Integer> ticketsCount = new Reference<Integer>();
			// The status keeps AnchorChannel's return value, and a count it left null becomes 0.0.
			notificationCount.status = AnchorChannel.getUnreadTicketCount(this.userAttributes.getAuthToken().value, ticketsCount);
			
			if(ticketsCount.get()!=null) {
				
				notificationCount.value = (double) ticketsCount.get();	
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
