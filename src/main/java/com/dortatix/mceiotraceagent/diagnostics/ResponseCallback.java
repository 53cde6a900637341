package com.dortatix.mceiotraceagent.diagnostics;

import org.json.JSONObject;

/**
 * Receives the answer to a question a test sent through DiagnosticsProxy.
 */
public interface ResponseCallback {
    void onResponse(JSONObject response);
}
