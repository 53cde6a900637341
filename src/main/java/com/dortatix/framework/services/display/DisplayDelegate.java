package com.dortatix.framework.services.display;

/** The screen that shows the status bar the display service styles (the app activity). */
public interface DisplayDelegate {
    void setStatusBarColor(String color);

    void setStatusBarStyle(IPC.StatusBarStyle style);
}
