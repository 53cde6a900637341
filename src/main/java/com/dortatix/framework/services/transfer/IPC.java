package com.dortatix.framework.services.transfer;

/**
 * The transfer service's request codes, as the client sends them to ServiceManager.serviceCall
 * (one number per request).
 */
public final class IPC {

    private IPC() {
    }

    public static final class request {

        private request() {
        }

        public static final int GET_SUPPORTED_CONTENT_TYPES = 1;
        public static final int LIST_ITEMS = 2;
        public static final int LINK_DEVICE = 3;
        public static final int OPEN_TRANSFER_LINK_SERVER = 4;
        public static final int GET_LINK_DETAILS = 5;
        public static final int GET_QUANTITY_AND_SIZE = 6;
        public static final int REQUEST_DEFAULT_SMS_APP = 7;
        public static final int IS_DEFAULT_SMS_APP_ENABLED = 8;
        public static final int IS_WIFI_DIRECT_ENABLED = 9;
        public static final int CREATE_WIFI_DIRECT_SERVICE = 10;
        public static final int GET_WIFI_DIRECT_LINK_DETAILS = 11;
        public static final int GET_WIFI_DIRECT_GROUP_NAME = 12;
        public static final int WIFI_DIRECT_CONNECT_TO_PEER = 13;
        public static final int WIFI_DIRECT_CREATE_DESTROY_GROUP = 14;
        public static final int REVERT_DEFAULT_SMS_APP = 15;
        public static final int CONTROL = 16;
        public static final int TEST_CONNECTION = 17;
    }
}
