package com.dortatix.framework.services.diagnostics;

/**
 * The diagnostics service's request codes, as the client sends them to ServiceManager.serviceCall (one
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

            public static final int RUN_DIAGNOSTICS_LIBRARY_TESTS = 1;
            public static final int REGISTER_DIAGNOSTICS_LIBRARY_TESTS_HANDLER = 2;
        }
    }
}
