package com.dortatix.framework.services.applicationserver;

/**
 * The applicationServer service's request codes, as the client sends them to ServiceManager.serviceCall (one
 * number per request).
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

            public static final int GET_BASE_PATH = 1;
        }
    }
}
