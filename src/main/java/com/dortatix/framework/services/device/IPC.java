package com.dortatix.framework.services.device;

/**
 * The device service's request codes, as the client sends them to ServiceManager.serviceCall (one
 * number per request), and the keys of the actions EXECUTE runs (each answer carries its key as
 * "type").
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

            public static final int EXECUTE = 1;
            public static final int GET_SETTING = 2;
            public static final int SET_SETTING = 3;
            public static final int HANDLE_SUGGESTION = 4;
        }
    }

    public static final class execute {

        private execute() {
        }

        public static final int START_DIAGNOSTIC_TEST = 1;
        /** Starts a test as START_DIAGNOSTIC_TEST; given a fake-mode object it is skipped at once. */
        public static final int START_DIAGNOSTIC_TEST_FAKE = 2;
        public static final int SKIP_DIAGNOSTIC_TEST = 3;
        public static final int CANCEL_DIAGNOSTIC_TEST = 4;
        public static final int ANSWER_DIAGNOSTIC_TEST = 5;
        public static final int FACTORY_RESET = 6;
        /** Factory reset that also wipes the external storage (and eSIMs). */
        public static final int WIPE_DEVICE = 7;
        public static final int OTA_UPDATE = 8;
        public static final int PING_TEST = 9;
        public static final int SCAN = 10;
        public static final int SEARCH_MARKET = 11;
        public static final int CLOSE_PROCESS = 12;
        public static final int UNINSTALL_PACKAGE = 13;
        public static final int ADDRESS_INFO = 14;
        public static final int APPLICATION_ICONS = 15;
        public static final int MULTIMEDIA = 16;
        public static final int RECENT_APPS = 17;
        public static final int OPEN_APP_SETTINGS = 18;
        public static final int OPEN_APPLICATION = 19;
        public static final int OPEN_APPLICATION_INFO = 20;
        public static final int OPEN_BROWSER = 21;
        public static final int OPEN_DIALER = 22;
        public static final int RESET_APN = 23;
        public static final int START_TRANSFER = 24;
        public static final int USAGE_STATS_SCREEN = 25;
        public static final int ASSERT_PERMISSIONS = 26;
        public static final int CREATE_SHORTCUT = 27;
        public static final int DRAIN_BATTERY = 28;
    }
}
