/*
 * Stand-in for the androidx.window-based dual/rear screen checker (window-area extensions are not
 * available on this platform): both capabilities are UNSUPPORTED, there is no area info and no
 * session; starting reports both statuses once.
 */
package monitoring;

import android.app.Activity;

import com.dortatix.framework.services.display.DisplayCapabilities;

import java.util.concurrent.Executor;

import androidx.window.area.WindowAreaCapability;
import androidx.window.area.WindowAreaController;
import androidx.window.area.WindowAreaInfo;

public class DisplayCapabilitiesChecker {

    public WindowAreaCapability.Status dualStatus = WindowAreaCapability.Status.WINDOW_AREA_STATUS_UNSUPPORTED;
    public WindowAreaCapability.Status rearStatus = WindowAreaCapability.Status.WINDOW_AREA_STATUS_UNSUPPORTED;
    public boolean isChecking = false;
    public Object dualScreenSession;
    public Object rearScreenSession;
    public WindowAreaInfo dualWindowAreaInfo;
    public WindowAreaInfo rearWindowAreaInfo;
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
