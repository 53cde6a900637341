package com.dortatix.sdk;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * The status bar on API 30 and up: kind 0 gives it light content (light icons, for a dark
 * header colour), kind 1 dark content, kind 2 the header colour.
 */
public class StatusBarTask implements Runnable {

    private final AppActivity activity;
    private final int kind;

    public StatusBarTask(AppActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        Window window = activity.getWindow();
        if (kind == 2) {
            window.setStatusBarColor(activity.headerColor);
            return;
        }
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
            controller.setSystemBarsAppearance(kind == 1 ? light : 0, light);
        }
    }
}
