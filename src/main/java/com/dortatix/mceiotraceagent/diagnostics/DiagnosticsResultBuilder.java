package com.dortatix.mceiotraceagent.diagnostics;

import logging.LogFormatter;

import android.util.Log;

import org.json.JSONObject;

/**
 * Builds the object a test hands to DiagnosticsProxy.done: {"result":"pass","reason":"Test
 * Success", ...any extra keys}.
 */
public class DiagnosticsResultBuilder {
    public static final String TEST_PASSED_REASON = "Test Success";
    public static final String TEST_FAILED_REASON = "Test Failed";
    public static final String TEST_TIMEOUT_REASON = "Timeout";
    public static final String TEST_SKIPPED_REASON = "Test Skipped";

    /** The names the client receives are the lower-case ones given here. */
    public enum Results {
        PASS("pass"),
        FAIL("fail"),
        WARNING("warning"),
        VALUE("value"),
        ABORTED("aborted"),
        CANCELED("cancelled"),
        SKIPPED("skipped");

        private final String name;

        Results(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final JSONObject result = new JSONObject();

    public DiagnosticsResultBuilder result(Results value) {
        return safePut("result", value.toString());
    }

    public DiagnosticsResultBuilder reason(String reason) {
        return safePut("reason", reason);
    }

    /** A failed put is logged and the key left out. */
    public DiagnosticsResultBuilder safePut(String key, Object value) {
        try {
            result.put(key, value);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[DiagnosticsResultBuilder] (safePut) Exception: " + e));
        }
        return this;
    }

    public JSONObject build() {
        return result;
    }
}
