package com.dortatix.framework.services.display;

/**
 * The display service's request codes, as the client sends them to ServiceManager.serviceCall (one
 * number per request).
 */
public final class IPC {

    private IPC() {
    }

    public static final class request {

        private request() {
        }

        public static final int RESET_LIVE_WALLPAPER = 1;
        public static final int IS_LIVE_WALLPAPER_EXISTS = 2;
        public static final int SET_TOUCH_FEEDBACK_STATE = 3;
        public static final int IS_TOUCH_FEEDBACK_ENABLED = 4;
        public static final int SET_AUTO_BRIGHTNESS_STATE = 5;
        public static final int GET_AUTO_BRIGHTNESS_STATE = 6;
        public static final int SET_SCREEN_TIMEOUT = 7;
        public static final int GET_SCREEN_TIMEOUT = 8;
        public static final int SET_BRIGHTNESS_LEVEL = 9;
        public static final int GET_BRIGHTNESS_LEVEL = 10;
        public static final int GET_DISPLAY_CUTOUT_HEIGHT = 11;
        public static final int LISTEN_TO_TOUCH_FEEDBACK_STATE = 12;
        public static final int LISTEN_TO_AUTO_BRIGHTNESS_STATE = 13;
        public static final int LISTEN_TO_BRIGHTNESS_LEVEL_CHANGE = 14;
        public static final int LISTEN_TO_SCREEN_TIMEOUT_CHANGE = 15;
        public static final int LISTEN_TO_WALLPAPER_CHANGE = 16;
        public static final int REGISTER_FULLSCREEN_BACKGROUND_HANDLER = 17;
        public static final int CHANGE_FULLSCREEN_BACKGROUND_STATE = 18;
        public static final int LISTEN_TO_APP_ACTIVITY = 19;
        public static final int KEEP_SCREEN_ON = 20;
        public static final int SET_STATUS_BAR_BACKGROUND_COLOR = 21;
        public static final int SET_STATUS_BAR_STYLE = 22;
        public static final int HIDE_NAVIGATION_BAR = 23;
        public static final int GET_DISPLAY_CAPABILITIES = 24;
        public static final int HANDLE_BACK_BUTTON_BEHAVIOR = 25;
    }

    /** Status bar content style; the raw value is the client's name for it. */
    public enum StatusBarStyle {
        LIGHT("light"),
        DARK("dark");

        private final String rawValue;

        StatusBarStyle(String rawValue) {
            this.rawValue = rawValue;
        }

        public String getRawValue() {
            return rawValue;
        }

        /** The style with this raw value, or null. */
        public static StatusBarStyle fromRawValue(String rawValue) {
            for (StatusBarStyle style : values()) {
                if (style.rawValue.equals(rawValue)) {
                    return style;
                }
            }
            return null;
        }
    }
}
