/*
 * Stand-in for the androidx.window dual-screen presentation callback: an ended (or refused)
 * session clears the checker's dual session.
 */
package callbacks;

import androidx.window.area.WindowAreaPresentationSessionCallback;

import monitoring.DisplayCapabilitiesChecker;

public class CheckerCallback implements WindowAreaPresentationSessionCallback {

    private final DisplayCapabilitiesChecker checker;

    public CheckerCallback(DisplayCapabilitiesChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onSessionEnded(Throwable reason) {
        checker.stopDualScreen();
    }
}
