/*
 * Shows toasts through a broadcast. showToastLong and showToastShort put the text, a location and
 * a duration ordinal into an intent delivered within the app's own package. onReceive unpacks
 * these values, maps them to a gravity and a length, and shows an android.widget.Toast.
 */
package com.lannotia.core.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.lannotia.core.logger.ApLog;

public class Toast extends android.content.BroadcastReceiver {

	private static final String TOAST_INTENT = "lannotia.toast";

	public enum LOCATION {
		TOP, BOTTOM
	}

	public enum DURATION {
		LONG, SHORT
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with no action are ignored.
		if (intent == null || intent.getAction() == null)
			return;
		if (intent.getAction().equals(TOAST_INTENT)) {
			String toaststring = null;
			// With missing extras these defaults of 0 apply, which equal LOCATION.TOP and
			// DURATION.LONG ordinals.
			int location = 0;
			int duration = 0;
			if (intent.hasExtra("toast")) {
				try {
					toaststring = intent.getExtras().getString("toast");
				} catch (Exception ex) {
					ApLog.printStackTrace(ex);
				}
			}
			if (intent.hasExtra("location")) {
				try {
					location = intent.getExtras().getInt("location");
				} catch (Exception ex) {
					ApLog.printStackTrace(ex);
				}
			}
			if (intent.hasExtra("duration")) {
				try {
					duration = intent.getExtras().getInt("duration");
				} catch (Exception ex) {
					ApLog.printStackTrace(ex);
				}
			}
			// Without text nothing is shown, whatever location and duration were sent.
			if (toaststring != null) {
				// The location extra is compared with the enum ordinal: 0 gives Gravity.TOP, and
				// any other value, for example 1 or 48, gives Gravity.BOTTOM.
				if (location == LOCATION.TOP.ordinal())
					location = Gravity.TOP;
				else
					location = Gravity.BOTTOM;
				// SHORT's ordinal is 1. Any other value, including the default 0, shows a long
				// toast.
				if (duration == DURATION.SHORT.ordinal())
					Toast.showShortToast(context, toaststring, location);
				else
					Toast.showLongToast(context, toaststring, location);
			}
		}
	}

	public static void showToastLong(Context context, String text, int location) {
		Intent intent = new Intent(TOAST_INTENT);
		// Restricting the package keeps delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("toast", text);
		intent.putExtra("location", location);
		intent.putExtra("duration", DURATION.LONG.ordinal());
		context.sendBroadcast(intent);
	}

	private static void showLongToast(Context context, String text, int location) {
		android.widget.Toast toast = android.widget.Toast.makeText(context,
				text, android.widget.Toast.LENGTH_LONG);
		toast.setGravity(location, 0, 0);
		toast.show();
	}

	public static void showToastShort(Context context, String text, int location) {
		Intent intent = new Intent(TOAST_INTENT);
		intent.setPackage(context.getPackageName());
		intent.putExtra("toast", text);
		intent.putExtra("location", location);
		intent.putExtra("duration", DURATION.SHORT.ordinal());
		context.sendBroadcast(intent);
	}

	private static void showShortToast(Context context, String text,
			int location) {
		android.widget.Toast toast = android.widget.Toast.makeText(context,
				text, android.widget.Toast.LENGTH_SHORT);
		// For short toasts, gravity is set only for TOP. Bottom requests keep the platform's
		// default toast position.
		if (location == Gravity.TOP)
			toast.setGravity(location, 0, 0);
		toast.show();
	}

}
