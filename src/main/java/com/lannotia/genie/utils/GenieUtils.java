/*
 * Launches or brings forward an activity named by its package and class, starting it from any
 * Context.
 */
package com.lannotia.genie.utils;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class GenieUtils {

	 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	 public static boolean bringAppToFront(Context context, String currentPackage, String currentActivity)
	 {
		 // Builds the flattened package/class form that ComponentName.unflattenFromString expects.
		 String name = currentPackage + "/" + currentActivity;
		 
	     ComponentName cn = ComponentName.unflattenFromString(name);

	     Intent intent = new Intent();
	     // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
	     intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
	             Intent.FLAG_ACTIVITY_NEW_TASK);
	     intent.setComponent(cn);
	     context.startActivity(intent);

	     return true;
	 }
}
