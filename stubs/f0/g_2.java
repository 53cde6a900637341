/*
 * Stand-in for androidx.window's window-area capability status (the obfuscated name
 * DisplayCapabilities uses). This platform has no window-area extensions, so every area is
 * UNSUPPORTED; h (available) and i (active) are never reported.
 */
package f0;

public final class g_2 {

    public static final g_2 c = new g_2("UNSUPPORTED");
    public static final g_2 h = new g_2("AVAILABLE");
    public static final g_2 i = new g_2("ACTIVE");

    private final String name;

    private g_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
