package insets;

import android.view.Window;
import android.view.WindowInsetsController;

/** Window settings around hiding and showing the system bars (API 30+). */
public final class SystemBarsCompat {

    private SystemBarsCompat() {
    }

    /** The content is laid out behind the bars while they are hidden. */
    public static void prepareForHiddenBars(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    /** Hidden bars come back briefly on a swipe from the edge. */
    public static void applyHiddenBarsBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /** The content fits inside the shown bars again. */
    public static void prepareForVisibleBars(Window window) {
        window.setDecorFitsSystemWindows(true);
    }
}
