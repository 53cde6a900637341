/*
 * Stand-in for the androidx.window rear-screen session callback: an ended (or refused) session
 * clears the checker's rear session.
 */
package monitoring;

public class RearScreenCallback {

    private final DisplayCapabilitiesChecker checker;

    public RearScreenCallback(DisplayCapabilitiesChecker checker) {
        this.checker = checker;
    }

    public void onSessionEnded(Throwable reason) {
        checker.stopRearScreen();
    }
}
