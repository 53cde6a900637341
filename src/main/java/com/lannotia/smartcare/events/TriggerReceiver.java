/*
 * Keeps per-category message prefixes (enroll, connect, snapshot, support) as static
 * comma-separated upper-case strings and passes each broadcast that has an action on to a
 * subclass. On first run the prefixes are seeded from string resources into shared preferences,
 * and each broadcast reads them back into the statics. Subclasses test a message with the
 * is...Trigger checks and start SandraService through startSandra, and the get helpers strip a
 * matched prefix to leave the payload. The statics are shared by every receiver in the process and
 * stay empty until initTriggers or an add method sets them.
 */
package com.lannotia.smartcare.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.sandy.sandbag.enrollment.MessageType;
import com.lannotia.smartcare.R;
import com.lannotia.smartcare.Sandy;
import com.lannotia.smartcare.sandra.SandraService;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TriggerReceiver extends BroadcastReceiver {

    private static final String PREF_NAME = "msg_triggers";
    private static final String ENROLL_TRIGGERS = "enroll_triggers";
    private static final String CONNECT_TRIGGERS = "connect_triggers";
    /**
     * This exact key string is what stored snapshot prefixes live under, so changing it would
     * orphan the values already saved.
     */
    private static final String SNAPSHOT_TRIGGERS = "sanpshot_triggers";
    private static final String SUPPORT_TRIGGERS = "support_triggers";
    private static final String FIRST_RUN = "first_run";

    /**
     * While these are empty every is...Trigger check returns false, because no non-empty word pair
     * is contained in an empty string.
     */
    protected static String enrollTriggers = new String();
    protected static String connectTriggers = new String();
    protected static String supportTriggers = new String();
    protected static String snapshotTriggers = new String();

    /**
     * FIRST_RUN defaults to true, so seeding happens once per app data. Each prefix is committed
     * separately and the flag is cleared last, so an interruption before the last commit reseeds
     * on the next call.
     */
    protected static void initTriggers(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (prefs.getBoolean(FIRST_RUN, true)) {
            prefs.edit().putString(ENROLL_TRIGGERS, context.getString(R.string.enrollment_prefix).toUpperCase(Locale.ENGLISH)).commit();
            prefs.edit().putString(CONNECT_TRIGGERS, context.getString(R.string.connect_prefix).toUpperCase(Locale.ENGLISH)).commit();
            prefs.edit().putString(SNAPSHOT_TRIGGERS, context.getString(R.string.snapshot_prefix).toUpperCase(Locale.ENGLISH)).commit();
            prefs.edit().putString(SUPPORT_TRIGGERS, context.getString(R.string.support_prefix).toUpperCase(Locale.ENGLISH)).commit();
            prefs.edit().putBoolean(FIRST_RUN, false).commit();


        }

        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The in-memory value is the fallback, so a missing key keeps what is already held.
        enrollTriggers = prefs.getString(ENROLL_TRIGGERS, enrollTriggers);
        connectTriggers = prefs.getString(CONNECT_TRIGGERS, connectTriggers);
        snapshotTriggers = prefs.getString(SNAPSHOT_TRIGGERS, snapshotTriggers);
        supportTriggers = prefs.getString(SUPPORT_TRIGGERS, supportTriggers);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Triggers are reloaded from preferences on every broadcast, which picks up prefixes added
        // since the last load.
        if ((intent != null) && (intent.getAction() != null)) {
            initTriggers(context);
            onReceivedTrigger(context, intent);
        }
    }

    public static boolean isEnrollTrigger(String msg) {
        ApLog.d(enrollTriggers);
        ApLog.d(msg);
        // Takes the first two words, each followed by a whitespace character. For example, "enroll
        // now abc" upper-cases to "ENROLL NOW ABC" and matches "ENROLL NOW ", which trims to
        // "ENROLL NOW". The check passes if that pair is a substring anywhere in the comma list.
        // "HELLO" has no whitespace, so it does not match and the method returns false. msg must
        // be non-null.
        Pattern pattern = Pattern.compile("\\w*\\s\\w*\\s");
        Matcher matcherUpper = pattern.matcher(msg.toUpperCase(Locale.ENGLISH));


        if (matcherUpper.find()) {
            String words = matcherUpper.group().trim();
            return !words.isEmpty() && enrollTriggers.contains(words);
        }

        return false;
    }

    /**
     * Same two-word extraction and substring test as isEnrollTrigger, against the connect list.
     */
    public static boolean isConnectTrigger(String msg) {
        ApLog.d(connectTriggers);
        ApLog.d(msg);
        Pattern pattern = Pattern.compile("\\w*\\s\\w*\\s");
        Matcher matcherUpper = pattern.matcher(msg.toUpperCase(Locale.ENGLISH));

        if (matcherUpper.find()) {
            String words = matcherUpper.group().trim();
            return !words.isEmpty() && connectTriggers.contains(words);
        }

        return false;
    }

    /**
     * Same two-word extraction and substring test, against the snapshot list.
     */
    public static boolean isSnapshotTrigger(String msg) {
        ApLog.d(snapshotTriggers);
        ApLog.d(msg);
        Pattern pattern = Pattern.compile("\\w*\\s\\w*\\s");
        Matcher matcherUpper = pattern.matcher(msg.toUpperCase(Locale.ENGLISH));

        if (matcherUpper.find()) {

            String words = matcherUpper.group().trim();
            return !words.isEmpty() && snapshotTriggers.contains(words);
        }

        return false;
    }

    /**
     * Same two-word extraction and substring test, against the support list.
     */
    public static boolean isSupportTrigger(String msg) {
        ApLog.d(supportTriggers);
        ApLog.d(msg);
        Pattern pattern = Pattern.compile("\\w*\\s\\w*\\s");
        Matcher matcherUpper = pattern.matcher(msg.toString().toUpperCase(Locale.ENGLISH));

        if (matcherUpper.find()) {

            String words = matcherUpper.group().trim();
            return !words.isEmpty() && supportTriggers.contains(words);
        }

        return false;
    }


    /**
     * If initTriggers has not run in this process, the empty in-memory list is the one extended
     * and written, and it replaces the stored list. Starting from an empty list gives ",X", whose
     * split has an empty first entry. Duplicates are not checked.
     */
    public static void addEnrollTrigger(Context context, String trigger) {
        enrollTriggers = enrollTriggers.concat(",");
        enrollTriggers = enrollTriggers.concat(trigger.toUpperCase());
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(ENROLL_TRIGGERS, enrollTriggers).commit();
    }

    public static void addConnectTrigger(Context context, String trigger) {
        connectTriggers = connectTriggers.concat(",");
        connectTriggers = connectTriggers.concat(trigger.toUpperCase());
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(CONNECT_TRIGGERS, connectTriggers).commit();
    }

    public static void addSnapshotTrigger(Context context, String trigger) {
        snapshotTriggers = snapshotTriggers.concat(",");
        snapshotTriggers = snapshotTriggers.concat(trigger.toUpperCase());
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(SNAPSHOT_TRIGGERS, snapshotTriggers).commit();
    }

    public static void addSupportTrigger(Context context, String trigger) {
        supportTriggers = supportTriggers.concat(",");
        supportTriggers = supportTriggers.concat(trigger.toUpperCase());
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(SUPPORT_TRIGGERS, supportTriggers).commit();
    }

    /**
     * Loads from preferences only when the in-memory list fails StringUtils.isValid, then returns
     * the raw comma split.
     */
    public static String[] getEnrollTriggers(Context context) {
        if (!StringUtils.isValid(enrollTriggers))
            initTriggers(context);

        return enrollTriggers.split(",");
    }

    /**
     * Returns the trimmed text after the first connect prefix that the upper-cased message starts
     * with, or null if there is none. For example, with prefix "CONNECT ME", "connect me abc123"
     * gives "abc123". The prefix is removed as a case-insensitive regex, so its characters are
     * read as pattern syntax.
     */
    public static String getSessionHandle(Context context, String msg) {
        if (!StringUtils.isValid(connectTriggers))
            initTriggers(context);

        String[] triggers = connectTriggers.split(",");
        for (String connectTrigger : triggers) {
            if (msg.toUpperCase().startsWith(connectTrigger)) {
                return msg.replaceFirst("(?i)" + connectTrigger, "").trim();
            }
        }
        return null;
    }

    /**
     * Same prefix stripping as getSessionHandle, using the support list.
     */
    public static String getSupportJson(Context context, String msg) {
        if (!StringUtils.isValid(supportTriggers))
            initTriggers(context);
        String[] triggers = supportTriggers.split(",");
        for (String supporttrigger : triggers) {
            if (msg.toUpperCase().startsWith(supporttrigger)) {
                return msg.replaceFirst("(?i)" + supporttrigger, "").trim();
            }
        }
        return null;
    }

    /**
     * Same prefix stripping as getSessionHandle, using the enroll list.
     */
    public static String getEnroll(Context context, String msg) {
        if (!StringUtils.isValid(enrollTriggers))
            initTriggers(context);

        String[] enrollTriggerArray = enrollTriggers.split(",");
        for (String enrollTrigger : enrollTriggerArray) {
            if (msg.toUpperCase().startsWith(enrollTrigger)) {
                return msg.replaceFirst("(?i)" + enrollTrigger, "").trim();
            }
        }

        return null;
    }

    /**
     * Returns the URI path up to its first slash. "host/abc" has no scheme, so its path is the
     * whole string and the result is "host". With a scheme and authority the path starts with "/",
     * so the result is "".
     */
    public static String getEnrollDomain(String enroll) {
        return Uri.parse(enroll).getPath().split("/")[0];
    }

    /**
     * Pass a message already accepted as an enroll trigger, since getEnroll returns null when no
     * prefix matches.
     */
    public static String getEnrollDomain(Context context, String msg) {
        String enroll = getEnroll(context, msg);
        return getEnrollDomain(enroll);
    }

    /**
     * Starts SandraService with the trigger source and the message, its receive time and its type:
     * CONNECT for a connect prefix, else ENROLLNCONNECT, as SandraService reads a push message.
     */
    protected static void startSandra(Context context, int source, String message, long timestamp) {
        Bundle params = new Bundle();
        params.putString(Sandy.EXTRA_PARAM_MESSAGE, message);
        params.putLong(Sandy.EXTRA_PARAM_MESSAGE_TIMESTAMP, timestamp);
        // isConnectTrigger decides the type, so a message that also matches a connect prefix is
        // sent as CONNECT even when it arrived as an enroll.
        params.putString(Sandy.EXTRA_PARAM_MESSAGE_TYPE,
                (isConnectTrigger(message) ? MessageType.CONNECT : MessageType.ENROLLNCONNECT).name());
        context.startService(new Intent(context, SandraService.class)
                .putExtra(Sandy.EXTRA_TRIGGER_SOURCE, source).putExtra(Sandy.EXTRA_TRIGGER_PARAMS, params));
    }

    /**
     * Called by onReceive only after the triggers have been loaded and the intent and its action
     * are known to be non-null.
     */
    public abstract void onReceivedTrigger(Context context, Intent intent);
}
