package activity;

import android.app.ActivityOptions;
import android.os.Build;

/** Lets a PendingIntent built with these options start its activity from the background. */
public final class BackgroundStartHelper {

    private BackgroundStartHelper() {
    }

    public static ActivityOptions allowBackgroundStart(ActivityOptions options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
        }
        return options;
    }
}
