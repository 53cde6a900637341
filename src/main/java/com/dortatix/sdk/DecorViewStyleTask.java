package com.dortatix.sdk;

import android.view.View;

/** The status bar content below API 30: kind 0 light (light icons), kind 1 dark. */
public class DecorViewStyleTask implements Runnable {

    private final View decorView;
    private final int kind;

    public DecorViewStyleTask(View decorView, int kind) {
        this.decorView = decorView;
        this.kind = kind;
    }

    @Override
    public void run() {
        int flags = decorView.getSystemUiVisibility();
        if (kind == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
