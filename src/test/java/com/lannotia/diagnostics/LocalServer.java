package com.lannotia.diagnostics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A server the tests start on 127.0.0.1 (port 0): answers each HTTP request with the given status
 * and body; a bare TCP connect (the tcping test) is just accepted.
 */
final class LocalServer implements AutoCloseable {

    private final ServerSocket socket;
    private final int status;
    private final byte[] body;

    private LocalServer(ServerSocket socket, int status, byte[] body) {
        this.socket = socket;
        this.status = status;
        this.body = body;
        Thread thread = new Thread(this::serve, "local-server");
        thread.setDaemon(true);
        thread.start();
    }

    static LocalServer http(int status, byte[] body) throws Exception {
        return new LocalServer(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")), status, body);
    }

    /**
     * HTTPS with the test certificate for 127.0.0.1 (speedtest.p12); clients trust it through
     * trustingContext().
     */
    static LocalServer https(int status, byte[] body) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), "diagnostics".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return new LocalServer(context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1")), status, body);
    }

    static SSLContext trustingContext() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = LocalServer.class.getResourceAsStream("speedtest.p12")) {
            store.load(in, "diagnostics".toCharArray());
        }
        return store;
    }

    int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                String line = in.readLine();
                if (line == null) {
                    continue;
                }
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // headers
                }
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 " + status + " Answer\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            } catch (Exception e) {
                // the next connection
            }
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
