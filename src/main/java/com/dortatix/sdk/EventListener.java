package com.dortatix.sdk;

import org.json.JSONObject;

/**
 * Listens to the SDK events AppActivity dispatches (eventListeners, by event name; "*" hears all of
 * them, with the name added as "eventName").
 */
public interface EventListener {
    void onEvent(JSONObject event);
}
