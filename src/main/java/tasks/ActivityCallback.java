package tasks;

import android.app.Activity;

/** The web view's way to close its activity, when the page closes its window. */
public class ActivityCallback implements Runnable {

    /** The number the call site gives this callback. */
    public final int id;
    private final Activity activity;

    public ActivityCallback(int id, Activity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
