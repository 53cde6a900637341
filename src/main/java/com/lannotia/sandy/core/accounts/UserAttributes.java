/*
 * Keeps one user's state in a single private SharedPreferences file: credentials, PIN, auth token,
 * server-supplied configs and pending notifications. Configs are stored as raw strings through
 * saveConfig and parsed only when read, so the chat host and domain come from the stored "xmpp"
 * JSON on each call. Ticket, incident and chat notifications are string sets, one per key. New
 * entries are merged into a copy of the stored set before it is written back. The chat count adds
 * the stored chat set's size to a separately saved unread counter.
 */
package com.lannotia.sandy.core.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.sandbag.string;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserAttributes {

    /**
     * Name of the preferences file; the keys below are entries inside it, and renaming any of them
     * leaves values already stored under the old name unreachable.
     */
    private static final String NAME = "lannotia.valet.user.info";
    private static final String USER_ID = "lannotia.valet.user.id";
    private static final String PASS_KEY = "lannotia.valet.user.passkey";
    private static final String PIN_KEY = "lannotia.valet.user.pin";
    private static final String AUTH_TOKEN = "lannotia.valet.user.token";
    private static final String TICKET_NOTIFICATION = "lannotia.valet.user.notification.ticket";
    private static final String INCIDNET_NOTIFICATION = "lannotia.valet.user.notification.incident";
    private static final String CHAT_NOTIFICATION = "lannotia.valet.user.notification.chat";
    private static final String CHAT_UNREAD_COUNT = "lannotia.valet.user.unread.messsages.count";

    /**
     * Created lazily by getInstance with the first context it receives; the context passed on
     * later calls is ignored.
     */
    private static UserAttributes ourInstance = null;
    private Context context = null;
    SharedPreferences preferences = null;

    public static UserAttributes getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new UserAttributes(context);
        return ourInstance;
    }

    private UserAttributes(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = this.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Both wrappers must be non-null because their value fields are read; the two keys are written
     * by two separate synchronous commits.
     */
    void saveUserId(string userId, string passkey) {
        preferences.edit().putString(USER_ID, userId.value).commit();
        preferences.edit().putString(PASS_KEY, passkey.value).commit();
    }

    /**
     * Always returns a new wrapper, even when the key is absent and getString yields null, so
     * callers such as getChatUserId test the wrapped value for null, not the returned object.
     */
    public string getUserId() {
        return new string(preferences.getString(USER_ID, null));
    }

    public string getPasskey() {
        return new string(preferences.getString(PASS_KEY, null));
    }

    public string getPinkey() {
        return new string(preferences.getString(PIN_KEY, null));
    }

    public void setPinKey(string pinkey){
        preferences.edit().putString(PIN_KEY, pinkey.value).commit();
    }

    void setAuthToken(string token) {
        preferences.edit().putString(AUTH_TOKEN, token.value).commit();
    }

    public string getAuthToken() {
        return new string(preferences.getString(AUTH_TOKEN, null));
    }

    /**
     * Writes under any key the caller gives; the readers in this class use "xmpp",
     * "userAttributes" and "passwordResetUrl".
     */
    public void saveConfig(String key, String jsonString) {
        preferences.edit().putString(key, jsonString).commit();
    }

    private String getConfig(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Returns null when no "xmpp" config is stored, or when parsing or the "hostName" lookup
     * throws JSONException, which is logged; for {"hostName":"h","domain":"d"} it returns "h".
     */
    public String getChatHost(){
        String value = null;
        try {
            String xmpp = getConfig("xmpp");
            if (xmpp == null)
                return null;

            JSONObject object = (JSONObject) new JSONTokener(xmpp).nextValue();
            if (object != null)
                value = object.getString("hostName");
        }
        catch (JSONException e) {
            ApLog.printStackTrace(e);
        }
        return value;
    }

    /**
     * Keeps the part before the first '@', so "alice@corp" gives "alice"; an ID without '@' is
     * returned unchanged and a null value stays null.
     */
    public String getChatUserId() {
        String value = getUserId().value;
        if (value != null && value.contains("@"))
            value = value.substring(0, value.indexOf('@'));
        return value;
    }

    /**
     * Same parsing path as getChatHost, but reads the "domain" field, so the example config yields
     * "d".
     */
    public String getChatDomain() {
        String value = null;
        try {
            String xmpp = getConfig("xmpp");
            if (xmpp == null)
                return null;

            JSONObject object = (JSONObject) new JSONTokener(xmpp).nextValue();
            if (object != null)
                value = object.getString("domain");
        }
        catch (JSONException e) {
            ApLog.printStackTrace(e);
        }
        return value;
    }

    public String getAttributes() {
        return getConfig("userAttributes");
    }

    public String getPasswordResetUrl() {
        return getConfig("passwordResetUrl");
    }

    public void saveTicketNotification(String notif) {
        saveNotification(TICKET_NOTIFICATION, notif);
    }

    public void saveIncidenttNotification(String notif) {
        saveNotification(INCIDNET_NOTIFICATION, notif);
    }

    public void saveChatNotification(String notif) {
        saveNotification(CHAT_NOTIFICATION, notif);
    }

    public void saveUnreadChatCount(int count) {
        preferences.edit().putInt(CHAT_UNREAD_COUNT, count).commit();
    }

    private void saveNotification(String key, String notif) {
        // Copy the stored set; the instance returned by getStringSet must not be modified
        Set<String> notifSet = new HashSet<String>(preferences.getStringSet(key, new HashSet<String>()));
        // Because the store is a set, saving the same text twice leaves a single entry and the
        // count does not rise.
        notifSet.add(notif);
        preferences.edit().putStringSet(key, notifSet).commit();
    }

    /**
     * Hands back the set from preferences, or a new empty one, so callers must treat it as
     * read-only, as saveNotification does.
     */
    private Set<String> getNotifications(String key) {
        return preferences.getStringSet(key, new HashSet<String>());
    }

    private int getNotificationsCount(String key) {
        return preferences.getStringSet(key, new HashSet<String>()).size();
    }

    public Set<String> getTicketNotifications() {
        return getNotifications(TICKET_NOTIFICATION);
    }

    public Set<String> getIncidenttNotifications() {
        return getNotifications(INCIDNET_NOTIFICATION);
    }

    public int getIncidentNotificationsCount() {
        return getNotificationsCount(INCIDNET_NOTIFICATION);
    }

    public int getTicketNotificationsCount() {
        return getNotificationsCount(TICKET_NOTIFICATION);
    }

    /**
     * For example, 3 stored offline chat entries and a saved unread count of 2 give 5; clearing
     * chat notifications does not reset the unread counter.
     */
    public int getChatNotificationsCount() {
        int offlineChat = getNotificationsCount(CHAT_NOTIFICATION);
        int onlineChat = preferences.getInt(CHAT_UNREAD_COUNT, 0);
        return offlineChat + onlineChat;
    }

    public Set<String> getChatNotifications() {
        return getNotifications(CHAT_NOTIFICATION);
    }

    private void clearNotifications(String key) {
        preferences.edit().remove(key).commit();
    }

    public void clearIncidentNotifications() {
        clearNotifications(INCIDNET_NOTIFICATION);
    }

    public void clearTicketNotifications() {
        clearNotifications(TICKET_NOTIFICATION);
    }

    /**
     * A null or empty userId removes every chat notification; otherwise each stored entry is
     * parsed as JSON, and entries whose "user" equals userId, ignoring case, are dropped. An entry
     * that fails to parse or lacks "user" aborts the whole call before the write, leaving the
     * stored set unchanged.
     */
    public void clearChatNotifications(String userId) {
        try {
            if (userId == null || userId.length() == 0)
                preferences.edit().remove(CHAT_NOTIFICATION).commit();
            else {
                HashSet<String> original = new HashSet<String>(preferences.getStringSet(CHAT_NOTIFICATION, new HashSet<String>()));
                // Iterating a clone lets entries be removed from original without breaking the
                // iterator; the counter starts at original's size, which equals the clone's size
                // at that point.
                HashSet<String> clone = (HashSet<String>) original.clone();
                Iterator<String> tempItr = clone.iterator();
                for (int counter = original.size(); counter > 0; counter--) {
                    String temp = tempItr.next();
                    JSONObject tempObject = new JSONObject(temp);
                    String chatUsername = tempObject.getString("user");
                    if (chatUsername.equalsIgnoreCase(userId)) {
                        original.remove(temp);
                    }
                }
                // apply writes asynchronously, unlike the synchronous commit calls elsewhere in
                // the class.
                preferences.edit().putStringSet(CHAT_NOTIFICATION, original).apply();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
