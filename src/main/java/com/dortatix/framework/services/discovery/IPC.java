package com.dortatix.framework.services.discovery;

/**
 * The discovery service's request codes, as the client sends them to ServiceManager.serviceCall
 * (one number per request).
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

            public static final int SET_DISCOVERABLE = 1;
            public static final int GET_SUPPORTED_DISCOVERY_METHODS = 2;
            public static final int DISCOVER = 3;
            public static final int GET_SERVICE_MANIFEST = 4;
        }
    }
}
