/*
 * Starts the activity named by a package and class in a new or existing task, brought to the
 * front. It adds a boolean extra the started activity can read to tell it was launched this way.
 */
package com.lannotia.core.accessibility.utils;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public final class GenieUtils 
{

	private static final String TAG = "accessibility";
	public static final String KEY_BRING_APP_FRONT = "bringAppFront";

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean bringAppToFront(Context context, String pkgName, String activityClsName) 
	{
		
		Log.d(TAG, "Bring to front: " + pkgName + "/" + activityClsName);

		final String pkgName2 = pkgName + "/" + activityClsName;
		// unflattenFromString expands a class name that starts with "." against the package.
		// Example: ("com.x", ".Main") becomes com.x/com.x.Main.
		final ComponentName componentName = ComponentName.unflattenFromString(pkgName2);

		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		i.setComponent(componentName);
		// The extra is set to true under KEY_BRING_APP_FRONT, which the receiving activity can
		// check.
		i.putExtra(KEY_BRING_APP_FRONT, true);

		context.startActivity(i);

		return true;
	}
}
