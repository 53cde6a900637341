package com.lannotia.att.devicehelp.skripts;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The internet as the network probes reach it, on 127.0.0.1: the test sets the system proxy
 * setting (ProxySelector) so that the carrier hosts' TCP connections go to a SOCKS5 server and the
 * captive-portal check (generate_204) to an HTTP server, both started here on port 0. While
 * {@link #up} is false both refuse, as when the device has no internet.
 */
final class Internet implements Closeable {

    volatile boolean up = true;

    private final ServerSocket socks;
    private final HttpServer http;
    private final ProxySelector previous = ProxySelector.getDefault();

    Internet() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        socks = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::serveSocks, "socks");
        acceptor.setDaemon(true);
        acceptor.start();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/generate_204", exchange -> {
            exchange.sendResponseHeaders(up ? 204 : 503, -1);
            exchange.close();
        });
        http.start();
        final Proxy socksProxy = new Proxy(Proxy.Type.SOCKS, socks.getLocalSocketAddress());
        final Proxy httpProxy = new Proxy(Proxy.Type.HTTP, http.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost() == null ? "" : uri.getHost();
                if ("socket".equals(uri.getScheme()) && host.endsWith("carrier.example")) {
                    return Collections.singletonList(socksProxy);
                }
                if ("http".equals(uri.getScheme()) && host.equals("clients3.google.com")) {
                    return Collections.singletonList(httpProxy);
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** SOCKS5 without authentication: CONNECT succeeds (and the line stays open) while up. */
    private void serveSocks() {
        while (!socks.isClosed()) {
            try {
                final Socket client = socks.accept();
                Thread line = new Thread(() -> {
                    try (Socket s = client) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        OutputStream out = s.getOutputStream();
                        in.readUnsignedByte();
                        in.readFully(new byte[in.readUnsignedByte()]);
                        out.write(new byte[] {5, 0});
                        in.readFully(new byte[3]);
                        int type = in.readUnsignedByte();
                        in.readFully(new byte[(type == 3 ? in.readUnsignedByte() : type == 4 ? 16 : 4) + 2]);
                        out.write(new byte[] {5, (byte) (up ? 0 : 4), 0, 1, 0, 0, 0, 0, 0, 0});
                        out.flush();
                        while (up && in.read() >= 0) {
                            // the probe only connects; hold the line until it closes
                        }
                    } catch (IOException ignored) {
                        // the client went away
                    }
                });
                line.setDaemon(true);
                line.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(previous);
        socks.close();
        http.stop(0);
    }
}
