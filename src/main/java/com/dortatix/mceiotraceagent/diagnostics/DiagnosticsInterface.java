package com.dortatix.mceiotraceagent.diagnostics;

import org.json.JSONObject;

/**
 * What a test registers with its DiagnosticsProxy: the start with the test parameters, and the
 * cancel, skip and back-key notifications the client posts.
 */
public interface DiagnosticsInterface {
    void onTestStart(JSONObject params);

    void onTestCancel();

    void onTestSkip();

    void onTestCancelBackKey();
}
