package com.dortatix.framework.services.audio;

/**
 * The audio service's request codes, as the client sends them to ServiceManager.serviceCall (one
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

            public static final int PLAY_TONE_EARPIECE = 1;
            public static final int GET_DEVICE_VOLUME_BY_LEVEL = 2;
            public static final int GET_DEVICE_VOLUME_BY_PERCENT = 3;
            public static final int SET_DEVICE_VOLUME_BY_LEVEL = 4;
            public static final int SET_DEVICE_VOLUME_BY_PERCENT = 5;
            public static final int PLAY_TONE_LOUDSPEAKER = 6;
            public static final int IS_HEADPHONES_CONNECTED = 7;
            public static final int LISTEN_TO_HEADPHONE_STATE = 8;
            public static final int IS_SILENT_SWITCH_ON = 9;
            public static final int IS_VIBRATOR_AVAILABLE = 10;
            public static final int GET_RINGER_MODE = 11;
            public static final int GET_MICROPHONE_LOCATION = 12;
        }
    }
}
