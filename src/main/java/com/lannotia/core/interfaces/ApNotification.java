/*
 * Owns one ongoing status notification with custom Chat, Pause, End and status-text buttons. Each
 * button fires a broadcast on ACTION whose "NotificationAP" extra names it. get creates the single
 * instance on first use, and the constructor builds the notification and its RemoteViews once.
 * Later calls such as setState, modifyChatClick or setStreamStatus edit those RemoteViews and then
 * repost the notification under the same id, replacing the one shown. setState maps session states
 * to status text and button visibility, and cancel removes the notification.
 */
package com.lannotia.core.interfaces;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.lannotia.core.R;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.strings.ApStrings;
import com.lannotia.core.utils.AppUtils;

public class ApNotification {
	/**
	 * Every button broadcast uses this action; a receiver tells the buttons apart by the
	 * "NotificationAP" extra.
	 */
	public static final String ACTION = "com.lannotia.remotecontrol.notifications";

	/**
	 * Used as the channel id, the channel name and the ticker text.
	 */
	private static final String TICKER_TEXT = "com.lannotia.notification";
	/**
	 * Read by setState in the connected state to pick the non-privileged status text.
	 */
	public static boolean bMediaProjectionAccepted = false;
	
	private static ApNotification apNotification = null;
	private Context context = null;
	public enum ApNotificationState{
		init,
		connecting,
		auth,
		connected,
		suspended,
		rc_exit,
		diag_connected,
		streaming,
		media_projection,
		knox_acceptence,
	}
	ApNotificationState state = ApNotificationState.init;
	/**
	 * Posting and cancelling both use this id, so each update replaces the same notification.
	 */
	private int NOTIFICATION_ID = 0x8000;
	private Notification notification = null;
	private RemoteViews  remoteViews = null;
	public  String statusText = null;
	private boolean licenseStatus = false;
	
	private ApNotification(Context context){
		this.context = context;
		/** Initializing Notification.**/
		Notification.Builder builder;
		// From API 26 a notification shows only on a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// IMPORTANCE_LOW shows the notification without sound.
			notificationManager.createNotificationChannel(new NotificationChannel(TICKER_TEXT,
					TICKER_TEXT, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, TICKER_TEXT);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.valet_notification_icon);
		builder.setTicker(TICKER_TEXT);
		// API 16 added build(); older releases use getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
		// These RemoteViews are kept and changed by later calls; edits show only when
		// updateNotification reposts.
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);

		/** Attaching actions and intent to the Notification.**/
		Intent cIntent = new Intent(ACTION);
		cIntent.putExtra("NotificationAP", "Chat");
		// Request codes 1 to 4 keep the four pending intents distinct, since intents that differ
		// only in extras would otherwise match. FLAG_CANCEL_CURRENT replaces any earlier one with
		// the same code.
		PendingIntent chatIntent = PendingIntent.getBroadcast(context, 1,
				cIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.buttonChat, chatIntent);
		Intent pIntent = new Intent(ACTION);
		pIntent.putExtra("NotificationAP", "Pause");
		PendingIntent pauseIntent = PendingIntent.getBroadcast(context, 2,
				pIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.buttonPause, pauseIntent);
		Intent eIntent = new Intent(ACTION);
		eIntent.putExtra("NotificationAP", "End");
		PendingIntent EndIntent = PendingIntent.getBroadcast(context, 3,
				eIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.buttonEnd, EndIntent);

		Intent pinIntent = new Intent(ACTION);
		pinIntent.putExtra("NotificationAP", "PinEntry");
		PendingIntent pPinIntent = PendingIntent.getBroadcast(context, 4,
				pinIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Tapping the status text starts as PinEntry; settextStatusPendingIntent later swaps this
		// action under the same request code 4.
		remoteViews.setOnClickPendingIntent(R.id.textStatus, pPinIntent);
		notification.contentView = remoteViews;
		// The ongoing and no-clear flags stop the user from swiping the notification away.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		

	
	}
	private void updateNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifying again with the same id replaces the shown notification in place.
		notificationManager.notify(NOTIFICATION_ID, this.notification);
	}

	/**
	 * Only the first call's context is kept; contexts passed later are ignored.
	 */
	public static ApNotification get(Context context) {
		if (apNotification == null) {
			apNotification = new ApNotification(context);
		}
		return apNotification;
	}

	public Notification getNotification() {
		return notification;
	}

	public int getNotificationId() {
		return NOTIFICATION_ID;
	}
	/**
	 * Stores the state, picks statusText and button visibility for it, then writes the text and
	 * reposts. Where ApStrings has a non-empty in-progress text, it wins over the packaged
	 * resource string.
	 */
	public void setState(ApNotificationState state){
		this.state = state;
		switch(state){
			case init:
			case connecting:
				// init and connecting fall through to the same connecting text, with Pause and
				// Chat hidden.
				statusText = ApStrings.APPLICATION_STATUS_CONNECTING.get();
				remoteViews.setViewVisibility(R.id.buttonPause, View.GONE);
				remoteViews.setViewVisibility(R.id.buttonChat, View.GONE);
				break;
			case auth:
				statusText = ApStrings.APPLICATION_STATUS_SELECT_TO_ENTER_PIN.get();
				remoteViews.setViewVisibility(R.id.buttonPause, View.GONE);
				remoteViews.setViewVisibility(R.id.buttonChat, View.GONE);
				settextStatusPendingIntent("PinEntry");
				break;
			case connected:
				// Privileged devices get the in-progress text and a visible Pause button.
				// Otherwise the text changes only once media projection was accepted; if not,
				// statusText keeps its previous value.
				if(AppUtils.checkDumpPrivileged(context)) {
					statusText = context.getResources().getText(R.string.APPLICATION_STATUS_IN_PROGRESS).toString();
					remoteViews.setViewVisibility(R.id.buttonPause, View.VISIBLE);
				} else if(bMediaProjectionAccepted){
					if(ApStrings.APPLICATION_STATUS_IN_PROGRESS_RV.get().length()>0)
						statusText = ApStrings.APPLICATION_STATUS_IN_PROGRESS_RV.get();
					else statusText = context.getResources().getText(R.string.APPLICATION_STATUS_IN_PROGRESS_RV).toString();
					remoteViews.setViewVisibility(R.id.buttonPause, View.GONE);
				}
				break;
			// Unlike connected, streaming always sets a text: when not privileged it uses the RV
			// in-progress text, whatever the media projection flag.
			case streaming:
				if(AppUtils.checkDumpPrivileged(context)) {
					statusText = context.getResources().getText(R.string.APPLICATION_STATUS_IN_PROGRESS).toString();
					remoteViews.setViewVisibility(R.id.buttonPause, View.VISIBLE);
				}else{
					if(ApStrings.APPLICATION_STATUS_IN_PROGRESS_RV.get().length()>0)
						statusText = ApStrings.APPLICATION_STATUS_IN_PROGRESS_RV.get();
					else statusText = context.getResources().getText(R.string.APPLICATION_STATUS_IN_PROGRESS_RV).toString();
					remoteViews.setViewVisibility(R.id.buttonPause, View.GONE);
				}
				ApLog.i("PAUSE notification");
				break;
			case suspended:
				// Suspended shows the same text as connecting.
				statusText = ApStrings.APPLICATION_STATUS_CONNECTING.get();
				remoteViews.setViewVisibility(R.id.buttonPause, View.GONE);
				remoteViews.setViewVisibility(R.id.buttonChat, View.GONE);
				break;
			// rc_exit hides both Pause and Chat regardless of privilege.
			case rc_exit:
				if(AppUtils.checkDumpPrivileged(context)) {
					statusText = context.getResources().getText(R.string.APPLICATION_STATUS_IN_PROGRESS).toString();
				}else{
					if(ApStrings.APPLICATION_STATUS_IN_PROGRESS_RV.get().length()>0)
						statusText = ApStrings.APPLICATION_STATUS_IN_PROGRESS_RV.get();
					else statusText = context.getResources().getText(R.string.APPLICATION_STATUS_IN_PROGRESS_RV).toString();
				}
				remoteViews.setViewVisibility(R.id.buttonPause, View.GONE);
				remoteViews.setViewVisibility(R.id.buttonChat, View.GONE);
				break;
			// diag_connected leaves both button visibilities as they were.
			case diag_connected:
				if(AppUtils.checkDumpPrivileged(context)) {
					statusText = context.getResources().getText(R.string.APPLICATION_STATUS_IN_PROGRESS).toString();
				}else{
					if(ApStrings.APPLICATION_STATUS_IN_PROGRESS_RV.get().length()>0)
						statusText = ApStrings.APPLICATION_STATUS_IN_PROGRESS_RV.get();
					else statusText = context.getResources().getText(R.string.APPLICATION_STATUS_IN_PROGRESS_RV).toString();
				}
				break;
			case media_projection:
				statusText = context.getResources().getText(R.string.MEDIA_PROJECTION_NOTIFICATION).toString();
				remoteViews.setViewVisibility(R.id.buttonPause, View.GONE);
				// A tap on the status text now broadcasts MediaProjection instead of PinEntry.
				settextStatusPendingIntent("MediaProjection");
				break;
			case knox_acceptence:
				settextStatusPendingIntent("Knox");
				statusText = context.getResources().getText(R.string.KNOX_LICENSE_ACCEPTENCE).toString();
				remoteViews.setViewVisibility(R.id.buttonPause, View.GONE);
				break;
		}

		// Runs for every state; for connected with neither branch taken, this writes the earlier
		// text again.
		remoteViews.setTextViewText(R.id.textStatus, statusText);
		updateNotification();
	}
	
	/**
	 * Request code 4 with FLAG_CANCEL_CURRENT replaces the previous status-text pending intent, so
	 * only the latest Action is sent.
	 */
	public void settextStatusPendingIntent(String Action) {
		Intent pinIntent = new Intent(ACTION);
		pinIntent.putExtra("NotificationAP", Action);
		PendingIntent pPinIntent = PendingIntent.getBroadcast(context, 4,
				pinIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.textStatus, pPinIntent);
	}

	/**
	 * Reposts the notification without changing the views.
	 */
	public void setChatStatus(boolean chatStatus) {
		this.updateNotification();
	}
	
	/**
	 * true restores the Chat broadcast with its original request code 1; false removes the click
	 * action.
	 */
	public void modifyChatClick(boolean isClick ){

		if (isClick) {
			Intent cIntent = new Intent(ACTION);
			cIntent.putExtra("NotificationAP", "Chat");
			PendingIntent chatIntent = PendingIntent.getBroadcast(context, 1, cIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.buttonChat, chatIntent);
		} else {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				remoteViews.setOnClickPendingIntent(R.id.buttonChat, null);
			}else {//for versions below 4.1
				//Set an empty intent to remove the click action.
				PendingIntent mPendingIntent = PendingIntent.getActivity(context, 1, new Intent(),
						PendingIntent.FLAG_CANCEL_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.buttonChat, mPendingIntent);	
			}

		}
		this.updateNotification();
	}
	/**
	 * Mirrors modifyChatClick for the Pause button, using request code 2.
	 */
	public void modifyStreamClick(boolean isClick){
		if (isClick) {
			Intent pIntent = new Intent(ACTION);
			pIntent.putExtra("NotificationAP", "Pause");
			PendingIntent pauseIntent = PendingIntent.getBroadcast(context, 2, pIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.buttonPause, pauseIntent);
		}
		else {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				remoteViews.setOnClickPendingIntent(R.id.buttonPause, null);
			}else {//for versions below 4.1
				//Set an empty intent to remove the click action.
				PendingIntent mPendingIntent = PendingIntent.getActivity(context, 2, new Intent(),
						PendingIntent.FLAG_CANCEL_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.buttonPause, mPendingIntent);
			
			}


		}
		this.updateNotification();
	}

	public void setStreamStatus(boolean isFlagSet){
		// true shows the pause icon and false the play icon, on the same button.
		remoteViews.setImageViewResource(R.id.buttonPause,isFlagSet ? R.drawable.icon_notification_pause
				: R.drawable.icon_notification_play);
		this.updateNotification();
	}

	/* cancel the notification permanently for that app */
	public void cancel(){
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Only stored here; setState does not read it.
	 */
	public void setLicenseStatus(boolean licenseStatus) {
		this.licenseStatus = licenseStatus;
	}
	public boolean getLicenseStatus(){
		return this.licenseStatus;
	}
}
