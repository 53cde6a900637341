package com.dortatix.framework.services.thirdpartyconfiguration;

/**
 * The thirdPartyConfiguration service's request codes, as the client sends them to ServiceManager.serviceCall (one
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

            public static final int GET_STORES = 1;
            public static final int FEATURE_ENABLED = 2;
        }
    }
}
