/*
 * Stands in for the anchor server of the DH app's enrollment code (com.lannotia.enrollment): the
 * deployment/tiny-URL resolver (XML /AnchorHelper.ashx) and the anchor's JSON endpoints (client
 * support, certificate, pre-enrollment, enrollment, session token and handle, device info,
 * policies, unenrollment, package and bundle update checks, GET of the published files and guides,
 * and GET of a session handle it issued, which the support companion asks for to join).
 * It serves HTTPS on 127.0.0.1 (port 0) with the test CA's leaf (AnchorIdentity) and computes
 * its answers from the requests: URL signatures with its key, PIN hashes and enrollment keys,
 * AES-encrypted session tokens, which it checks on later calls.
 * <p>
 * The app's URL patterns want a host name with a dot, so the anchor is named {@code anchor.lan}
 * (in its certificate): a CONNECT proxy on 127.0.0.1 carries that name to 127.0.0.1, and
 * {@link #proxySelector(ProxySelector)} routes the name (only) through it.
 */
package standin.anchor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class AnchorServer implements Closeable
{
    public static final String HOST = "anchor.lan";
    /** Where a guide (storyboard) is fetched by its id. */
    public static final String GUIDES = "/SelfcareAnchor/DeviceSelfHelp.svc/GetStoryboard/";
    private static final String HANDLES = "/session/";

    /** StatusCode of a good answer; errors carry ERROR | code (core.codes.SystemCodes). */
    private static final int OK = 200;
    private static final int ERROR = 0x8000;

    private final ServerSocket https;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final ServerSocket proxy;
    private final String url;
    private final SecureRandom random = new SecureRandom();
    private final PrivateKey key;
    private final X509Certificate[] chain;
    private final int pkoid = 1;
    private final int pkoi;

    private final Set<String> domains = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<String, Device> devicesById = new ConcurrentHashMap<>();
    private final Map<String, Device> devicesByUuid = new ConcurrentHashMap<>();
    private final Map<String, Device> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, String[]> policies = new ConcurrentHashMap<>();
    private final Map<Integer, String[]> bundles = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> guides = new ConcurrentHashMap<>();
    private final Set<String> handles = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private volatile String[] pkg;
    private volatile String minClientVersion = "0";
    private final Hub hub = new Hub(this);

    private static class Device
    {
        String id;
        String pin;
        String uuid;
        byte[] key;
        String deviceInfo;
    }

    public AnchorServer() throws Exception
    {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        chain = new X509Certificate[3];
        String[] pems = {AnchorIdentity.LEAF, AnchorIdentity.INTERMEDIATE, AnchorIdentity.ROOT};
        for (int i = 0; i < pems.length; i++)
        {
            chain[i] = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(pems[i].getBytes(StandardCharsets.US_ASCII)));
        }
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pem(AnchorIdentity.KEY)));
        pkoi = chain[0].getSerialNumber().intValue();

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("anchor", key, new char[0], chain);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        https = tls.getServerSocketFactory().createServerSocket(0, 50, loopback);
        url = "https://" + HOST + ":" + https.getLocalPort();
        Thread acceptor = new Thread(this::accept, "anchor-https");
        acceptor.setDaemon(true);
        acceptor.start();

        proxy = new ServerSocket(0, 50, loopback);
        Thread proxyAcceptor = new Thread(this::acceptProxy, "anchor-proxy");
        proxyAcceptor.setDaemon(true);
        proxyAcceptor.start();
    }

    /** Base URL of the anchor, e.g. https://anchor.lan:40123. */
    public String url()
    {
        return url;
    }

    /** A selector sending the anchor's host through this server's proxy, others to fallback. */
    public ProxySelector proxySelector(final ProxySelector fallback)
    {
        final Proxy route = new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress());
        return new ProxySelector()
        {
            @Override
            public List<Proxy> select(URI uri)
            {
                if (HOST.equalsIgnoreCase(uri.getHost()))
                {
                    return Collections.singletonList(route);
                }
                return fallback != null ? fallback.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
            {
            }
        };
    }

    /** The support hub this anchor serves under /enterprise/hub/api. */
    public Hub hub()
    {
        return hub;
    }

    /** Whether a session token as the app sends it (Base64) is a session of an enrolled device. */
    boolean isSession(String token)
    {
        try
        {
            Device device = sessions.get(hex(Base64.getDecoder().decode(token)));
            return device != null && devicesByUuid.containsKey(device.uuid);
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    /** A deployment or tiny-URL domain that /AnchorHelper.ashx resolves to this anchor. */
    public void addDomain(String domain)
    {
        domains.add(domain);
    }

    /** Registers a device to pair by message; returns "pin/id" for the pair-code message. */
    public String addPairing()
    {
        Device device = newDevice();
        return device.pin + "/" + device.id;
    }

    /** The three policy documents answered for a policy type (none: an error answer). */
    public void setPolicies(int type, String first, String second, String third)
    {
        policies.put(type, new String[]{first, second, third});
    }

    /** The client version below which IsClientSupported answers false. */
    public void setMinClientVersion(String version)
    {
        minClientVersion = version;
    }

    /** The app package offered to clients of a lower version (importance as PackageUpdateInfo's). */
    public void publishPackage(String version, int importance, byte[] apk)
    {
        files.put("package-" + version + ".apk", apk);
        pkg = new String[]{version, String.valueOf(importance), url + "/updates/files/package-" + version + ".apk"};
    }

    /** A bundle (zip) of a bundle type, offered to clients of a lower bundle version. */
    public void publishBundle(int type, String version, byte[] zip)
    {
        String name = "bundle-" + type + "-" + version + ".zip";
        files.put(name, zip);
        bundles.put(type, new String[]{version, url + "/updates/files/" + name});
    }

    /** A guide (.astor XML) served by its id at GUIDES, as the anchor's operator publishes it. */
    public void publishGuide(String id, byte[] astor)
    {
        guides.put(id, astor);
    }

    /** The device info XML last uploaded by an enrolled device, or null. */
    public String deviceInfo(String uuid)
    {
        Device device = devicesByUuid.get(uuid);
        return device == null ? null : device.deviceInfo;
    }

    /** Whether the device of this uuid is enrolled here. */
    public boolean isEnrolled(String uuid)
    {
        return devicesByUuid.containsKey(uuid);
    }

    /** Drops an enrolled device, as the anchor's operator would; its sessions end. */
    public void forget(String uuid)
    {
        Device device = devicesByUuid.remove(uuid);
        if (device != null)
        {
            devicesById.remove(device.id);
            sessions.values().removeIf(d -> d == device);
        }
    }

    @Override
    public void close() throws IOException
    {
        https.close();
        proxy.close();
        workers.shutdown();
    }

    private Device newDevice()
    {
        Device device = new Device();
        device.id = hex(bytes(8));
        device.pin = String.format("%06d", random.nextInt(1000000));
        devicesById.put(device.id, device);
        return device;
    }

    // ---------------------------------------------------------------- HTTP

    private void accept()
    {
        while (!https.isClosed())
        {
            try
            {
                final Socket socket = https.accept();
                workers.execute(() -> serve(socket));
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    /** One HTTP/1.1 exchange a connection: request line, headers, Content-Length body. */
    private void serve(Socket socket)
    {
        try (Socket s = socket)
        {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new java.util.HashMap<>();
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in))
            {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, Math.max(colon, 0)).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String path = URI.create(request[1]).getPath();
            int status = 200;
            String type = "application/json";
            byte[] answer;
            try
            {
                if (request[0].equals("GET") && path.startsWith("/updates/files/"))
                {
                    answer = files.get(path.substring("/updates/files/".length()));
                    status = answer == null ? 404 : 200;
                    answer = answer == null ? new byte[0] : answer;
                    type = "application/octet-stream";
                }
                else if (request[0].equals("GET") && path.startsWith(GUIDES))
                {
                    answer = guides.get(path.substring(GUIDES.length()));
                    status = answer == null ? 404 : 200;
                    answer = answer == null ? new byte[0] : answer;
                    type = "text/xml";
                }
                else if (request[0].equals("GET") && path.startsWith(HANDLES))
                {
                    status = handles.contains(path) ? 200 : 404;
                    answer = new byte[0];
                }
                else if (path.startsWith(Hub.PATH))
                {
                    Hub.Answer hubAnswer = hub.answer(request[0], path, headers, body);
                    status = hubAnswer.status;
                    answer = hubAnswer.body.getBytes(StandardCharsets.UTF_8);
                }
                else if (path.equals("/AnchorHelper.ashx"))
                {
                    answer = resolve(body).getBytes(StandardCharsets.UTF_8);
                    type = "text/xml";
                }
                else
                {
                    answer = envelope(path, body).getBytes(StandardCharsets.UTF_8);
                }
            }
            catch (Exception e)
            {
                status = 500;
                answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(answer);
            out.flush();
        }
        catch (Exception e)
        {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n')
        {
            if (b != '\r')
            {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    /** The JSON answer: {Message, Status, StatusCode}, without Message for an error. */
    private String envelope(String path, String body) throws Exception
    {
        JsonObject message = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Message");
        JsonObject answer = new JsonObject();
        int code = answer(path, message == null ? new JsonObject() : message, answer);
        JsonObject envelope = new JsonObject();
        if (code == OK)
        {
            envelope.add("Message", answer);
        }
        envelope.addProperty("Status", code & ~ERROR);
        envelope.addProperty("StatusCode", code);
        return envelope.toString();
    }

    private String resolve(String xml) throws Exception
    {
        Document request = parse(xml);
        String domain = request.getElementsByTagName("arclURL").getLength() > 0
                ? request.getElementsByTagName("arclURL").item(0).getTextContent().trim() : "";
        String anchor = domains.contains(domain) ? "anchor:" + url : "";
        return "<?xml version=\"1.0\"?><AnchorResolveResponse><anchorURL>" + anchor
                + "</anchorURL></AnchorResolveResponse>";
    }

    /** Fills answer for a JSON endpoint; returns OK or ERROR | reason. */
    private int answer(String path, JsonObject in, JsonObject out) throws Exception
    {
        switch (path)
        {
            case "/management/IsClientSupported":
            {
                JsonObject device = in.getAsJsonObject("Device");
                out.addProperty("Supported", device != null && "Android".equals(text(device, "OS"))
                        && compareVersions(text(device, "ClientVersion"), minClientVersion) >= 0);
                return OK;
            }
            case "/pki/GetCert":
            {
                int format = in.has("Format") ? in.get("Format").getAsInt() : 1;
                byte[] certificate;
                if (format == 0)
                {
                    certificate = chain[0].getEncoded();
                }
                else if (format == 1)
                {
                    certificate = CertificateFactory.getInstance("X.509")
                            .generateCertPath(Arrays.asList(chain)).getEncoded("PKCS7");
                }
                else
                {
                    return ERROR | 400;
                }
                out.add("Certificate", json(certificate));
                out.addProperty("PKOID", pkoid);
                out.addProperty("PKOI", pkoi);
                return OK;
            }
            case "/preenrollment/PreEnroll":
            {
                if (!ownKey(in))
                {
                    return ERROR | 400;
                }
                Device device = newDevice();
                String anchorUrl = url + "/" + device.pin + "/" + device.id;
                byte[] nonce = bytes(in, "Random");
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(key);
                signature.update(nonce);
                signature.update(anchorUrl.getBytes(StandardCharsets.UTF_8));
                signature.update(nonce);
                out.addProperty("AnchorUrl", anchorUrl);
                out.add("UrlSignature", json(signature.sign()));
                return OK;
            }
            case "/enrollment/Enroll":
            {
                Device device = devicesById.get(text(in, "Id"));
                if (!ownKey(in) || device == null)
                {
                    return ERROR | 404;
                }
                byte[] nonce = bytes(in, "Random");
                if (!MessageDigest.isEqual(hmac(nonce, device.pin), bytes(in, "PinHash")))
                {
                    return ERROR | 401;
                }
                if (device.uuid != null)
                {
                    devicesByUuid.remove(device.uuid);
                }
                device.uuid = UUID.randomUUID().toString();
                device.key = bytes(32);
                devicesByUuid.put(device.uuid, device);
                out.addProperty("AlternateIdentifier", "alt-" + device.id);
                out.addProperty("Uuid", device.uuid);
                out.add("Key", json(device.key));
                out.add("Hash", json(hmac(nonce, device.pin + device.id)));
                return OK;
            }
            case "/management/SessionToken":
            {
                Device device = devicesByUuid.get(text(in, "Uuid"));
                if (!ownKey(in) || device == null)
                {
                    return ERROR | 403;
                }
                byte[] token = bytes(32);
                byte[] iv = bytes(16);
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(device.key, "AES"), new IvParameterSpec(iv));
                sessions.put(hex(token), device);
                out.add("EncryptedToken", json(aes.doFinal(token)));
                out.add("Random", json(iv));
                return OK;
            }
            case "/updates/CheckUpdate":
            {
                String[] offer = pkg;
                boolean newer = offer != null && compareVersions(offer[0], text(in, "ClientVersion")) > 0;
                out.addProperty("Importance", newer ? Integer.parseInt(offer[1]) : -1);
                out.addProperty("DownloadUrl", newer ? offer[2] : "");
                out.addProperty("Version", newer ? offer[0] : "");
                out.addProperty("StoreUrl", false);
                return OK;
            }
            default:
                break;
        }

        // The rest need a session token from /management/SessionToken.
        Device device = sessions.get(hex(bytes(in, "Token")));
        if (device == null || !devicesByUuid.containsKey(device.uuid))
        {
            return ERROR | 401;
        }
        switch (path)
        {
            case "/management/SessionHandle":
            {
                String handle = HANDLES + hex(bytes(16));
                handles.add(handle);
                out.addProperty("Handle", url + handle);
                return OK;
            }
            case "/management/UpdateDeviceInfoXml":
            {
                String info = text(in, "DeviceInfo");
                boolean valid = parse(info).getDocumentElement().getNodeName().equals("device-info");
                if (valid)
                {
                    device.deviceInfo = info;
                }
                out.addProperty("Updated", valid);
                return OK;
            }
            case "/management/GetPolicy":
            {
                String[] documents = policies.get(in.get("PolicyType").getAsInt());
                if (documents == null)
                {
                    return ERROR | 404;
                }
                JsonArray array = new JsonArray();
                for (String document : documents)
                {
                    array.add(document);
                }
                out.add("Policies", array);
                return OK;
            }
            case "/enrollment/UnEnroll":
                forget(device.uuid);
                return OK;
            case "/updates/CheckBundle":
            {
                String[] offer = bundles.get(in.get("BundleType").getAsInt());
                boolean newer = offer != null && compareVersions(offer[0], text(in, "Version")) > 0;
                out.addProperty("BundleUrl", newer ? offer[1] : "");
                out.addProperty("BundleVersion", newer ? offer[0] : "");
                return OK;
            }
            default:
                return ERROR | 404;
        }
    }

    private boolean ownKey(JsonObject in)
    {
        return in.has("PKOI") && in.get("PKOI").getAsInt() == pkoi
                && in.has("PKOID") && in.get("PKOID").getAsInt() == pkoid;
    }

    // ---------------------------------------------------------------- proxy

    private void acceptProxy()
    {
        while (!proxy.isClosed())
        {
            try
            {
                final Socket client = proxy.accept();
                new Thread(() -> tunnel(client), "anchor-tunnel").start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    /** Answers "CONNECT anchor.lan:PORT" by joining the client to 127.0.0.1:PORT (any stand-in anchor). */
    private void tunnel(Socket client)
    {
        try (Socket c = client)
        {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1)
            {
                head.append((char) b);
            }
            String[] line = head.toString().split("\r\n")[0].split(" ");
            OutputStream out = c.getOutputStream();
            if (line.length < 2 || !line[0].equals("CONNECT") || !line[1].toLowerCase().startsWith(HOST + ":"))
            {
                out.write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            int port = Integer.parseInt(line[1].substring(HOST.length() + 1));
            try (Socket server = new Socket(https.getInetAddress(), port))
            {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread back = new Thread(() -> pump(server, c), "anchor-tunnel-back");
                back.start();
                pump(c, server);
                back.join();
            }
        }
        catch (Exception e)
        {
            // the client went away
        }
    }

    private static void pump(Socket from, Socket to)
    {
        try
        {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        }
        catch (IOException e)
        {
            // one side closed
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Document parse(String xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] hmac(byte[] key, String data) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] bytes(int n)
    {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String text(JsonObject in, String name)
    {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A byte[] field as the client sends it: an array of 0..255. */
    private static byte[] bytes(JsonObject in, String name)
    {
        JsonElement e = in.get(name);
        if (e == null || !e.isJsonArray())
        {
            return new byte[0];
        }
        JsonArray array = e.getAsJsonArray();
        byte[] b = new byte[array.size()];
        for (int i = 0; i < b.length; i++)
        {
            b[i] = (byte) array.get(i).getAsInt();
        }
        return b;
    }

    private static JsonArray json(byte[] b)
    {
        JsonArray array = new JsonArray();
        for (byte x : b)
        {
            array.add(x & 0xFF);
        }
        return array;
    }

    private static String hex(byte[] b)
    {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
        {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static byte[] pem(String pem)
    {
        return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
    }

    /** Compares dotted numeric versions ("4.0.0.102" > "4.0.0.99"); other text counts as 0. */
    static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q)
            {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String s)
    {
        try
        {
            return Long.parseLong(s.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Starts a stand-in anchor with the domain given (default "demo") and waits: point the app at
     * https://anchor.lan:PORT/DOMAIN (deployment URL) through proxySelector. Further arguments
     * name:password are users of its hub.
     */
    public static void main(String[] args) throws Exception
    {
        AnchorServer server = new AnchorServer();
        String domain = args.length > 0 ? args[0] : "demo";
        server.addDomain(domain);
        for (int i = 1; i < args.length; i++)
        {
            String[] user = args[i].split(":", 2);
            server.hub().addUser(user[0], user[1], user[0], user[0] + "@" + domain);
        }
        System.out.println("anchor " + server.url() + "  deployment URL " + server.url() + "/" + domain
                + "  proxy 127.0.0.1:" + server.proxy.getLocalPort() + "  pair code " + server.url() + "/" + server.addPairing());
        Thread.currentThread().join();
    }
}
