/*
 * Tests whether two devices can reach each other over an encrypted ZeroMQ link. On the target
 * side, a CURVE-server PULL socket is bound on the device's Wi-Fi address at a random port, a
 * PromiseResolver carrying the link details JSON is posted for the promise, and a worker thread
 * listens for a message. On the source side, that JSON is rebuilt into TransferLinkDetails, a PUSH
 * socket connects using the target's public key as the server key, and a random UUID is sent. A
 * lazily created singleton keeps the application context in a static field.
 */
package com.dortatix.framework.services.transfer.connection;

import logging.LogFormatter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.connectivity.Connectivity;
import com.dortatix.framework.services.device.helpers.connectivity.ConnectivityInfo;
import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.TransferLinkDetails;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import promise.Promise;
import promise.PromiseResolver;

import org.json.JSONObject;

import messaging.ConnectionSession;
import org.zeromq.ZMQ;
import static zmq.ZMQ.ZMQ_RCVTIMEO;
import static zmq.ZMQ.ZMQ_CURVE_SERVER;
import static zmq.ZMQ.ZMQ_CURVE_PUBLICKEY;
import static zmq.ZMQ.ZMQ_CURVE_SECRETKEY;
import static zmq.ZMQ.ZMQ_CURVE_SERVERKEY;
import transport.SocketChannel;

public class TestConnectionHandler {

    private final int DEFAULT_PORT_NUMBER = 6000;
    /**
     * Milliseconds that each recv on the target waits, set as ZMQ_RCVTIMEO in createSocket.
     */
    private final int DEFAULT_RECEIVE_TIMEOUT = 5000;
    /**
     * The loop runs while the counter is >= 0, so 3 gives four recv calls, about 20 s of waiting
     * when each one times out.
     */
    private final int TARGET_LISTENING_ATTEMPTS = 3;
    private static TestConnectionHandler mTestConnectionHandler;
    private static Context mContext;
    /**
     * Milliseconds the source keeps its socket and session open after sending, before
     * closeSocketDelayed tears them down.
     */
    private final int CLOSE_SOURCE_SOCKET_DELAY = 15000;

    private TestConnectionHandler(Context context) {
        // Only the application context is kept, because it is stored in a static field that
        // outlives any caller.
        mContext = context.getApplicationContext();
    }

    /**
     * Runs on the main looper after delay ms. The socket is closed first, and session.destroy() is
     * skipped when the session's context is already terminated.
     */
    private void closeSocketDelayed(final ConnectionSession session, final SocketChannel socket, int delay) {
        Handler deactivateWifiTimeoutHandler = new Handler(Looper.getMainLooper());
        deactivateWifiTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                    if (session != null && !session.context.terminated.get()) {
                        session.destroy();
                    }
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[TestConnectionHandler] (closeSocketDelayed) Failed to close socket, Exception: " + e));
                }
            }
        }, delay);
    }

    /**
     * Does the same teardown as closeSocketDelayed, but at once on the calling thread. Either
     * argument may be null.
     */
    private void closeSocketSafe(final ConnectionSession session, final SocketChannel socket) {
        try {
            if (socket != null) {
                socket.close();
            }
            if (session != null && !session.context.terminated.get()) {
                session.destroy();
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TestConnectionHandler] (closeSocketSafe) Failed to close socket, Exception: " + e));
        }
    }

    private SocketChannel createSocket(ConnectionSession session, ZMQ.Curve.KeyPair encKeys, TransferLinkDetails transferLinkDetails, boolean isCreatingAsTarget) {
        SocketChannel socket = session.createSocket(isCreatingAsTarget ? ConnectionSession.PULL : ConnectionSession.PUSH);
        String uri = "tcp://" + transferLinkDetails.address + ":" + transferLinkDetails.port;

        if (isCreatingAsTarget) {
            // Encrypted listening socket with the local key pair and a receive timeout
            socket.setOption(ZMQ_CURVE_SERVER, true);
            socket.setOption(ZMQ_CURVE_PUBLICKEY, encKeys.publicKey.getBytes(StandardCharsets.UTF_8));
            socket.setOption(ZMQ_CURVE_SECRETKEY, encKeys.secretKey.getBytes(StandardCharsets.UTF_8));
            socket.setOption(ZMQ_RCVTIMEO, DEFAULT_RECEIVE_TIMEOUT);

            socket.bind(uri);
        } else {
            // Encrypted connecting socket that also knows the server's public key
            socket.setOption(ZMQ_CURVE_PUBLICKEY, encKeys.publicKey.getBytes(StandardCharsets.UTF_8));
            socket.setOption(ZMQ_CURVE_SECRETKEY, encKeys.secretKey.getBytes(StandardCharsets.UTF_8));
            // serverPublicKey must be the key the target bound with, taken from the target's link
            // details JSON. A null value throws here.
            socket.setOption(ZMQ_CURVE_SERVERKEY, transferLinkDetails.serverPublicKey.getBytes(StandardCharsets.UTF_8));

            socket.endpoint.connect(uri);
            socket.checkError();
        }
        return socket;
    }

    public static TestConnectionHandler getInstance(Context context) {
        // Created on the first call; later calls return the same instance and ignore their context
        // argument.
        if (null == mTestConnectionHandler) {
            mTestConnectionHandler = new TestConnectionHandler(context);
        }
        return mTestConnectionHandler;
    }

    public Promise testConnectionAsSource(final JSONObject transferLinkDetailsJSON) {
        TransferLinkDetails transferLinkDetails;
        try {
            // Any parse failure, such as missing details, returns an already rejected promise
            // without opening a session.
            transferLinkDetails = new TransferLinkDetails(transferLinkDetailsJSON);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TestConnectionHandler] (testConnectionAsSource) Failed to get transferLinkDetails: " + e));
            return Promise.rejected("missingParams");
        }
        final Promise promise = new Promise();

        ConnectionSession session = new ConnectionSession();
        SocketChannel socket = null;

        try {
            ZMQ.Curve.KeyPair encKeys = Transfer.internalGenerateEncKeys();
            socket = createSocket(session, encKeys, transferLinkDetails, false);
            String testMessage = UUID.randomUUID().toString();
            // On success the promise resolves with the sent UUID text. The target's worker
            // resolves with the text it receives, so the two results can be compared.
            if (socket.send(testMessage.getBytes(StandardCharsets.UTF_8), 0)) {
                promise.resolve(testMessage);
            } else {
                Log.e("mce", LogFormatter.format("[TestConnectionHandler] (testConnectionAsSource) message wasn't sent"));
                promise.reject(null);
            }
        } catch (Exception ex) {
            promise.reject(null);
            Log.e("mce", LogFormatter.format("[TestConnectionHandler] (testConnectionAsSource) Failed to get ipAddress: " + ex));
        } finally {
            // Runs on every path, even when createSocket threw and socket is still null, so the
            // session is scheduled for teardown after 15000 ms.
            closeSocketDelayed(session, socket, CLOSE_SOURCE_SOCKET_DELAY);
        }
        return promise;
    }

    public Promise testConnectionAsTarget() {
        final Promise promise = new Promise();
        // One-element arrays let the anonymous worker below set and read the socket and session,
        // since captured locals must be effectively final.
        ConnectionSession[] sessionHolder = new ConnectionSession[1];
        final SocketChannel[] socketHolder = new SocketChannel[1];
        socketHolder[0] = null;

        sessionHolder[0] = new ConnectionSession();

        Connectivity connectivity = ((Connectivity) ServiceManager.getService("connectivity"));
        if (connectivity == null) {
            closeSocketSafe(sessionHolder[0], null);
            return promise;
        }
        // The Wi-Fi state is read synchronously from the result of the promise that getWifiState
        // returns.
        Boolean isWifiEnabled = (Boolean) connectivity.getWifiState().getResult();
        if (!isWifiEnabled) {
            //Test connection fail in case wifi is disabled
            LogFormatter.logErrorAndReject("[TestConnectionHandler] (testConnectionAsTarget) Wifi disabled", new Object[0], "mce", promise, null);
            closeSocketSafe(sessionHolder[0], null);
            return promise;
        }
        WifiInfo wifiInfo = ConnectivityInfo.getWifiInfo(mContext);
        try {
            byte[] ipAddress = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(wifiInfo.getIpAddress()).array();
            String ipAddressToString = InetAddress.getByAddress(ipAddress).getHostAddress();
            String ssid = wifiInfo.getSSID();
            // nextInt(1000) gives 0 to 999, so the port falls between 6000 and 6999.
            int portNumber = (new Random()).nextInt(1000) + DEFAULT_PORT_NUMBER;
            final ZMQ.Curve.KeyPair encKeys = Transfer.internalGenerateEncKeys();

            // Password and device name stay null, so they are left out of the JSON. The source
            // uses encKeys.publicKey from these details as the server key.
            final TransferLinkDetails serverLinkDetails = new TransferLinkDetails(
                    Transfer.LinkConnectionType.LAN,
                    ipAddressToString,
                    portNumber,
                    ssid,
                    null,
                    null,
                    encKeys.publicKey
            );

            JSONObject transferLinkDetailsJson = serverLinkDetails.toJSONObject();

            // The resolver runs on the main looper after 1000 ms, while the worker below is
            // started right away.
            new Handler(Looper.getMainLooper()).postDelayed(new PromiseResolver(promise, 0, transferLinkDetailsJson), 1000);

            // recv blocks for up to the receive timeout on each attempt, so listening runs off the
            // calling thread. Its outcome goes to this same promise.
            Thread testConnectionAsTargetWorker = new Thread(new Runnable() {
                @Override
                public void run() {
                    String message = null;
                    try {
                        socketHolder[0] = createSocket(sessionHolder[0], encKeys, serverLinkDetails, true);

                        byte[] receivedBytes;
                        int counter = TARGET_LISTENING_ATTEMPTS;
                        // Stops at the first non-null receive or when the attempts run out.
                        while (message == null && counter >= 0) {
                            receivedBytes = socketHolder[0].recv();
                            if (receivedBytes != null) {
                                message = new String(receivedBytes);
                            }
                            counter--;
                        }
                        // test message received from source
                        if (message != null && !message.isEmpty()) {
                            promise.resolve(message);
                        } else {
                            Log.e("mce", LogFormatter.format("[TestConnectionHandler] (testConnectionAsTarget) didn't received response"));
                            promise.reject(null);
                        }
                    } catch (Exception ex) {
                        // Exceptions here are logged and reject the promise, and the socket and
                        // session are still closed in finally.
                        Log.e("mce", LogFormatter.format("[TestConnectionHandler] (testConnectionAsTarget) Failed to get response from socket, Exception: " + ex));
                        promise.reject(null);
                    } finally {
                        // The target closes at once rather than after a delay.
                        closeSocketSafe(sessionHolder[0], socketHolder[0]);
                    }
                }
            });
            testConnectionAsTargetWorker.start();
        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("[TestConnectionHandler] (testConnectionAsTarget) Failed to test connection, Exception: " + ex));
            closeSocketSafe(sessionHolder[0], socketHolder[0]);
            promise.reject(null);
        }
        return promise;
    }
}
