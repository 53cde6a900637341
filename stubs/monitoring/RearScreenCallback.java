/*
 * Stand-in for the androidx.window rear-screen session callback: an ended (or refused) session
 * clears the checker's rear session.
 */
package monitoring;

import androidx.window.area.WindowAreaSessionCallback;

public class RearScreenCallback implements WindowAreaSessionCallback {

    private final DisplayCapabilitiesChecker checker;

    public RearScreenCallback(DisplayCapabilitiesChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onSessionEnded(Throwable reason) {
        checker.stopRearScreen();
    }
}
