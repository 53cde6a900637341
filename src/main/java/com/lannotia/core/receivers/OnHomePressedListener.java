/*
 * Callback interface with separate notifications for home and recent-apps presses.
 */
package com.lannotia.core.receivers;

public interface OnHomePressedListener {

    void onHomePressed();
    void onRecentAppsPressed();

}
