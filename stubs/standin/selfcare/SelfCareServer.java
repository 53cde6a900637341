/*
 * Stands in for the self-care web service (IQ.Agent SC WebServices) that the DH app's
 * com.lanvera.selfcare client (impl.datasource.WebServiceClient) calls, which can't be had:
 * HTTP on 127.0.0.1, {@code GET <base>/alerts} (getAlerts) and {@code POST <base>/usageDetails}
 * with {@code event.type=alertFeedBack} (sendAlertFeedback). A request must carry the instance id
 * and the user the service is set up with (HTTP Basic when it has a password, else
 * {@code ciq_username}).
 * <p>
 * The real service raises a device's alerts from what the device's IQ agent uploads, which this
 * app does not do: {@link #report} stands for one such upload (an occurrence of an alert, counted
 * under a fault signature's parameter by bucket). The alerts answer is computed from them for the
 * device the request names ({@code keyVals}, plain or in the app's Base64 form): an alert is
 * triggered once it has occurrences, and each fault signature's parameter holds the counts as
 * {@code {bucket=n,...}}; untriggered alerts are listed when the request asks for them. Feedback
 * is kept as sent ({@link #feedback()}).
 */
package standin.selfcare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SelfCareServer implements Closeable {

    public static final String PATH = "/selfcare";

    private final HttpServer http;
    private final String instanceId;
    private final String username;
    private final String password;
    /** Alert id to message, of every alert the service knows (each reported at least once). */
    private final Map<String, String> alerts = new LinkedHashMap<>();
    /** Device id to alert id to signature id to (key, bucket to count). */
    private final Map<String, Map<String, Map<String, Signature>>> occurrences = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());

    private static final class Signature {
        String key;
        final Map<String, Integer> counts = new LinkedHashMap<>();
    }

    /** Serves on 127.0.0.1:port (0: any free port); password null or empty: user in the query. */
    public SelfCareServer(int port, String instanceId, String username, String password) throws IOException {
        this.instanceId = instanceId;
        this.username = username;
        this.password = password;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    /** The value for ws.connect.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    /** One occurrence of an alert on a device, counted in the bucket of the signature's parameter key. */
    public synchronized void report(String deviceId, String alertId, String signatureId, String key, String bucket) {
        alerts.putIfAbsent(alertId, alertId);
        Signature signature = occurrences.computeIfAbsent(deviceId, d -> new LinkedHashMap<>())
                .computeIfAbsent(alertId, a -> new LinkedHashMap<>())
                .computeIfAbsent(signatureId, s -> new Signature());
        signature.key = key;
        signature.counts.merge(bucket, 1, Integer::sum);
    }

    /** The feedback received, each as its detail names and values. */
    public List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, List<String>> query = query(exchange.getRequestURI());
            if (!authorized(exchange, query)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"selfcare\"");
                reply(exchange, 401, "");
                return;
            }
            String operation = exchange.getRequestURI().getPath().substring(PATH.length());
            if (operation.equals("/alerts") && exchange.getRequestMethod().equals("GET")) {
                String device = deviceId(first(query, "keyIds"), first(query, "keyVals"));
                boolean untriggered = "returnUntriggered".equals(first(query, "option.names"))
                        && "true".equals(first(query, "option.values"));
                reply(exchange, 200, alerts(device, untriggered));
            } else if (operation.equals("/usageDetails") && exchange.getRequestMethod().equals("POST")
                    && "alertFeedBack".equals(first(query, "event.type"))) {
                Map<String, String> details = new LinkedHashMap<>();
                List<String> names = query.getOrDefault("detail.names", List.of());
                List<String> values = query.getOrDefault("detail.values", List.of());
                for (int i = 0; i < names.size() && i < values.size(); i++) {
                    details.put(names.get(i), values.get(i));
                }
                feedback.add(details);
                reply(exchange, 200, "<usageDetailsResponse status=\"OK\"/>");
            } else {
                reply(exchange, 404, "");
            }
        }
    }

    private boolean authorized(HttpExchange exchange, Map<String, List<String>> query) {
        if (!instanceId.equals(first(query, "ciq_instanceid"))) {
            return false;
        }
        if (password == null || password.isEmpty()) {
            return username.equals(first(query, "ciq_username"));
        }
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8));
        return basic.equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    /** The device the request names: keyIds=deviceId, keyVals as sent or Base64 of it. */
    private synchronized String deviceId(String keyId, String keyVal) {
        if (!"deviceId".equals(keyId) || keyVal == null || occurrences.containsKey(keyVal)) {
            return keyVal;
        }
        try {
            return new String(Base64.getDecoder().decode(keyVal), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            return keyVal;
        }
    }

    private synchronized String alerts(String device, boolean untriggered) {
        Map<String, Map<String, Signature>> found = occurrences.getOrDefault(device, Map.of());
        StringBuilder xml = new StringBuilder("<alertsResponse>");
        for (Map.Entry<String, String> alert : alerts.entrySet()) {
            Map<String, Signature> signatures = found.get(alert.getKey());
            if (signatures == null && !untriggered) {
                continue;
            }
            xml.append("<alert id=\"").append(escape(alert.getKey())).append("\"><message>")
                    .append(escape(alert.getValue())).append("</message><triggered>")
                    .append(signatures != null).append("</triggered>");
            if (signatures != null) {
                for (Map.Entry<String, Signature> signature : signatures.entrySet()) {
                    StringBuilder counts = new StringBuilder();
                    for (Map.Entry<String, Integer> count : signature.getValue().counts.entrySet()) {
                        counts.append(counts.length() == 0 ? "{" : ",").append(count.getKey()).append('=').append(count.getValue());
                    }
                    xml.append("<faultSignature id=\"").append(escape(signature.getKey())).append("\"><description>")
                            .append(escape(signature.getKey())).append("</description><param name=\"")
                            .append(escape(signature.getValue().key)).append("\"><value>")
                            .append(escape(counts.append('}').toString())).append("</value></param></faultSignature>");
                }
            }
            xml.append("</alert>");
        }
        return xml.append("</alertsResponse>").toString();
    }

    private static Map<String, List<String>> query(URI uri) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.computeIfAbsent(pair.substring(0, eq), k -> new ArrayList<>())
                            .add(URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /**
     * Serves the app's config/ws.properties (from the class path): its URL's port, instance id
     * and user. Each argument {@code device:alert[:signature:key:bucket]} reports one occurrence.
     */
    public static void main(String[] args) throws Exception {
        Properties ws = new Properties();
        try (InputStream in = SelfCareServer.class.getClassLoader().getResourceAsStream("config/ws.properties")) {
            ws.load(in);
        }
        String password = ws.getProperty("ws.password", "");
        SelfCareServer server = new SelfCareServer(URI.create(ws.getProperty("ws.connect.url")).getPort(),
                ws.getProperty("ws.instanceid"), decode(ws.getProperty("ws.username")),
                password.isEmpty() ? null : decode(password));
        for (String arg : args) {
            String[] part = arg.split(":");
            server.report(part[0], part[1], part.length > 2 ? part[2] : part[1],
                    part.length > 3 ? part[3] : "count", part.length > 4 ? part[4] : "0");
        }
        System.out.println("selfcare " + server.url());
        Thread.currentThread().join();
    }

    /** Settings are stored in Base64, as the app's CredentialCodec reads them. */
    private static String decode(String stored) {
        return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
    }
}
