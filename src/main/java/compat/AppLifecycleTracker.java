package compat;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Base of the framework's own screens: an Activity that gives its window's action bar as a
 * SupportActionBar.
 */
public class AppLifecycleTracker extends Activity {
    private SupportActionBar supportActionBar;

    /** The window's action bar; null when the screen's theme has none. */
    public SupportActionBar getSupportActionBar() {
        ActionBar actionBar = getActionBar();
        if (supportActionBar == null && actionBar != null) {
            supportActionBar = new SupportActionBar(actionBar);
        }
        return supportActionBar;
    }
}
