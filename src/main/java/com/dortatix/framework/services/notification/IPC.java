package com.dortatix.framework.services.notification;

/**
 * The notification service's request codes, as the client sends them to
 * ServiceManager.serviceCall (one number per request).
 */
public final class IPC {

    private IPC() {
    }

    public static final class protocol {

        private protocol() {
        }

        public static final class request {

            private request() {
            }

            public static final int SEND_NOTIFICATION = 1;
        }
    }
}
