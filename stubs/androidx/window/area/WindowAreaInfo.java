/*
 * Stand-in for androidx.window's WindowAreaInfo: getToken() is the area's token,
 * getCapability(operation) its capability for an operation (DisplayCapabilities passes a Status
 * there, so it takes any object), createRearFacingSession() the rear area's session.
 * This platform reports no window areas, so none is ever made; the members are those called.
 */
package androidx.window.area;

import android.os.Binder;

public final class WindowAreaInfo {

    private final Binder token = new Binder();

    private WindowAreaInfo() {
    }

    public Binder getToken() {
        return token;
    }

    public WindowAreaCapability getCapability(Object operation) {
        return new WindowAreaCapability(WindowAreaCapability.Status.WINDOW_AREA_STATUS_UNSUPPORTED);
    }

    public WindowAreaSession createRearFacingSession() {
        return null;
    }
}
