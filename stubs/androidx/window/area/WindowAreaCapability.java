/*
 * Stand-in for androidx.window's WindowAreaCapability, with its Operation and Status. This
 * platform has no window-area extensions, so every area is WINDOW_AREA_STATUS_UNSUPPORTED;
 * WINDOW_AREA_STATUS_AVAILABLE and WINDOW_AREA_STATUS_ACTIVE are never reported. The members are
 * those called.
 */
package androidx.window.area;

public final class WindowAreaCapability {

    private final Status status;

    WindowAreaCapability(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /** An operation on a window area: moving the activity to the (rear) area. */
    public static final class Operation {

        public static final Operation OPERATION_TRANSFER_ACTIVITY_TO_AREA = new Operation();

        private Operation() {
        }
    }

    /** The status of a capability; its text is the status's name. */
    public static final class Status {

        public static final Status WINDOW_AREA_STATUS_UNSUPPORTED = new Status("UNSUPPORTED");
        public static final Status WINDOW_AREA_STATUS_AVAILABLE = new Status("AVAILABLE");
        public static final Status WINDOW_AREA_STATUS_ACTIVE = new Status("ACTIVE");

        private final String name;

        private Status(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
