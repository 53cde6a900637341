/*
 * Static client for the enrollment server's REST endpoints: login, user attributes, account unlock
 * and status, tickets, incidents, remote-control URL and offline chat messages. setSandyContext
 * must run before any request. It stores the context, sets clientId from the app's versionName and
 * caches the server base URL, which getUrl reloads whenever the cached value is not valid. Most
 * request methods build a path under that base and send it through HttpUtils with either a token
 * or a device ID. They fill a holder the caller supplies and return an HTTP-style status code. In
 * most of them a null token or device ID returns 401 without a request, a null output holder
 * throws, and a failure during the request or parsing is logged and reported as 500.
 */
package com.lannotia.sandy.core.anchor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.sandy.core.JsonSerializer;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.accounts.TokenResult;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.Incident;
import com.lannotia.sandy.sandbag.support.IncidentSummary;
import com.lannotia.sandy.sandbag.support.Ticket;
import com.lannotia.sandy.sandbag.support.TicketComment;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AnchorChannel {

    /**
     * Base server address, empty until setSandyContext or getUrl copies it from the enrollment
     * status.
     */
    private static String url = "";
    private static ISandyContext sandyContext = null;
    /**
     * Overwritten with the app versionName when the package lookup succeeds; login and
     * unlockAccount send their own local client ID instead.
     */
    private static String clientId = "valet_android";

    /**
     * Must be called before any request method, since getUrl dereferences sandyContext; a failed
     * package lookup is logged and leaves clientId as it was.
     */
    public static void setSandyContext(ISandyContext context) {
        sandyContext = context;

        // Get the client Id
        String pkgName = sandyContext.getContext().getPackageName();
        PackageManager manager = sandyContext.getContext().getPackageManager();
        try {
            PackageInfo pkgInfo = manager.getPackageInfo(pkgName, 0);
            clientId = pkgInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            ApLog.printStackTrace(e);
        }

        url = sandyContext.getEnrollment().getEnrollStatus().server.value;
    }

    private static String getUrl() {
        // Reloads when the cached value fails StringUtils.isValid, for example when enrollment had
        // no server yet at the time setSandyContext ran.
        if (!StringUtils.isValid(url))
            url = sandyContext.getEnrollment().getEnrollStatus().server.value;
        return url;
    }

    /**
     * Returns 401 without a request when deviceId is null and throws when token is null. The body
     * is parsed whatever the HTTP status. On 200, token receives the JSON status, token string and
     * resultcode; on any other status it receives the HTTP status, a null token and the
     * resultcode. A body lacking resultcode or status gives 500 and leaves token unset.
     */
    public static int login(String username, String password, String deviceId, Reference<TokenResult> token) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (deviceId == null)
            return statusCode;
        else {
            if (token == null)
                throw new Exception("Token Reference not initialized");
        }

        // Build the request.
        String clientId = "valet_android_v1.0.1";
        String template = "{\"userid\" : %s,\"password\" : %s,\"clientid\" : \"%s\"}";
        String url = String.format("%s/enterprise/hub/api/auth/v1/get_token", getUrl());
        // JSONObject.quote adds the surrounding quotes and escapes, so the user name and password
        // go into unquoted template slots, for example a"b becomes "a\"b"; clientId is placed
        // inside literal quotes as is.
        String json = String.format(template, JSONObject.quote(username), JSONObject.quote(password), clientId);

        Reference<String> body = new Reference<String>();

        try {
            // Passes an empty string in the token position and the device ID as the last argument.
            statusCode = HttpUtils.post(url, json, body, "", deviceId);
            try {
                JSONObject result = (JSONObject) new JSONTokener(body.get()).nextValue();
                int resultcode = result.getInt("resultcode");
                int status = result.getInt("status");
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    token.set(new TokenResult(status, new string(result.getString("token")), resultcode));
                }
                else
                    token.set(new TokenResult(statusCode, null, resultcode));
            }
            catch (JSONException ex) {
                ApLog.printStackTrace(ex);
                statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    public static int logout() throws Exception {
        throw new Exception("Logout not implemented");
    }

    /**
     * Returns 401 without a request when token is null and throws when attributes is null. On 200,
     * the "userAttributes" object is stored under that key, then each "configs" entry goes into
     * attributes when it is an object, or into stringAttributes through getString otherwise.
     * stringAttributes must be non-null whenever a config value is not an object.
     */
    public static int getUserAttributes(String token, HashMap<String, JSONObject> attributes, HashMap<String, String> stringAttributes) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (token == null)
            return statusCode;
        else {
            if (attributes == null)
                throw new Exception("Attributes HashMap Reference not initialized");
        }

        String url = String.format("%s/enterprise/hub/api/identity/v1/info", getUrl());

        Reference<String> body = new Reference<String>();

        try {
            statusCode = HttpUtils.get(url, token, body);

            if (statusCode == HttpURLConnection.HTTP_OK) {
                JSONObject object = (JSONObject) new JSONTokener(body.get()).nextValue();
                JSONObject userAttributes;
                // A missing "userAttributes" or "configs" object is logged and the method still
                // returns 200 with only the entries added before it; without "configs", attributes
                // holds just "userAttributes".
                try {
                    userAttributes = object.getJSONObject("userAttributes");
                    attributes.put("userAttributes", userAttributes);

                    JSONObject configs = object.getJSONObject("configs");
                    for (Iterator iterator = configs.keys(); iterator.hasNext();) {
                        String name = (String) iterator.next();
                        try {
                            attributes.put(name, configs.getJSONObject(name));
                        }
                        catch (Exception e) {
                            ApLog.printStackTrace(e);
                            stringAttributes.put(name, configs.getString(name));
                        }
                    }
                }
                catch (JSONException ex) {
                    ApLog.printStackTrace(ex);
                }
            }
            else
                ApLog.i("Response not OK ");
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    /**
     * On 200 the return value is replaced by the body's "statuscode", so callers see the server's
     * result code rather than the HTTP status; a missing field gives 500.
     */
    public static int unlockAccount(String username, String deviceId) {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (deviceId == null) {
            return statusCode;
        }

        String url = String.format("%s/enterprise/hub/api/identity/v1/resetaccount", getUrl());

        Reference<String> body = new Reference<String>();
        String clientId = "valet_android_v1.0.1";

        try {
            String json = String.format("{\"userid\" : %s,\"clientid\" : \"%s\"}", JSONObject.quote(username), clientId);
            statusCode = HttpUtils.post(url, json, body, "", deviceId);

            if (statusCode == HttpURLConnection.HTTP_OK) {
                JSONObject object = (JSONObject) new JSONTokener(body.get()).nextValue();
                statusCode = object.getInt("statuscode");
            }
        }
        catch (ClassCastException e) {
            // Reached when the body's top-level value is not a JSON object; the result matches the
            // general catch below.
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    /**
     * Sends only the user ID, without a client ID; status is written only on 200 and must be
     * non-null in that case.
     */
    public static int getAccountStatus(String username, String deviceId, Reference<String> status) {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (deviceId == null)
            return statusCode;

        String url = String.format("%s/enterprise/hub/api/identity/v1/get_accountstatus", getUrl());

        Reference<String> body = new Reference<String>();

        try {
            String json = String.format("{\"userid\" : %s}", JSONObject.quote(username));
            statusCode = HttpUtils.post(url, json, body, "", deviceId);

            if (statusCode == HttpURLConnection.HTTP_OK) {
                JSONObject object = (JSONObject) new JSONTokener(body.get()).nextValue();
                status.set(object.getString("status"));
            }
        }
        catch (ClassCastException e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    /**
     * statusCode starts at 500, so a body that fails to parse, even on a non-200 response, returns
     * 500 and hides the HTTP status. On 200 the result is the body's "statusCode" field (capital
     * C, unlike unlockAccount); other statuses are returned as they are.
     */
    public static int addTicketComment(String token, String ticketId, TicketComment comment) throws Exception {
        int statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;

        if (token == null) {
            statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;
            return statusCode;
        }
        else {
            if (ticketId == null) {
                throw new Exception("TicketId Reference not initialized");
            }
        }

        // ticketId goes into the path unencoded.
        String url = String.format("%s/enterprise/hub/api/tickets/v1/addcomment/%s", getUrl(), ticketId);
        Reference<String> body = new Reference<String>();

        try {
            String json = JsonSerializer.getInstance().serialize(comment);
            int httpStatus = HttpUtils.post(url, json, body, token);
            try {
                JSONObject object = (JSONObject) new JSONTokener(body.get()).nextValue();
                if (httpStatus == HttpURLConnection.HTTP_OK)
                    statusCode = object.getInt("statusCode");
                else
                    statusCode = httpStatus;
            }
            catch (JSONException ex) {
                ApLog.printStackTrace(ex);
            }
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
        }

        return statusCode;
    }

    /**
     * The body is read as a bare integer, so a body of 7 sets count to 7; a non-numeric body
     * raises NumberFormatException, which is reported as 500.
     */
    public static int getUnreadTicketCount(String token, Reference<Integer> count) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (token == null) {
            return statusCode;
        }

        String url = String.format("%s/enterprise/hub/api/tickets/v1/GetTicketNotificationCount", getUrl());

        Reference<String> body = new Reference<String>();

        try {
            statusCode = HttpUtils.get(url, token, body);
            if (statusCode == HttpURLConnection.HTTP_OK)
                count.set(Integer.valueOf(body.get()));
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    /**
     * Same flow as getUnreadTicketCount, against the incident alert count endpoint.
     */
    public static int getUnreadAlertCount(String token, Reference<Integer> count) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (token == null) {
            return statusCode;
        }

        String url = String.format("%s/enterprise/hub/api/incidents/v1/GetAlertNotificationCount", getUrl());

        Reference<String> body = new Reference<String>();

        try {
            statusCode = HttpUtils.get(url, token, body);
            if (statusCode == HttpURLConnection.HTTP_OK)
                count.set(Integer.valueOf(body.get()));
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    /**
     * Parses the body and returns the int under key, throwing when the body is not an object or
     * the key is missing.
     */
    private static int getJsonInt(Reference<String> body, String key) throws JSONException {
        JSONObject object = (JSONObject) new JSONTokener(body.get()).nextValue();
        return object.getInt(key);
    }

    public static int getIncident(String token, String incidentId, Reference<Incident> incident) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (token == null) {
            return statusCode;
        }
        else {
            if (incident == null) {
                throw new Exception("Incident Reference not initialized");
            }
        }

        // String.format turns a null incidentId into the text "null" in the path.
        String url = String.format("%s/enterprise/hub/api/incidents/v1/get/%s", getUrl(), incidentId);
        Reference<String> body = new Reference<String>();

        try {
            statusCode = HttpUtils.get(url, token, body);
            if (statusCode == HttpURLConnection.HTTP_OK)
                incident.set((Incident)JsonSerializer.getInstance().deserialize(body.get(), Incident.class));
        }
        catch (ClassCastException e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    /**
     * The path order is state, recordsCount, pageNo: state 1, 20 records and page 3 request
     * list/1/20/3. The results are appended to incidents, so entries already in it are kept.
     */
    public static int getIncidentList(String token, DataArray<IncidentSummary> incidents, int recordsCount, int pageNo, int state) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (token == null) {
            return statusCode;
        }
        else {
            if (incidents == null) {
                throw new Exception("Incident Reference not initialized");
            }
        }

        String url = String.format("%s/enterprise/hub/api/incidents/v1/list/%d/%d/%d", getUrl(), state, recordsCount, pageNo);
        Reference<String> body = new Reference<String>();

        try {
            statusCode = HttpUtils.get(url, token, body);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                IncidentSummary[] mIncidentSummaries =
                        (IncidentSummary[]) JsonSerializer.getInstance().deserialize(body.get(), IncidentSummary[].class);
                incidents.addAll(Arrays.asList(mIncidentSummaries));
            }
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    public static int createTicket(String token, String subject, String desc, Reference<String> ticketId) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (token == null) {
            return statusCode;
        }
        else {
            if (ticketId == null) {
                throw new Exception("TicketId Reference not initialized");
            }
        }

        String url = String.format("%s/enterprise/hub/api/tickets/v1/create", getUrl());

        Reference<String> body = new Reference<String>();

        try {
            // JsonSerializer output is placed into unquoted slots, so subject and desc must
            // serialize to JSON strings for the body to be valid.
            String json = String.format("{\"subject\":%s,\"description\":%s}",
                    JsonSerializer.getInstance().serialize(subject),
                    JsonSerializer.getInstance().serialize(desc));
            statusCode = HttpUtils.post(url, json, body, token);
            try {
                // Parsed before the status check, so an unparseable error body turns a non-200
                // status into 500; ticketId is set only on 200.
                JSONObject result = (JSONObject) new JSONTokener(body.get()).nextValue();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    ticketId.set(result.getString("ticketId"));
                }
            }
            catch (JSONException ex) {
                ApLog.printStackTrace(ex);
                statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    /**
     * A deserialization failure on a 200 response gives 500 and leaves ticket unset.
     */
    public static int getTicketInfo(String token, String ticketId, Reference<Ticket> ticket) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (token == null) {
            return statusCode;
        }
        else {
            if (ticket == null) {
                throw new Exception("Ticket Reference not initialized");
            }
        }

        String url = String.format("%s/enterprise/hub/api/tickets/v1/get/%s", getUrl(), ticketId);
        Reference<String> body = new Reference<String>();

        try {
            statusCode = HttpUtils.get(url, token, body);

            if (statusCode == HttpURLConnection.HTTP_OK) {
                try {
                    Ticket mTicket = (Ticket) JsonSerializer.getInstance().deserialize(body.get(), Ticket.class);
                    ticket.set(mTicket);
                }
                catch (Exception e) {
                    ApLog.printStackTrace(e);
                    statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                }
            }
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    /**
     * The parameter order differs from getIncidentList, with the page values first and the output
     * last; tickets is not null-checked and results are appended.
     */
    public static int getTicketsList(String token, int state, int recordsCount, int pageNo, DataArray<Ticket> tickets) {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (token == null) {
            return statusCode;
        }

        String url = String.format("%s/enterprise/hub/api/tickets/v1/list/%d/%d/%d", getUrl(), state, recordsCount, pageNo);

        Reference<String> body = new Reference<String>();

        try {
            statusCode = HttpUtils.get(url, token, body);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                try {
                    Ticket[] mTickets = (Ticket[]) JsonSerializer.getInstance().deserialize(body.get(), Ticket[].class);
                    tickets.addAll(Arrays.asList(mTickets));
                }
                catch (Exception e) {
                    ApLog.printStackTrace(e);
                    statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                }
            }
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    public static int getRemotecontrolUrl(Reference<String> rcUrl) throws Exception {
        throw new Exception("getRemotecontrolUrl without deviceId and uuid not implemented");
    }

    /**
     * The device ID goes in HttpUtils.get's token position, and the response body is written
     * straight into rcUrl. The status is returned as received, including a 302, for which the URL
     * is also logged.
     */
    public static int getRemotecontrolUrl(String deviceId, String uuid, Reference<String> rcUrl) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (deviceId == null) {
            return statusCode;
        }
        else {
            if (rcUrl == null) {
                throw new Exception("rcUrl Reference not initialized");
            }
        }

        String url = String.format("%s/enterprise/hub/api/remote/v1/%s", getUrl(), uuid);

        try {
            statusCode = HttpUtils.get(url, deviceId, rcUrl);
            // A null body makes escapeJS throw, which is reported as 500.
            rcUrl.set(AnchorChannel.escapeJS(rcUrl.get()));
            if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                try {
                    ApLog.e("Redirect URL :" + rcUrl.get());
                }
                catch (Exception e) {
                    ApLog.printStackTrace(e);
                    statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                }
            }
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }

    /**
     * Removes every double quote, so a value of "abc" with quotes becomes abc; a null argument
     * throws NullPointerException.
     */
    public static String escapeJS(String s) {
        String[][] escapes = {{"\"", ""}};

        for (String[] esc : escapes)
            s = s.replace(esc[0], esc[1]);
        return s;
    }

    /**
     * The body must be a JSON array; its elements are appended to list in order.
     */
    public static int getOfflineChatMessages(String deviceId, List<JSONObject> list) throws Exception {
        int statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

        if (deviceId == null) {
            return statusCode;
        }
        else {
            if (list == null) {
                throw new Exception("Offline chat messages list Reference not initialized");
            }
        }

        String url = String.format("%s/enterprise/hub/api/chat/v1/GetOfflineMessages", getUrl());
        Reference<String> body = new Reference<String>();

        try {
            statusCode = HttpUtils.get(url, deviceId, body);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                try {
                    JSONArray array = (JSONArray) new JSONTokener(body.get()).nextValue();
                    // An element that is not an object stops the loop with earlier elements
                    // already added, and the call returns 500.
                    for (int counter = 0; counter < array.length(); counter++)
                        list.add(array.getJSONObject(counter));
                }
                catch (Exception e) {
                    ApLog.printStackTrace(e);
                    statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                }
            }
        }
        catch (Exception e) {
            ApLog.printStackTrace(e);
            statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        }

        return statusCode;
    }
}
