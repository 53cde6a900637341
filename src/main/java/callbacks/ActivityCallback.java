package callbacks;

import android.app.Activity;

/**
 * The launcher's part once its intent has been handed on: the launcher shows nothing of its own,
 * so it closes.
 */
public final class ActivityCallback implements Runnable {

    /** The number the call site gives this callback. */
    public final int id;
    public final Activity activity;

    public ActivityCallback(int id, Activity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
