/*
 * Shared constants and helpers for tag strings, overlay window types and tutorial file locations.
 * The path helpers build on one another, and getDialogLayoutType picks a window type from the
 * running API level.
 */
package com.lannotia.tutorials;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import java.io.File;

public final class Constants {

	public static final String TAG = "accessibility";
	public static final String TAG_TYPE_DEFAULT = "Default";
	public static final String TAG_TYPE_SYS_OVERLAY = "SysOverlay";
	public static final String TAG_TYPE_CONFIRMATION = "Confirmation";
	public final static int WHITEBOARD_NEW_GUIDE_LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	public static final String AUDIO_ON = "AudioOn";
	public static final String GENIE_SETTINGS = "GenieSettings";
	public static final int LAYOUT_TYPE_API_25 = WindowManager.LayoutParams.TYPE_PHONE;
	public static final int LAYOUT_TYPE_ABOVE_API_25 = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

	public enum Interruption { WRONG_STEP_SELECTED, USER_INACTIVE };

	public static final Object WRONG_STEP_SELECTED = "wrong_step_selected";

	private static final int DIALOG_LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_TOAST;

	/**
	 * Private cache folder under the app's internal files directory; nothing here creates it.
	 */
	public static String getTutorialsCachePath(Context c){
		return c.getFilesDir().toString() + File.separator + "genie_tutorial_cache";
	}

	/**
	 * Folder under the shared public Downloads directory, so files placed there lie outside
	 * app-private storage.
	 */
	public static String getNewTutorialsPath(Context c){
		String dirPath = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		return dirPath + File.separator + "genie_new_tutorials";
	}

	/**
	 * Example: uuid "abc" gives <filesDir>/genie_tutorial_cache/abc.astor; the File is only a path
	 * and is neither created nor checked.
	 */
	public static File getCachedTutorialFile(Context c, String tutorialUuid) {
		return new File(getTutorialsCachePath(c) + File.separator + tutorialUuid + ".astor");
	}

	public static File getNewTutorialFile(Context c, String tutorialUuid) {
		return new File(getNewTutorialsPath(c) + File.separator + tutorialUuid + ".astor");
	}

	/**
	 * Example: API 26 or later gives TYPE_APPLICATION_OVERLAY, API 25 exactly gives TYPE_PHONE,
	 * and API 24 or lower falls through to TYPE_TOAST.
	 */
	public static int getDialogLayoutType() {
		// The overlay window type depends on the API level
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
			return LAYOUT_TYPE_ABOVE_API_25;
		else {
			if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
				return LAYOUT_TYPE_API_25;
			else
				return DIALOG_LAYOUT_TYPE;
		}
	}

}
