/*
 * Stand-in for androidx.window's window-area operation (the obfuscated name DisplayCapabilities
 * uses): c is the transfer of the activity to the rear area.
 */
package f0;

public final class a_2 {

    public static final a_2 c = new a_2();

    private a_2() {
    }
}
