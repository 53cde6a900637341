package com.dortatix.diagnostics;

import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsTestEnum;

/**
 * Looked up by name by DianogsticsHandler: gives the class that starts a test (built with the
 * session id, the test and a Context) and tells which tests take the whole screen.
 */
public class DiagnosticsTestFactory {
    /** Called once before the first test; the launcher needs nothing set up. */
    public static void Prepare() {
    }

    public static Class<?> GetDiagnosticsTest(DiagnosticsTestEnum test) {
        return ActivityLauncher.class;
    }

    /** The display tests draw over the whole screen. */
    public static boolean isTestFullScreenTest(DiagnosticsTestEnum test) {
        return test.name().startsWith("DISPLAY_");
    }
}
