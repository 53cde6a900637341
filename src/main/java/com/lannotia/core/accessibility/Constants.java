/*
 * Holds the shared log tag, a timeout and two settings names. Builds tutorial file locations
 * inside the app's internal files directory.
 */
package com.lannotia.core.accessibility;

import android.content.Context;

import java.io.File;

public final class Constants {
    public static final String TAG = "accessibility";

    public static final long WAIT_FOR_PACKAGE_NAME_TIMEOUT_MS = 250;


    public static final String GENIE_SETTINGS = "GenieSettings";
    public static final String AUDIO_ON = "AudioOn";

    public static String getTutorialsCachePath(Context context) {
        return context.getFilesDir().toString() + File.separator + "genie_tutorial_cache";
    }

    public static String getNewTutorialsPath(Context context) {
        return context.getFilesDir().toString() + File.separator + "genie_new_tutorials";
    }


    /**
     * Maps a tutorial id to a file. For example, id abc gives
     * <filesDir>/genie_tutorial_cache/abc.astor. Only the path is built; nothing is created or
     * checked.
     */
    public static File getCachedTutorialFile(Context context, String tutorialUuid) {
        return new File(getTutorialsCachePath(context) + File.separator + tutorialUuid + ".astor");
    }

    public static File getNewTutorialFile(Context context, String tutorialUuid) {
        return new File(getNewTutorialsPath(context) + File.separator + tutorialUuid + ".astor");
    }


}
