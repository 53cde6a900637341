/*
 * Stand-in for androidx.window's WindowAreaInfo (the obfuscated name DisplayCapabilities uses):
 * b is the area's token, b(operation) its capability for an operation, a() its active session.
 * This platform reports no window areas, so none is ever made; the members are those called.
 */
package f0;

import android.os.Binder;

public final class u_2 {

    public final Binder b = new Binder();

    private u_2() {
    }

    public Capability b(Object operation) {
        return new Capability(g_2.c);
    }

    public Object a() {
        return null;
    }

    public static final class Capability {
        public final g_2 b;

        Capability(g_2 status) {
            this.b = status;
        }
    }
}
