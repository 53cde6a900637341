package ui;

import android.app.Activity;

/** Base of the framework's own screens (a plain Activity). */
public class AppLifecycleTracker extends Activity {
}
