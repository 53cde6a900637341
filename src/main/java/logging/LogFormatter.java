package logging;

import android.util.Log;

import org.json.JSONObject;

import promise.Promise;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Formats the framework's log lines (all go to the "mce" tag) and small text helpers the services
 * share.
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    public static String format(String message) {
        return String.valueOf(message);
    }

    /** The message followed by the detail, for example an exception. */
    public static String format(String message, Object detail) {
        return message + detail;
    }

    /** "[tag] message". */
    public static String formatTagged(String tag, String message) {
        return "[" + tag + "] " + message;
    }

    public static void log(String message) {
        Log.d("mce", format(message));
    }

    /** The object's members as strings (JSON null becomes "null"). */
    public static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, String.valueOf(object.opt(key)));
            }
        }
        return map;
    }

    /** Joins two query strings with '&'; a null or empty part is left out. */
    public static String appendQuery(String query, String more) {
        if (query == null || query.isEmpty()) {
            return more == null ? "" : more;
        }
        if (more == null || more.isEmpty()) {
            return query;
        }
        return query + "&" + more;
    }

    /** Logs the message as an error under tag and rejects the promise with reason. */
    public static void logErrorAndReject(String message, Object[] args, String tag, Promise promise, Object reason) {
        Log.e(tag, args == null || args.length == 0 ? message : String.format(message, args));
        if (promise != null) {
            promise.reject(reason);
        }
    }

    /** Severity name of a log level 1..5 (critical, error, warning, info, debug); else "unknown". */
    public static String severityName(int severity) {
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
    public static String statusText(int status) {
        return "status " + status;
    }

    /** The values 1..count. */
    public static int[] valuesOneTo(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
