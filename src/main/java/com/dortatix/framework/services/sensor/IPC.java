package com.dortatix.framework.services.sensor;

/**
 * The sensor service's request codes, as the client sends them to ServiceManager.serviceCall (one
 * number per request).
 */
public final class IPC {

    private IPC() {
    }

    public static final class request {

        private request() {
        }

        public static final int IS_PEN_EXISTS = 1;
        public static final int IS_FINGERPRINT_WORKING = 2;
        public static final int GET_BAROMETER_DATA = 3;
        public static final int GET_PROXIMITY_DATA = 4;
        public static final int GET_LIGHT_DATA = 5;
        public static final int GET_MAGNETOMETER_DATA = 6;
        public static final int GET_HEART_RATE_DATA = 7;
        public static final int GET_ACCELEROMETER_DATA = 8;
        public static final int GET_GYROSCOPE_DATA = 9;
        public static final int IS_PEN_SUPPORTED = 10;
    }
}
