/*
 * Stands in for the support hub that the DH app reaches on the anchor it is enrolled with
 * (com.lannotia.sandy.core.anchor.AnchorChannel, under /enterprise/hub/api): user sign-in with
 * account lock and unlock, the user's attributes and configs, tickets and their comments,
 * incidents (bulletins), offline chat messages and the remote-control URL. AnchorServer serves
 * it on its own address. Device calls must carry a session token of a device enrolled there
 * (header ap_sessiontoken), user calls a token this hub gave at sign-in (Authorization: Bearer).
 * The operator's side (users, incidents, replies, chat) is set up through the public methods.
 */
package standin.anchor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Hub
{
    static final String PATH = "/enterprise/hub/api/";
    /** Failed sign-ins in a row that lock an account. */
    public static final int LOCK_AFTER = 3;

    /** An HTTP answer: status and JSON body. */
    static final class Answer
    {
        final int status;
        final String body;

        Answer(int status, String body)
        {
            this.status = status;
            this.body = body;
        }
    }

    private static final class User
    {
        String id;
        String password;
        JsonObject attributes = new JsonObject();
        int failures;
        final Set<String> readIncidents = new HashSet<>();
        final List<JsonObject> offline = new ArrayList<>();
    }

    private final AnchorServer anchor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private final Map<String, User> ticketOwners = new ConcurrentHashMap<>();
    private final Set<String> unreadTickets = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> incidents = new ArrayList<>();

    Hub(AnchorServer anchor)
    {
        this.anchor = anchor;
    }

    // ---------------------------------------------------------------- operator

    /** A hub user with a display name and e-mail (its attributes). */
    public void addUser(String id, String password, String displayName, String email)
    {
        User user = new User();
        user.id = id;
        user.password = password;
        user.attributes.addProperty("userid", id);
        user.attributes.addProperty("displayName", displayName);
        user.attributes.addProperty("email", email);
        users.put(id, user);
    }

    /** Whether the account is locked by failed sign-ins. */
    public boolean isLocked(String id)
    {
        return users.get(id).failures >= LOCK_AFTER;
    }

    /** Posts an open incident (a bulletin every user sees); returns its id. */
    public synchronized String postIncident(String subject, String summary, String details)
    {
        JsonObject incident = new JsonObject();
        String id = "INC" + (1000 + incidents.size());
        incident.addProperty("incidentid", id);
        incident.addProperty("subject", subject);
        incident.addProperty("summary", summary);
        incident.addProperty("details", details);
        incident.addProperty("createdtime", now());
        incident.addProperty("updatedtime", now());
        incident.add("createdby", person("support", "Support"));
        incident.addProperty("status", "open");
        incidents.add(incident);
        return id;
    }

    public synchronized void resolveIncident(String id)
    {
        JsonObject incident = find(incidents, "incidentid", id);
        incident.addProperty("status", "resolved");
        incident.addProperty("updatedtime", now());
    }

    /** An agent's comment on a ticket, unread by its owner until the ticket is fetched. */
    public synchronized void reply(String ticketId, String text)
    {
        JsonObject ticket = find(tickets, "ticketId", ticketId);
        ticket.getAsJsonArray("comments").add(comment(text, person("agent", "Support agent")));
        ticket.addProperty("updatedTime", now());
        unreadTickets.add(ticketId);
    }

    /** Closes a ticket. */
    public synchronized void close(String ticketId)
    {
        find(tickets, "ticketId", ticketId).addProperty("status", "closed");
    }

    /** A chat message that reached a user while offline. */
    public synchronized void sendChat(String userId, String from, String text)
    {
        JsonObject message = new JsonObject();
        message.addProperty("user", from);
        message.addProperty("message", text);
        message.addProperty("ts", System.currentTimeMillis());
        users.get(userId).offline.add(message);
    }

    // ---------------------------------------------------------------- requests

    synchronized Answer answer(String method, String path, Map<String, String> headers, String body)
    {
        String[] call = path.substring(PATH.length()).split("/");
        String name = call[0] + "/" + call[1] + "/" + call[2];
        JsonObject in = method.equals("POST") && body.trim().startsWith("{")
                ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();

        // device calls: the user is named in the body
        switch (name)
        {
            case "auth/v1/get_token":
            case "identity/v1/resetaccount":
            case "identity/v1/get_accountstatus":
            {
                if (!anchor.isSession(headers.get("ap_sessiontoken")))
                {
                    return new Answer(403, "\"not an enrolled device\"");
                }
                User user = users.get(text(in, "userid"));
                JsonObject out = new JsonObject();
                if (name.equals("auth/v1/get_token"))
                {
                    signIn(user, text(in, "password"), out);
                }
                else if (name.equals("identity/v1/resetaccount"))
                {
                    if (user != null)
                    {
                        user.failures = 0;
                    }
                    out.addProperty("statuscode", user == null ? 404 : 200);
                }
                else
                {
                    if (user == null)
                    {
                        return new Answer(404, "\"no such user\"");
                    }
                    out.addProperty("status", user.failures >= LOCK_AFTER ? "0" : "1");
                }
                return new Answer(200, out.toString());
            }
            default:
                break;
        }

        // user calls
        String authorization = headers.getOrDefault("authorization", "");
        User user = tokens.get(authorization.startsWith("Bearer ") ? authorization.substring(7) : "");
        if (user == null)
        {
            return new Answer(401, "\"sign in first\"");
        }
        switch (name)
        {
            case "identity/v1/info":
            {
                JsonObject xmpp = new JsonObject();
                xmpp.addProperty("hostName", AnchorServer.HOST);
                xmpp.addProperty("domain", AnchorServer.HOST);
                JsonObject configs = new JsonObject();
                configs.add("xmpp", xmpp);
                configs.addProperty("passwordResetUrl", anchor.url() + "/enterprise/hub/reset?user=" + user.id);
                JsonObject out = new JsonObject();
                out.add("userAttributes", user.attributes);
                out.add("configs", configs);
                return new Answer(200, out.toString());
            }
            case "tickets/v1/create":
            {
                JsonObject ticket = new JsonObject();
                String id = "T" + (1000 + tickets.size());
                ticket.addProperty("ticketId", id);
                ticket.addProperty("displayNumber", "#" + (tickets.size() + 1));
                ticket.addProperty("subject", text(in, "subject"));
                ticket.addProperty("description", text(in, "description"));
                ticket.addProperty("status", "open");
                ticket.addProperty("createdTime", now());
                ticket.addProperty("updatedTime", now());
                ticket.add("createdBy", person(user.id, text(user.attributes, "displayName")));
                ticket.add("comments", new JsonArray());
                ticket.add("data", new JsonArray());
                tickets.add(ticket);
                ticketOwners.put(id, user);
                JsonObject out = new JsonObject();
                out.addProperty("ticketId", id);
                return new Answer(200, out.toString());
            }
            case "tickets/v1/addcomment":
            {
                JsonObject ticket = ticketOwners.get(call[3]) == user ? find(tickets, "ticketId", call[3]) : null;
                JsonObject out = new JsonObject();
                out.addProperty("statusCode", ticket == null ? 404 : 200);
                if (ticket != null)
                {
                    JsonObject comment = comment(text(in, "content"),
                            person(user.id, text(user.attributes, "displayName")));
                    if (in.has("attachments"))
                    {
                        comment.add("attachments", in.get("attachments"));
                    }
                    ticket.getAsJsonArray("comments").add(comment);
                    ticket.addProperty("updatedTime", now());
                }
                return new Answer(200, out.toString());
            }
            case "tickets/v1/get":
            {
                if (ticketOwners.get(call[3]) != user)
                {
                    return new Answer(404, "\"no such ticket\"");
                }
                unreadTickets.remove(call[3]);
                return new Answer(200, find(tickets, "ticketId", call[3]).toString());
            }
            case "tickets/v1/list":
            {
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject ticket : tickets)
                {
                    if (ticketOwners.get(text(ticket, "ticketId")) == user && inState(call[3], !"closed".equals(text(ticket, "status"))))
                    {
                        own.add(ticket);
                    }
                }
                return new Answer(200, page(own, call[4], call[5]).toString());
            }
            case "tickets/v1/GetTicketNotificationCount":
            {
                int count = 0;
                for (String id : unreadTickets)
                {
                    count += ticketOwners.get(id) == user ? 1 : 0;
                }
                return new Answer(200, String.valueOf(count));
            }
            case "incidents/v1/get":
            {
                JsonObject incident = find(incidents, "incidentid", call[3]);
                if (incident == null)
                {
                    return new Answer(404, "\"no such incident\"");
                }
                user.readIncidents.add(call[3]);
                JsonObject out = incident.deepCopy();
                out.addProperty("read", "True");
                return new Answer(200, out.toString());
            }
            case "incidents/v1/list":
            {
                List<JsonObject> summaries = new ArrayList<>();
                for (JsonObject incident : incidents)
                {
                    boolean resolved = "resolved".equals(text(incident, "status"));
                    if (inState(call[3], !resolved))
                    {
                        String id = text(incident, "incidentid");
                        JsonObject summary = new JsonObject();
                        summary.addProperty("incidentId", id);
                        summary.addProperty("resolved", String.valueOf(resolved));
                        summary.add("createdtime", incident.get("createdtime"));
                        summary.add("updatedtime", incident.get("updatedtime"));
                        summary.addProperty("incidentUrl", anchor.url() + PATH + "incidents/v1/get/" + id);
                        summary.add("subject", incident.get("subject"));
                        summary.add("summary", incident.get("summary"));
                        summary.addProperty("read", user.readIncidents.contains(id) ? "True" : "False");
                        summaries.add(summary);
                    }
                }
                return new Answer(200, page(summaries, call[4], call[5]).toString());
            }
            case "incidents/v1/GetAlertNotificationCount":
            {
                int count = 0;
                for (JsonObject incident : incidents)
                {
                    count += user.readIncidents.contains(text(incident, "incidentid")) ? 0 : 1;
                }
                return new Answer(200, String.valueOf(count));
            }
            case "chat/v1/GetOfflineMessages":
            {
                JsonArray out = new JsonArray();
                user.offline.forEach(out::add);
                user.offline.clear();
                return new Answer(200, out.toString());
            }
            default:
                break;
        }
        if (call[0].equals("remote") && call[1].equals("v1"))
        {
            // the support side's viewer of this device's screen, for a device enrolled at the anchor
            return anchor.isEnrolled(call[2])
                    ? new Answer(200, new JsonPrimitive(anchor.url() + "/enterprise/hub/remote/" + call[2] + "?s=" + hex(16)).toString())
                    : new Answer(404, "\"no such device\"");
        }
        return new Answer(404, "\"no such call\"");
    }

    /** Checks the password; the third failure in a row locks the account until it is reset. */
    private void signIn(User user, String password, JsonObject out)
    {
        int status;
        int resultcode;
        String token = "";
        if (user == null || user.failures >= LOCK_AFTER)
        {
            status = user == null ? 401 : 423;
            resultcode = user == null ? 1 : 2;
        }
        else if (!user.password.equals(password))
        {
            user.failures++;
            status = user.failures >= LOCK_AFTER ? 423 : 401;
            resultcode = user.failures >= LOCK_AFTER ? 2 : 1;
        }
        else
        {
            user.failures = 0;
            token = hex(32);
            tokens.put(token, user);
            status = 200;
            resultcode = 0;
        }
        out.addProperty("status", status);
        out.addProperty("resultcode", resultcode);
        out.addProperty("token", token);
    }

    /** State 1 asks for open items, 2 for closed or resolved ones, any other for all. */
    private static boolean inState(String state, boolean open)
    {
        return state.equals("1") ? open : !state.equals("2") || !open;
    }

    /** Page pageNo (from 0) of count items; a count of 0 or less gives all. */
    private static JsonArray page(List<JsonObject> items, String count, String pageNo)
    {
        int size = Integer.parseInt(count);
        int from = size <= 0 ? 0 : size * Integer.parseInt(pageNo);
        int to = size <= 0 ? items.size() : Math.min(items.size(), from + size);
        JsonArray array = new JsonArray();
        for (int i = from; i < to; i++)
        {
            array.add(items.get(i));
        }
        return array;
    }

    private JsonObject comment(String content, JsonObject author)
    {
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", hex(8));
        comment.addProperty("content", content);
        comment.add("createdBy", author);
        comment.addProperty("createdTime", now());
        comment.add("attachments", new JsonArray());
        return comment;
    }

    private static JsonObject person(String id, String displayName)
    {
        JsonObject person = new JsonObject();
        person.addProperty("id", id);
        person.addProperty("displayName", displayName);
        return person;
    }

    private static JsonObject find(List<JsonObject> items, String key, String id)
    {
        for (JsonObject item : items)
        {
            if (id.equals(text(item, key)))
            {
                return item;
            }
        }
        return null;
    }

    private static String text(JsonObject in, String name)
    {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now()
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());
    }

    private String hex(int n)
    {
        byte[] b = new byte[n];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
        {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
