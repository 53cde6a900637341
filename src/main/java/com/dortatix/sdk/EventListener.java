package com.dortatix.sdk;

import org.json.JSONObject;

/**
 * The listeners AppActivity keeps by event name in eventListeners ("*" for every event, which
 * gets the event with its name added as "eventName"). dispatchEvent calls onEvent.
 */
public interface EventListener {
    void onEvent(JSONObject event);
}
