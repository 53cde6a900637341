package com.google.android.gms.internal.measurement;

import android.util.Log;

import promise.Promise;

/**
 * String-building and log helpers shared by the framework's files (the names are those the files
 * call; nothing here belongs to a measurement library).
 */
public final class L0_2 {

    private L0_2() {
    }

    public static String j(String text, Object value) {
        return text + value;
    }

    public static String k(String text, Object value) {
        return text + value;
    }

    public static String l(String text, Object value) {
        return text + value;
    }

    public static String m(String text, Object value) {
        return text + value;
    }

    public static String p(String text, Object value) {
        return text + value;
    }

    /** text followed by the number. */
    public static String i(int value, String text) {
        return text + value;
    }

    public static String o(String first, String second, String third) {
        return first + second + third;
    }

    /** firstText + first + secondText + second. */
    public static String h(int first, int second, String firstText, String secondText) {
        return firstText + first + secondText + second;
    }

    /** Logs the message as an error under tag and rejects the promise with reason. */
    public static void u(String message, Object[] args, String tag, Promise promise, Object reason) {
        Log.e(tag, args == null || args.length == 0 ? message : String.format(message, args));
        if (promise != null) {
            promise.reject(reason);
        }
    }

    /** Severity name of a log level 1..5 (critical, error, warning, info, debug); else "unknown". */
    public static String f(int severity) {
        switch (severity) {
            case 1:
                return "critical";
            case 2:
                return "error";
            case 3:
                return "warning";
            case 4:
                return "info";
            case 5:
                return "debug";
            default:
                return "unknown";
        }
    }

    /** Text of an event result status code. */
    public static String w(int status) {
        return "status " + status;
    }
}
