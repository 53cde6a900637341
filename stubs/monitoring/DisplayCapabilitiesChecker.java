/*
 * Stand-in for the androidx.window-based dual/rear screen checker (window-area extensions are not
 * available on this platform): both capabilities are UNSUPPORTED, there is no area info and no
 * session; starting reports both statuses once.
 */
package monitoring;

import android.app.Activity;

import com.dortatix.framework.services.display.DisplayCapabilities;

import java.util.concurrent.Executor;

import f0.WindowAreaController;
import f0.g_2;
import f0.u_2;

public class DisplayCapabilitiesChecker {

    public g_2 dualStatus = g_2.c;
    public g_2 rearStatus = g_2.c;
    public boolean isChecking = false;
    public Object dualScreenSession;
    public Object rearScreenSession;
    public u_2 dualWindowAreaInfo;
    public u_2 rearWindowAreaInfo;
    public final WindowAreaController windowAreaController = new WindowAreaController();
    public final Activity activity;
    public final Executor executor;
    private final DisplayCapabilities displayCapabilities;

    public DisplayCapabilitiesChecker(Activity activity, DisplayCapabilities displayCapabilities) {
        this.activity = activity;
        this.displayCapabilities = displayCapabilities;
        this.executor = activity.getMainExecutor();
    }

    public String getDualStatus() {
        return dualStatus.toString();
    }

    public String getRearStatus() {
        return rearStatus.toString();
    }

    public void startChecking() {
        isChecking = true;
        displayCapabilities.onDualCapabilityChanged(getDualStatus());
        displayCapabilities.onRearCapabilityChanged(getRearStatus());
    }

    public void stopChecking() {
        isChecking = false;
    }

    public void stopDualScreen() {
        dualScreenSession = null;
    }

    public void stopRearScreen() {
        rearScreenSession = null;
    }
}
