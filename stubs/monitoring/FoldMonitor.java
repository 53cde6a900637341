/*
 * Stand-in for the androidx.window-based fold monitor (window layout info is not available on
 * this platform): it knows of no folding feature, so foldState stays null, which the display
 * service reports as "UNKNOWN"; starting reports that state once.
 */
package monitoring;

import android.app.Activity;

import com.dortatix.framework.services.display.DisplayCapabilities;

import org.json.JSONObject;

public class FoldMonitor {

    public JSONObject foldState;
    private final DisplayCapabilities displayCapabilities;

    public FoldMonitor(Activity activity, DisplayCapabilities displayCapabilities) {
        this.displayCapabilities = displayCapabilities;
    }

    public void startMonitoring() {
        displayCapabilities.onFoldChanged(foldState);
    }

    public void stopMonitoring() {
    }
}
