/*
 * Moves content items between two devices over PUSH/PULL socket pairs, with one instance acting
 * either as source (linkDevice) or as target (startLinkServer over LAN or Hotspot, or
 * startLinkServerOverWifiDirect). The source groups the requested items by type and sends each one
 * as framed chunks on its push socket. Each chunk starts with a header of one hex type digit, one
 * chunk-indicator letter and the uuid, which is 38 bytes for a 36-character uuid. A feedback
 * thread on the source reads the target's replies from the paired pull socket and turns them into
 * transferResult, inFileProgress and pong events. The target's server loop keeps one
 * TransferHandler per uuid in receivingItemsMap from the B chunk to the E chunk and answers with
 * feedback messages prefixed by a FeedbackMessageType ordinal. Control items (noMoreItems, close,
 * ping) drive shutdown through closeLink, which stops both loops, closes every cached socket,
 * shuts the worker pool and replaces the ConnectionSession.
 */
package com.dortatix.framework.services.transfer;

import static logging.LogFormatter.format;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.util.Log;

import com.dortatix.framework.services.device.helpers.connectivity.ConnectivityInfo;
import com.dortatix.framework.services.transfer.P2PWiFiDirect.WiFiDirect;
import com.dortatix.framework.services.transfer.Transfer.LinkConnectionType;
import com.dortatix.framework.services.transfer.Transfer.SupportedTypes;
import com.dortatix.framework.services.transfer.handlers.ContactHandler;
import com.dortatix.framework.services.transfer.handlers.JSONArrayHandler;
import com.dortatix.framework.services.transfer.handlers.TransferHandler;
import com.dortatix.framework.services.transfer.handlers.TransferHandlerUtils;
import com.dortatix.framework.services.transfer.handlers.WallpaperHandler;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import promise.TriggerListener;
import promise.Promise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import messaging.ConnectionSession;
import org.zeromq.ZMQ;
import static zmq.ZMQ.ZMQ_RCVTIMEO;
import static zmq.ZMQ.ZMQ_CURVE_SERVER;
import static zmq.ZMQ.ZMQ_CURVE_PUBLICKEY;
import static zmq.ZMQ.ZMQ_CURVE_SECRETKEY;
import static zmq.ZMQ.ZMQ_CURVE_SERVERKEY;
import messaging.MessagingException;
import transport.SocketChannel;

import transport.SocketEndpoint;

/**
 * State is touched from the notify pool, the worker pool, the feedback thread and the close
 * threads; the two keep-running flags are volatile, and emitQ is guarded by locking on itself.
 */
public class TransferLink {
    /**
     * Receive timeout in milliseconds, set on every pull socket. A blocked recv gives up after
     * this time and returns null, so the loops notice a cleared keep-running flag within about
     * four seconds.
     */
    private static final int LINK_SERVER_RECV_TIMEOUT = 4000;
    /**
     * Base of the LAN inbound port. startLinkServerOverLAN picks 4000 plus 0..999 for the pull
     * socket and the next port for the push socket, for example 4321 and 4322.
     */
    private static final int TARGET_LAN_IN_SOCKET = 4000;
    /**
     * Base of the WiFi Direct port. The constructor fixes it once per instance as 5000 plus
     * 0..999; the pull side uses that port and the push side uses the port plus one.
     */
    private static final int TARGET_WIFI_DIRECT_IN_SOCKET = 5000;

    // the names are sent as single-character chunk markers
    public enum ChunkIndicator {
        /**
         * Only the name travels on the wire, so renaming a constant changes the protocol while
         * reordering does not. B opens an item, D carries data, E closes it, L is written like D,
         * and the server drops V chunks; A has no branch in this class.
         */
        B, D, E, A, L, V
    }

    public enum FeedbackMessageType {
        /**
         * The ordinal is sent as the first character of every feedback message, so
         * ItemArrivedFeedback is '1', InfileProgressFeedback '2' and ControlFeedback '3'. Reserved
         * holds ordinal 0 so the others keep those digits, and the reader takes only one character
         * for the type.
         */
        Reserved, ItemArrivedFeedback, InfileProgressFeedback, ControlFeedback
    }


    /**
     * Events queued by addToEmitQ and drained in order by emitFromEmitQ; every access locks on the
     * list itself.
     */
    final ArrayList<JSONObject> emitQ = new ArrayList<>();
    private final Context mContext;
    /**
     * Two-thread pool running the link server loops. closeLink and the close notification shut it
     * down, and the private startLinkServer swaps in a fresh pool when it finds the old one shut
     * down.
     */
    private ExecutorService threadPool;
    /**
     * A single thread, so source-side notifications (transfer, ping, noMoreItems, close) run one
     * at a time in arrival order.
     */
    private final ExecutorService linkNotifyThreadPool;
    /**
     * Filled by startLinkServerOverLAN with the type, local IP and inbound port, plus the CURVE
     * public key for LAN or Hotspot; getLinkDetails returns it so the source can connect.
     */
    private final TransferLinkDetails serverLinkDetails = new TransferLinkDetails();
    private final TransferLinkDetails wifiDirectLinkDetails = new TransferLinkDetails();
    /**
     * Every socket opened by this link, keyed by its tcp address string. getSocket reuses the
     * entry for an address, and closeSockets closes and clears them all.
     */
    private final HashMap<String, SocketChannel> sockets;
    /**
     * CURVE public key of the target; when it is non-null, the LAN sockets the source creates are
     * set up as CURVE clients of that key.
     */
    private final String mServerPublicKey;
    private final int wifiDirectPort;
    private Thread targetFeedbackThread;
    private volatile boolean targetFeedbackThreadKeepRunning;
    private ConnectionSession zContext;
    private volatile boolean serverThreadKeepRunning;
    /**
     * Maps uuid to handler for items being received. getReceivingItemHandler creates the map
     * lazily, and the server loop calls it before handleFirstChunk puts into the map.
     */
    private ConcurrentHashMap<String, TransferHandler> receivingItemsMap;
    /**
     * uuids whose transfer failed on the target; the server loop drops any later chunk carrying
     * one of them. Created on the first failure.
     */
    private HashSet<String> errorItemsSet;
    /**
     * Set once a noMoreItems control has been sent; after that, a close tears down the source
     * locally instead of messaging the target.
     */
    private boolean noMoreItemsSent = false;
    /**
     * True while a WiFi Direct server loop runs; a second startLinkServerOverWifiDirect call then
     * only reports the existing details.
     */
    private boolean wifiDirectServerRunning;

    /**
     * Static, so the choice applies to every link. When false, the gallery is refreshed once for
     * the whole external storage at noMoreItems or close instead.
     */
    private static boolean refreshGalleryForEach;//refresh gallery for each item on target device


    /**
     * Creates the session and both pools up front; no socket opens until a server starts or the
     * source sends. The WiFi Direct port is drawn once here, so every WiFi Direct server of this
     * instance uses the same port pair.
     */
    public TransferLink(Context context, String serverPublicKey) {
        mContext = context;
        targetFeedbackThread = null;
        targetFeedbackThreadKeepRunning = false;
        zContext = new ConnectionSession();
        threadPool = initThreadPool(2);
        linkNotifyThreadPool = initThreadPool(1);
        serverThreadKeepRunning = false;
        sockets = new HashMap<>();
        mServerPublicKey = serverPublicKey;
        wifiDirectPort = new Random().nextInt(1000) + TARGET_WIFI_DIRECT_IN_SOCKET;
        wifiDirectServerRunning = false;
    }

    /**
     * The set is created on first use, so a link with no failures never allocates it; adding a
     * uuid twice has no further effect.
     */
    private void addItemToErrorSet(String uuid) {
        if (errorItemsSet == null) {
            errorItemsSet = new HashSet<>();
        }
        errorItemsSet.add(uuid);
    }

    /**
     * Tears the link down on a new thread and returns that thread so callers can join it. Joining
     * the feedback thread first also clears the server flag, so both loops stop before their
     * sockets are closed. The session is replaced only after the pool has had up to five seconds
     * to finish, so the next link starts on a fresh context.
     */
    private Thread closeLink() {
        Thread closeWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("mce", format("[TransferLink] (closeLink) start"));
                joinFeedbackThread();
                closeSockets();
                try {
                    // Shutdown lets a running server loop leave its current recv, which returns
                    // within the receive timeout; the awaitTermination result only goes to the
                    // log.
                    threadPool.shutdown();
                    Log.e("mce", format("[TransferLink] (closeLink) threadPool-bTerminated:" + threadPool.awaitTermination(5, TimeUnit.SECONDS)));
                } catch (Exception exc) {

                }
                reInitZMQContext();
                // WiFi Direct state is cleaned only if it was initialized, so a LAN-only link does
                // not touch it.
                if (WiFiDirect.getInstance(mContext).isInitialized()) {
                    WiFiDirect.getInstance(mContext).stopServiceDiscoveryThread();
                    WiFiDirect.getInstance(mContext).clean();
                }
                Log.d("mce", format("[TransferLink] (closeLink) end"));
            }
        });
        closeWorker.start();
        return closeWorker;
    }

    /**
     * Null entries are skipped. Clearing the map afterwards means the next getSocket call creates
     * and connects a new socket for any address.
     */
    private void closeSockets() {
        if (sockets != null) {
            for (Map.Entry<String, SocketChannel> currentEntry : sockets.entrySet()) {
                SocketChannel socket = currentEntry.getValue();
                if (socket != null) {
                    socket.close();
                }
            }
            sockets.clear();
        }
    }

    /**
     * Wraps one item into an itemsArrived event. The item's own JSON gains status (the enum
     * ordinal) and type (as a string), and goes into a one-element results array with batchSize 0.
     * A null item still emits, but as an empty JSON object.
     */
    private void emitItemArrivedEvent(JSONObject itemJsonObject, TransferableContentItemStatus transferStatus, int type, Promise emitter) {
        JSONObject jsonResponse = new JSONObject();

        if (itemJsonObject != null) {
            try {
                itemJsonObject.put("status", transferStatus.ordinal());
                itemJsonObject.put("type", "" + type);

                JSONArray arrResults = new JSONArray();
                arrResults.put(itemJsonObject);

                JSONObject jsonResults = new JSONObject();
                jsonResults.put("results", arrResults);
                jsonResults.put("batchSize", 0); //indicates that it's single item array

                jsonResponse.put("name", "itemsArrived");
                jsonResponse.put("data", jsonResults);
            } catch (JSONException exc) {
                Log.e("mce", format("[TransferLink] (sendItemsArrivedEvent) failed to send items arrived event " + exc));
            }
        }
        Log.e("mce", format("[TransferLink] (sendItemsArrivedEvent) Sending itemsArrived event"));
        emitter.emit(jsonResponse);
    }

    /**
     * Builds the same itemsArrived event for many uuids: each uuid gets its own entry with the
     * shared status and type, and batchSize carries the count the caller passes. An empty list
     * emits an event with empty results.
     */
    private void emitItemsArrivedEvent(ArrayList<String> uuids, TransferableContentItemStatus transferStatus, int type, Promise emitter, int batchSize) {
        JSONObject jsonResponse = new JSONObject();
        JSONArray arrResults = new JSONArray();
        JSONObject jsonResults = new JSONObject();
        try {
            for (String currentUuid : uuids) {
                JSONObject jsonItemStatus = new JSONObject();
                jsonItemStatus.put("uuid", currentUuid);
                jsonItemStatus.put("status", transferStatus.ordinal());
                jsonItemStatus.put("type", "" + type);
                arrResults.put(jsonItemStatus);
            }
            jsonResponse.put("name", "itemsArrived");
            jsonResults.put("results", arrResults);
            jsonResults.put("batchSize", batchSize);
            jsonResponse.put("data", jsonResults);
        } catch (JSONException exc) {
            Log.e("mce", format("[TransferLink] (emitItemsArrivedEvent) failed to send items arrived event " + exc));
        }
        Log.e("mce", format("[TransferLink] (emitItemsArrivedEvent) Emitting itemsArrived event"));
        emitter.emit(jsonResponse);
    }

    private String getAddress(boolean bServer, String remoteAddress, int port) {
        String address = "";
        if (bServer) {
            address = "tcp://*:" + port;
        } else {
            address = "tcp://" + remoteAddress + ":" + port;
        }
        return address;
    }

    /**
     * Returns null for a uuid with no handler yet, and the server loop treats that as a first
     * chunk. It also creates the map on first use, which handleFirstChunk and
     * removeUuidItemFromMap depend on.
     */
    private TransferHandler getReceivingItemHandler(String uuid) {
        TransferHandler handler = null;
        if (receivingItemsMap == null) {
            receivingItemsMap = new ConcurrentHashMap<>();
        }
        if (receivingItemsMap != null) {
            handler = receivingItemsMap.get(uuid);
        }
        return handler;
    }

    /**
     * Source-side socket to the target. The push socket uses details.port and the pull socket uses
     * port+1, matching the target's pull on port and push on port+1. Sockets are cached by
     * address, so every send of a link reuses one connection, and a pull socket gets the receive
     * timeout so the feedback loop can exit.
     */
    private SocketChannel getSocket(ConnectionSession zContext, TransferLinkDetails details, boolean bPush) {
        int port = details.port;
        if (!bPush) {
            port++;
        }
        boolean isServer = WiFiDirect.getInstance(mContext).isGroupOwner();
        boolean bWifiDirect = details.type == LinkConnectionType.WifiDirect;
        // Only a WiFi Direct group owner binds here; LAN and Hotspot always connect as clients.
        boolean bServer = bWifiDirect && isServer;
        String address = getAddress(bServer, details.address, port);
        boolean connected = false;
        SocketChannel socket = null;
        if (sockets.containsKey(address)) {
            socket = sockets.get(address);
        } else {
            int sockType = bPush ? ConnectionSession.PUSH : ConnectionSession.PULL;
            socket = zContext.createSocket(sockType);
            SocketEndpoint endpoint = socket.endpoint;
            if (bWifiDirect) {
                if (!bServer) {
                    connected = endpoint.connect(address);
                    socket.checkError();
                } else {
                    connected = socket.bind(address);
                }
            } else {
                // A fresh client key pair is generated for each new socket. The server key lets
                // the CURVE handshake match the target's sockets, which startLinkServerOverLAN
                // configures as CURVE servers.
                if (mServerPublicKey != null) {
                    ZMQ.Curve.KeyPair keys = Transfer.internalGenerateEncKeys();
                    socket.setOption(ZMQ_CURVE_PUBLICKEY, keys.publicKey.getBytes(StandardCharsets.UTF_8));
                    socket.setOption(ZMQ_CURVE_SECRETKEY, keys.secretKey.getBytes(StandardCharsets.UTF_8));
                    socket.setOption(ZMQ_CURVE_SERVERKEY, mServerPublicKey.getBytes(StandardCharsets.UTF_8));
                }
                connected = endpoint.connect(address);
                socket.checkError();
            }
            if (false == bPush) {
                socket.setOption(ZMQ_RCVTIMEO, LINK_SERVER_RECV_TIMEOUT);
            }

            Log.w("mce", format("[TransferLink] Source device getSocket port:" + port + " bPush:" + bPush + " wifiDirect:" + bWifiDirect + " isServer:" + isServer + " addr:" + address + " connected:" + connected));
            // The socket is cached even when connect or bind returned false, so later calls for
            // that address reuse it.
            sockets.put(address, socket);
        }
        return socket;
    }

    /**
     * Buckets items by their integer type, used as an index into SupportedTypes.values(), and
     * keeps each bucket in input order. For example, items of types 2, 0, 2 give {values()[0]:
     * [second], values()[2]: [first, third]}. A JSONException stops the loop and returns what was
     * grouped so far, and a null array gives an empty map.
     */
    private ConcurrentHashMap<SupportedTypes, JSONArray> groupJSONArrayByTypes(JSONArray jsonArray) {
        ConcurrentHashMap<SupportedTypes, JSONArray> types = new ConcurrentHashMap<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    SupportedTypes currentInt = SupportedTypes.values()[item.getInt("type")];
                    if (!types.containsKey(currentInt)) {
                        JSONArray arr = new JSONArray();
                        types.put(currentInt, arr);
                    }

                    JSONArray arr = types.get(currentInt);
                    arr.put(item);
                }
            } catch (JSONException e) {
                Log.e("mce", format("[TransferLink] (sortJSONArrayByTypes) Exception: " + e));
            }
        }
        return types;
    }

    /**
     * The flag only goes to the log; both kinds of source close run closeLink without waiting for
     * it.
     */
    private void handleCloseSource(boolean bCloseRequestReceivedFromTarget) {
        Log.d("mce", format("[TransferLink] handleCloseSource fromFeedback:" + bCloseRequestReceivedFromTarget));
        closeLink();
    }

    /**
     * Refreshes the gallery over all external storage before closing, so items saved without a
     * per-item refresh become visible. With bWaitForClose the caller blocks for up to four seconds
     * on the close thread. The close-control path passes false and returns at once to the server
     * loop, which then breaks out.
     */
    private void handleCloseTarget(boolean bWaitForClose) {
        Log.d("mce", format("[TransferLink] (handleCloseTarget)"));
        TransferHandlerUtils.refreshGallery(mContext, Environment.getExternalStorageDirectory().getPath());
        Thread closeThread = closeLink();
        if (bWaitForClose) {
            synchronized (closeThread) {
                try {
                    closeThread.join(4000);
                } catch (Exception e) {
                    Log.e("mce", format("[TransferLink] (handleCloseTarget) Exception: " + e));
                }
            }
        }
        Log.e("mce", format("[TransferLink] (handleCloseTarget) end"));
    }

    /**
     * Target side of a control chunk; a true result tells the server loop to stop. noMoreItems is
     * acknowledged, then the gallery is refreshed after a two-second pause. close is acknowledged
     * with a noMoreItems feedback, which makes the source run closeLink; the target then closes
     * without waiting and sends a close notification. ping is answered with a pong carrying the
     * same uuid.
     */
    private boolean handleControlItemFromSource(String payload, String uuid, Promise emitter, SocketChannel outSocket) {
        String controlElement = payload;
        Log.d("mce", format("[TransferLink] (handleControlItemFromSource) Received Control item: " + controlElement + " uuid: " + uuid));
        boolean isClosingCommand = false;
        if (controlElement.equals("noMoreItems")) {
            sendControlFeedbackToSource(outSocket, "noMoreItems", null);
            try {
                Thread.sleep(2000);
            } catch (Exception exc) {
                Log.e("mce", format("[TransferLink] (handleControlItemFromSource) failed to sleep, Exception: " + exc));
            }
            handleNoMoreItemsTarget();
        } else if (controlElement.equals("close")) {
            sendControlFeedbackToSource(outSocket, "noMoreItems", null);
            handleCloseTarget(false);
            isClosingCommand = true;
            try {
                JSONObject jo = new JSONObject();
                jo.put("name", "close");
                emitter.sendNotification(jo);
            } catch (JSONException e) {
            }
        } else if (controlElement.equals("ping")) {
            sendControlFeedbackToSource(outSocket, "pong", uuid);
            // This fixed uuid marks a cancel ping: on the source, linkDevice sets the cancel flag
            // for it, and here the target raises a cancel event after answering.
            if (uuid.equals("00000000-0000-0000-0000-000000000001")) {
                emitter.emitEvent("cancel", new JSONObject());
            }
        } else {
            Log.e("mce", format("[TransferLink] (handleControlItemFromSource) Received UNKNOWN Control item: " + controlElement + " uuid: " + uuid));
        }
        return isClosingCommand;
    }

    /**
     * Creates the handler for a uuid seen for the first time. Only a B chunk can start an item;
     * any other indicator, or a failure while building the handler, returns GeneralError, which
     * sends the server loop down its error path and blocks the uuid. Arrays get a handler from the
     * type and the JSON payload. A single item also needs prepareReceivedItem to open its output,
     * and otherwise returns MissingPermission.
     */
    private TransferableContentItemStatus handleFirstChunk(String payload, int type, String uuid, boolean isArray, String chunkIndicator) {
        TransferableContentItemStatus transferStatus;
        transferStatus = TransferableContentItemStatus.GeneralError;
        if (ChunkIndicator.B.name().equals(chunkIndicator)) {
            if (isArray) {
                try {
                    TransferHandler handler = TransferHandlerUtils.getMatchingHandlerForArray(SupportedTypes.values()[type], payload);
                    receivingItemsMap.put(uuid, handler);
                    transferStatus = TransferableContentItemStatus.Ok;
                } catch (Exception e) {
                    Log.e("mce", format("[TransferLink] (handleFirstChunk) Exception Failed to convert accepted byte array to JSONArray: " + payload));
                }
            } else {
                try {
                    JSONObject itemJsonObject = new JSONObject(payload);
                    TransferHandler handler = TransferHandlerUtils.getMatchingHandler(mContext, itemJsonObject, false);
                    if (prepareReceivedItem(handler)) {
                        receivingItemsMap.put(uuid, handler);
                        Log.e("mce", format("[TransferLink] (handleFirstChunk) ITEM Accepted: " + itemJsonObject));
                        // A status of 1, which is also the default when the field is absent, is
                        // only logged; the item is still accepted as Ok.
                        int itemStatus = itemJsonObject.optInt("status", 1);
                        if (itemStatus == 1) {
                            Log.e("mce", format("[TransferLink] (handleFirstChunk) Current accepted item has status ERROR: " + payload));
                        }
                        transferStatus = TransferableContentItemStatus.Ok;
                    } else {
                        transferStatus = TransferableContentItemStatus.MissingPermission;
                    }
                } catch (Exception e) {
                    Log.e("mce", format("[TransferLink] (handleFirstChunk) Exception Failed to handle first chunk: " + payload));
                }
            }
        }
        return transferStatus;
    }

    /**
     * Source side: the target acknowledged noMoreItems, or answered a close, so the whole link is
     * torn down.
     */
    private void handleNoMoreItemsSource() {
        closeLink();
    }

    /**
     * Only refreshes the gallery; sockets and loops stay up until a close arrives.
     */
    private void handleNoMoreItemsTarget() {
        Log.d("mce", format("[TransferLink] handleNoMoreItemsTarget "));
        TransferHandlerUtils.refreshGallery(mContext, Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Handles a later chunk for a known handler. Array handlers only collect D payloads and always
     * report Ok, and the server loop finishes them on E. File handlers write the raw message for D
     * or L. On E they close the stream, then either set the wallpaper or save the file, refreshing
     * the gallery per item when enabled, and emit itemsArrived. Without a file path or output
     * stream the result stays GeneralError, as it does after any exception.
     */
    private TransferableContentItemStatus handleReceivedItem(TransferHandler handler, String chunkIndicator,
                                                             byte[] chunks, int type, String payload, Promise emitter) {
        TransferableContentItemStatus status = TransferableContentItemStatus.GeneralError;

        try {
            final boolean isArray = handler instanceof JSONArrayHandler;
            if (isArray) {
                JSONArrayHandler jsonArrayHandler = (JSONArrayHandler) handler;
                //we only receive data from items in arrays, and write it all at the end once we get end-of-array
                if (ChunkIndicator.D.name().equals(chunkIndicator)) {
                    jsonArrayHandler.addChunck(payload);
                }
                status = TransferableContentItemStatus.Ok;
            } else {
                // For a file handler only D, L and E change anything; any other indicator leaves
                // the result at GeneralError.
                String filePath = handler.getFilePath();
                if ((filePath != null) && (handler.getDataOutputStream() != null)) {
                    if (ChunkIndicator.D.name().equals(chunkIndicator)
                            || ChunkIndicator.L.name().equals(chunkIndicator)) {
                        status = handler.writeChunksFromSocket(mContext, chunks);
                    } else if (ChunkIndicator.E.name().equals(chunkIndicator)) {
                        if (handler instanceof WallpaperHandler) {
                            handler.closeOutputStream(mContext, handler.getSize(), filePath);
                            status = ((WallpaperHandler) handler).setWallpaper(mContext, filePath);
                            Log.e("mce", format("[TransferLink] (handleReceivedItem) WallpaperHandler is setting... status: " + status));
                        } else {
                            status = handler.closeOutputStream(mContext, handler.getSize(), filePath);
                            Log.e("mce", format("[TransferLink] (handleReceivedItem) file is saving... status: " + status));
                            if (refreshGalleryForEach) {
                                TransferHandlerUtils.refreshGallery(mContext, filePath);
                            }
                        }
                        emitItemArrivedEvent(handler.getItemJsonObject(), status, type, emitter);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("mce", format("[TransferLink] (handleReceivedItem) Exception: " + e));
            status = TransferableContentItemStatus.GeneralError;
        }

        return status;
    }

    /**
     * Source-side reader of the target's feedback. It is created only while no thread exists and
     * runs until the keep-running flag is cleared or any exception occurs. Each message is one
     * type digit followed by JSON, and messages of three bytes or fewer, including a null from a
     * timeout, are skipped. For example, 1{"status":"0","uuids":["u"],"batchSize":0} becomes a
     * transferResult for u with status ordinal 0.
     */
    private void initTargetFeedbackThread(SocketChannel socket, Promise emitter) {
        Log.d("mce", format("[TransferLink] (initTargetFeedbackThread) starting thread"));
        if (targetFeedbackThread == null) {
            targetFeedbackThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("mce", format("[TransferLink] (initTargetFeedbackThread) thread started"));
                    while (targetFeedbackThreadKeepRunning) {
                        try {
                            byte[] receivedMessage = socket.recv();
                            Log.e("mce", format("[TransferLink] (feedback) stopped waiting feedback:" + ((receivedMessage == null) ? "null" : ("" + receivedMessage.length))));
                            if (receivedMessage != null && receivedMessage.length > 3) {
                                String message = new String(receivedMessage);
                                String feedbackMessageTypeStr = message.substring(0, 1);
                                JSONObject feedbackMessageContent = new JSONObject(message.substring(1));
                                if (feedbackMessageTypeStr.equals("" + FeedbackMessageType.ItemArrivedFeedback.ordinal())) {
                                    try {
                                        String statusStr = feedbackMessageContent.getString("status");
                                        int batchSize = feedbackMessageContent.optInt("batchSize");  //will be 0 if not array of items
                                        JSONArray uuidsStr = feedbackMessageContent.getJSONArray("uuids");
                                        ArrayList<String> uuids = TransferHandlerUtils.convertJSONArrayToArrayList(uuidsStr);
                                        Log.d("mce", format("[TransferLink] (initTargetFeedbackThread-run) received ItemArrivedFeedback batchSize: " + batchSize + " status: " + statusStr + " uuidsStr: " + uuidsStr));
                                        TransferableContentItemStatus status;
                                        try {
                                            // The status arrives as an ordinal string; an
                                            // unparsable or out-of-range value becomes
                                            // GeneralError instead of dropping the result.
                                            status = TransferableContentItemStatus.values()[Integer.parseInt(statusStr)];
                                        } catch (Exception exc) {
                                            status = TransferableContentItemStatus.GeneralError;
                                            Log.d("mce", format("[TransferLink] (initTargetFeedbackThread-run) failed to parse status: " + statusStr + " Exception is: " + exc));
                                        }
                                        emitTransferResult(emitter, uuids, status, batchSize);
                                    } catch (JSONException e) {
                                        Log.d("mce", format("[TransferLink] (initTargetFeedbackThread) ItemArrivedFeedback json invalid " + message + " " + e));
                                    }
                                } else if (feedbackMessageTypeStr.equals("" + FeedbackMessageType.InfileProgressFeedback.ordinal())) {
                                    Log.d("mce", format("[TransferLink] (initTargetFeedbackThread) got InfileProgressFeedback:" + message));
                                    try {
                                        JSONObject jsonResponse = new JSONObject();
                                        jsonResponse.put("name", "inFileProgress");
                                        jsonResponse.put("data", feedbackMessageContent);
                                        emitter.emit(jsonResponse);
                                    } catch (JSONException e) {
                                        Log.d("mce", format("[TransferLink] (initTargetFeedbackThread) InfileProgressFeedback json invalid " + message + " " + e));
                                    }
                                } else if (feedbackMessageTypeStr.equals("" + FeedbackMessageType.ControlFeedback.ordinal())) {
                                    Log.d("mce", format("[TransferLink] (got ControlFeedback) " + message));
                                    try {
                                        String controlName = feedbackMessageContent.getString("name");
                                        // noMoreItems and close both end the source link through
                                        // closeLink; pong is passed on to the caller with the data
                                        // sent back, which is the ping's uuid.
                                        if (controlName.equals("noMoreItems")) {
                                            handleNoMoreItemsSource();
                                        } else if (controlName.equals("close")) {
                                            handleCloseSource(true);
                                        } else if (controlName.equals("pong")) {
                                            Log.d("mce", format("[TransferLink] sending pong event"));
                                            JSONObject jsonResponse = new JSONObject();
                                            String data = feedbackMessageContent.optString("data", "");
                                            jsonResponse.put("name", "pong");
                                            jsonResponse.put("data", data);
                                            Log.d("mce", format("[TransferLink] sending pong event: " + data));
                                            emitter.emit(jsonResponse);
                                        }
                                    } catch (JSONException e) {
                                        Log.d("mce", format("[TransferLink] (initTargetFeedbackThread) ControlFeedback json invalid " + message + " " + e));
                                    }
                                } else {
                                    Log.d("mce", format("[TransferLink] (initTargetFeedbackThread) feedback type invalid " + message + ":" + FeedbackMessageType.ControlFeedback.ordinal()));
                                }
                            }
                        } catch (Exception exc) {
                            Log.e("mce", format("[TransferLink] (initTargetFeedbackThread-run) failed to parse target device response: " + exc));
                            // Any exception, including a malformed message, ends the loop. The
                            // field stays set afterwards, so startTargetFeedbackThread creates no
                            // new reader until joinFeedbackThread clears it.
                            targetFeedbackThreadKeepRunning = false;
                        }
                    }
                }
            });

            Log.e("mce", format("[TransferLink] (initTargetFeedbackThread) starting feedback thread"));
            // The flag is set before start so the loop condition is already true on its first
            // check.
            targetFeedbackThreadKeepRunning = true;
            targetFeedbackThread.start();
        }
    }

    private ExecutorService initThreadPool(int coreSize) {
        return Executors.newFixedThreadPool(coreSize);
    }

    /**
     * Returns true only when the handler exists, reads from the socket, has write permission and
     * opened its output stream for its file path. Any false result, including one from a handler
     * that does not read from the socket, is reported by handleFirstChunk as MissingPermission.
     */
    private boolean prepareReceivedItem(TransferHandler handler) {
        boolean bReadyForData = false;
        try {
            if ((handler != null) && handler.shouldReadFromSocket()) {
                if (handler.hasWritePermission(mContext)) {
                    String filePath = handler.getFilePath();
                    bReadyForData = handler.prepareFileOutputStream(filePath);
                } else {
                    Log.e("mce", format("[TransferLink] (prepareReceivedItem) missing permission for received item"));
                }
            }
        } catch (Exception e) {
            Log.e("mce", format("[TransferLink] (prepareReceivedItem) Exception: " + e));
        }

        return bReadyForData;
    }

    /**
     * Undoes a failed item. Only images, audio, video and documents have their partly written file
     * deleted; every type with a handler is dropped from the map, and an unknown uuid is a no-op.
     */
    private void removeItemFromTargetDevice(String uuid) {
        final TransferHandler handler = getReceivingItemHandler(uuid);
        if (handler == null) {
            return;
        }
        try {
            SupportedTypes type = handler.getHandlerContentType();
            if (SupportedTypes.Images.equals(type) ||
                    SupportedTypes.Audio.equals(type) ||
                    SupportedTypes.Video.equals(type) ||
                    SupportedTypes.Documents.equals(type)) {
                String filePath = handler.getFilePath();
                handler.removeFileFromDevice(filePath);
            }
            receivingItemsMap.remove(uuid);
        } catch (Exception e) {
            Log.e("mce", format("[TransferLink] (removeItemFromTargetDevice) failed to remove item " + e));
        }

    }

    /**
     * Returns true only when an entry was actually removed; a null or empty uuid, or an unknown
     * uuid, gives false.
     */
    private boolean removeUuidItemFromMap(String uuid) {
        boolean bMapSuccess = false;
        if (uuid != null && uuid.length() > 0) {
            if (receivingItemsMap.containsKey(uuid)) {
                if (receivingItemsMap.remove(uuid) != null) {
                    bMapSuccess = true;
                }
            }
        }
        return bMapSuccess;
    }

    /**
     * Streams a whole array of one type as one JSON text split into 64 KiB messages. The header is
     * the type in hex, a placeholder, then the first item's uuid, and byte 1 is overwritten per
     * message: B for the first, D for the rest, and E for a final header-only message. The promise
     * settles before return: it is resolved with all uuids, or rejected with them on any
     * exception.
     */
    private Promise sendArrayToTarget(JSONArray array, SupportedTypes type, SocketChannel outSocket) {
        Promise promise = new Promise();
        boolean bError = false;
        ArrayList<String> uuids = new ArrayList<>();
        try {
            JSONArrayHandler.getUUIDsFromArray(array, uuids);
            if (type == SupportedTypes.Contacts) {
                // Contact arrays get extra fields added in place before they are serialized.
                ContactHandler.AddContactsFields(mContext, array);
            }
            String strArray = array.toString();
            byte[] bytes = strArray.getBytes();
            int length = bytes.length;
            Log.e("mce", format("[TransferLink] (sendArrayToTarget) ARRAY " + array.length() + ": items to send: " + array));
            // The first item's uuid stands for the whole array on the wire, so an empty array
            // throws here and the promise is rejected.
            String getFirstUuid = array.getJSONObject(0).getString("uuid");
            String arrayHeader = Integer.toHexString(type.ordinal()) + "X" + getFirstUuid;
            byte[] arrayHeaderBytes = arrayHeader.getBytes(ZMQ.CHARSET);
            int headerLength = arrayHeaderBytes.length;
            byte[] socketBytes = new byte[65536];
            System.arraycopy(arrayHeaderBytes, 0, socketBytes, 0, headerLength);
            // With a 38-byte header each message carries at most 65498 payload bytes, so a
            // 100000-byte text goes as B with 65498 bytes and D with 34502, then E.
            int maxBuff = 65536 - headerLength;
            int dataSent = 0;

            boolean bBegin = true;

            // The loop also stops as soon as the shared cancel flag is set; the E message below is
            // still sent.
            while (length > 0 && TransferHandler.transferCanceled == false) {
                String chunkIndicator = ChunkIndicator.D.name();
                if (bBegin) {
                    chunkIndicator = ChunkIndicator.B.name();
                }

                byte[] chunkIndicatorBytes = chunkIndicator.getBytes();
                System.arraycopy(chunkIndicatorBytes, 0, socketBytes, 1, 1);

                dataSent = Math.min(length, maxBuff);
                // each chunk is decoded on its own, so it ends on a whole UTF-8 character
                while (dataSent < length && (bytes[bytes.length - length + dataSent] & 0xC0) == 0x80) {
                    // Example: if the byte that would start the next chunk is a continuation byte
                    // (10xxxxxx), the split moves back one byte at a time until the next chunk
                    // starts on a lead or ASCII byte.
                    dataSent--;
                }
                System.arraycopy(bytes, bytes.length - length, socketBytes, headerLength, dataSent);
                length = length - dataSent;
                Log.d("mce", format("[TransferHandler] (sendArrayToTarget)  sending via socket length:" + dataSent + headerLength));
                if (!outSocket.sendWithLength(socketBytes, dataSent + headerLength)) {
                    Log.e("mce", format("[TransferHandler] (sendArrayToTarget) sent failed"));
                }
                bBegin = false;
            }

            byte[] chunckIndicator = ChunkIndicator.E.name().getBytes();
            System.arraycopy(chunckIndicator, 0, socketBytes, 1, 1);
            if (!outSocket.sendWithLength(socketBytes, headerLength)) {
                Log.e("mce", format("[TransferHandler] (sendArrayToTarget) sent failed"));
            }
        } catch (Exception e) {
            promise.reject(uuids);
            bError = true;
            Log.e("mce", format("[TransferLink] (sendArrayToTarget) Exception: " + e));
            return promise;
        } finally {
            if (!bError) {
                promise.resolve(uuids);
            }
        }
        return promise;
    }

    /**
     * Target-to-source control reply, for example 3{"name":"pong","data":"<uuid>"}. A null uuid
     * leaves out the data key, because org.json removes a key put with null. The send blocks.
     */
    private boolean sendControlFeedbackToSource(SocketChannel socket, String controlStr, String uuid) {
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.put("name", controlStr);
            jsonResponse.put("data", uuid);
        } catch (JSONException e) {
        }
        String feedbackMessage = "" + FeedbackMessageType.ControlFeedback.ordinal() + jsonResponse;
        boolean bRet = socket.send(feedbackMessage.getBytes(), 0);
        Log.e("mce", format("[TransferLink] (sendControlFeedbackToSource) sending " + controlStr + " : " + feedbackMessage + " ret:" + bRet));
        return bRet;
    }

    /**
     * A control item travels as an ordinary B chunk of type Control whose payload is the control
     * name. It is sent without blocking, so with no peer ready the send can fail and return false.
     */
    private boolean sendControlToTarget(String controlElement, SocketChannel outSocket, String uuid) {
        Log.e("mce", format("[TransferLink] (handleControlItem) Sending control item to target: " + controlElement));
        byte[] bytes = TransferHandlerUtils.getCombinedByteArray(Integer.toHexString(SupportedTypes.Control.ordinal()), uuid, ChunkIndicator.B.name(), controlElement);
        return outSocket.send(bytes, ZMQ.DONTWAIT);
    }

    /**
     * Fills the caller's JSONObject with the id, bytes received so far, name and type. The server
     * loop then emits that same object locally after it is sent here with prefix '2'.
     */
    private boolean sendInFileProgressFeedbackToSource(SocketChannel socket, String uuid, String filePath,
                                                       int type, long inFileProgress, JSONObject jsonResponse) {
        String strType = "" + type;
        try {
            jsonResponse.put("id", uuid);
            jsonResponse.put("size", inFileProgress);
            jsonResponse.put("name", filePath);
            jsonResponse.put("type", strType);
        } catch (JSONException e) {
        }

        String feedbackMessage = "" + FeedbackMessageType.InfileProgressFeedback.ordinal() + jsonResponse;
        boolean bRet = socket.send(feedbackMessage.getBytes(), 0);
        Log.e("mce", format("[TransferLink] (sendInFileProgressFeedbackToSource) sending inFileProgressFeedback: " + feedbackMessage + " ret:" + bRet));
        return bRet;
    }

    /**
     * A list of uuids wins over the single uuid, and with neither an empty uuids array is sent.
     * batchSize 0 marks a single item. The status goes as an ordinal string, which the source's
     * feedback thread parses back.
     */
    private boolean sendItemArrivedFeedbackToSource(SocketChannel socket, TransferableContentItemStatus transferStatus, String uuid, ArrayList<String> uuids, int batchSize) {
        Objects.toString(uuid != null ? uuid : uuids);

        JSONObject jsonResponse = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        if (uuids != null) {
            for (String currentUuid : uuids) {
                jsonArray.put(currentUuid);
            }
        } else if (uuid != null) {
            jsonArray.put(uuid);
        }

        try {
            jsonResponse.put("status", "" + transferStatus.ordinal());
            jsonResponse.put("uuids", jsonArray);
            jsonResponse.put("batchSize", batchSize);
        } catch (JSONException e) {
            Log.e("mce", format("[TransferLink] (sendItemArrivedResponse) exception sending feedback uuids " + (jsonArray)));
        }

        String feedbackMessage = "" + FeedbackMessageType.ItemArrivedFeedback.ordinal() + jsonResponse;
        boolean bRet = socket.send(feedbackMessage.getBytes(), 0);
        int length = feedbackMessage.getBytes().length;
        return bRet;
    }

    /**
     * Sends one item as a B chunk carrying the item JSON. Streaming handlers then send the file
     * data through writeStreamToSocket; they resolve with the uuid list from onDone after the E
     * chunk goes out, or reject from onError. Other items get an E chunk at once and resolve with
     * null, or reject with the uuids when that send failed. Any exception also rejects with the
     * uuids.
     */
    private Promise sendItemToTarget(JSONObject jsonItem, SocketChannel outSocket) {
        Promise itemPromise = new Promise();
        ArrayList<String> uuids = new ArrayList<>();
        try {
            String cUuid = jsonItem.optString("uuid");
            uuids.add(cUuid);
            Log.e("mce", format("[TransferLink] (SendItemToTarget) ITEM to send: " + jsonItem));
            int type = jsonItem.getInt("type");

            byte[] bytes = TransferHandlerUtils.getCombinedByteArray(Integer.toHexString(type), cUuid, ChunkIndicator.B.name(), jsonItem.toString());
            final TransferHandler handler = TransferHandlerUtils.getMatchingHandler(mContext, jsonItem, true);
            if (handler != null) {
                if (handler.shouldWriteToSocket()) {
                    FileInputStream inStream = handler.getReadStream(handler.getFilePath());
                    if (!outSocket.send(bytes, 0)) {
                        Log.e("mce", format("[TransferHandler] (writeStreamToSocket) send B failed!"));
                    }
                    final int typeNumber = type;
                    final String uuid = cUuid;
                    handler.writeStreamToSocket(inStream, handler.getSize(), typeNumber, uuid, outSocket, new TransferHandler.EventCallback() {
                        @Override
                        public void onChunkAvailable(byte[] chunkData, int len) {
                        }

                        @Override
                        public void onError(String msg) {
                            Log.e("mce", format("[TransferLink] (SendItemToTarget) onError: " + msg));
                            itemPromise.reject(uuids);
                        }

                        @Override
                        public void onDone(TransferableContentItemStatus status) {
                            String[] lastChunckStatus = writeLastChunk(typeNumber, uuid, outSocket);
                            String chunkIndicator = lastChunckStatus[2];
                            Log.e("mce", format("[TransferLink] (SendItemToTarget) onDone chunkIndicator: " + chunkIndicator));
                            if (chunkIndicator.equals(ChunkIndicator.E.name())) {
                                itemPromise.resolve(uuids);
                            }
                        }
                    });
                } else {
                    Log.e("mce", format("[TransferHandler] (writeStreamToSocket) sending B"));
                    if (!outSocket.send(bytes, 0)) {
                        Log.e("mce", format("[TransferHandler] (writeStreamToSocket) send B failed!"));
                    }
                    String[] lastChunckStatus = writeLastChunk(type, cUuid, outSocket);
                    // writeLastChunk returns the status ordinal as text at index 1, so this
                    // compares ordinals rather than enum values.
                    int status = Integer.parseInt(lastChunckStatus[1]);
                    if (status != TransferableContentItemStatus.Ok.ordinal()) {
                        itemPromise.reject(uuids);
                    } else {
                        itemPromise.resolve(null);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("mce", format("[TransferLink] (handleSentItem) Exception: " + e));
            itemPromise.reject(uuids);
        }
        return itemPromise;
    }

    /**
     * Static setter: the choice applies to every link and is read by handleReceivedItem on each
     * saved file.
     */
    public static void setRefreshGalleryBehavior(boolean forEach) {
        Log.d("mce", format("[TransferLink] (setRefreshGalleryBehavior) forEach: " + forEach));
        refreshGalleryForEach = forEach;
    }

    /**
     * Target receive loop run on threadPool. The first 38 bytes of each message are parsed as a
     * hex type digit, a chunk indicator and the uuid; for example, a header 2B followed by a uuid
     * gives type 2, indicator B. Chunks of blocked uuids and V chunks are skipped. Control types
     * go to handleControlItemFromSource, and other types go to the uuid's handler or to
     * handleFirstChunk. The promise resolves when the loop ends.
     */
    private void startLinkServer(SocketChannel inSocket, String inAddr,
                                 SocketChannel outSocket, String outAddr,
                                 Promise promise, boolean bWifiDirect) {
        serverThreadKeepRunning = true;
        // A one-element array so the anonymous runnable can bump the counter; each resubmission
        // after an exception sets the next thread name.
        final int[] threadNameNumber = {1};
        Runnable timedTask = new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("Transfer " + (threadNameNumber[0]++));
                while (serverThreadKeepRunning && !Thread.currentThread().isInterrupted()) {
                    try {
                        long startMillis = System.currentTimeMillis();

                        byte[] receivedMessage = inSocket.recv();
                        if (receivedMessage == null) {
                            Log.d("mce", format("[TransferLink] LinkServer recv null continue, inAddr: " + inAddr + " outAddr: " + outAddr));
                            continue;
                        }

                        Log.d("mce", format("[TransferLink] LinkServer recv GotData:" + receivedMessage.length + " done at:" + System.currentTimeMillis()));
                        // Arrays.copyOf pads with zero bytes when a message is shorter than 38
                        // bytes, so such a message still parses, but with a padded uuid.
                        final String items = new String(Arrays.copyOf(receivedMessage, 38));
                        final int type = Integer.parseInt(items.substring(0, 1), 16);
                        String chunkIndicator = items.substring(1, 2);
                        String uuid = items.substring(2);
                        if (errorItemsSet != null && errorItemsSet.contains(uuid)) {
                            Log.e("mce", format("[TransferLink] LinkServer map of ERROR contains this UUID - IGNORING!: "));
                            continue;
                        }

                        boolean ignore = ChunkIndicator.V.name().equals(chunkIndicator);
                        if (ignore) {
                            Log.d("mce", format("[TransferLink]LinkServer Ignoring current chunk: " + chunkIndicator));
                            continue;
                        }

                        String payload = "";
                        // Payload text is decoded for array types on every chunk and for B chunks
                        // of any type; file data chunks leave it empty and are written from the
                        // raw bytes.
                        final boolean isArray = TransferHandlerUtils.isJsonType(type);
                        if (isArray || ChunkIndicator.B.name().equals(chunkIndicator)) {
                            payload = new String(receivedMessage);
                            payload = payload.substring(38);
                        }

                        TransferableContentItemStatus status;
                        boolean bStopServer = false;
                        if (type == SupportedTypes.Control.ordinal()) {
                            bStopServer = handleControlItemFromSource(payload, uuid, promise, outSocket);
                            if (bStopServer) {
                                break;
                            }
                        } else {
                            String origThreadName = Thread.currentThread().getName();
                            // No handler means this chunk has to start a new item.
                            TransferHandler handler = getReceivingItemHandler(uuid);
                            if (handler == null) {
                                status = handleFirstChunk(payload, type, uuid, isArray, chunkIndicator);
                            } else {
                                status = handleReceivedItem(handler, chunkIndicator, receivedMessage, type, payload, promise);
                                if (ChunkIndicator.D.name().equals(chunkIndicator)) {
                                    // Progress goes both to the source, as feedback '2', and to
                                    // local listeners, using the same JSON filled by
                                    // sendInFileProgressFeedbackToSource.
                                    if (!isArray && handler.shouldSendInFileProgress()) {
                                        JSONObject jsonResponse = new JSONObject();
                                        sendInFileProgressFeedbackToSource(outSocket, uuid, handler.getName(), type, handler.getInFileProgress(), jsonResponse);
                                        JSONObject jsonData = new JSONObject();
                                        jsonData.put("name", "inFileProgress");
                                        jsonData.put("data", jsonResponse);
                                        promise.emit(jsonData);
                                    }
                                } else if (ChunkIndicator.E.name().equals(chunkIndicator)) {
                                    // On E, an array handler writes all collected items at once
                                    // and reports the ids it wrote, with its batch size, both
                                    // locally and to the source. Single items were already
                                    // finished in handleReceivedItem, so only the feedback is sent
                                    // here and the handler is dropped.
                                    if (handler instanceof JSONArrayHandler) {
                                        ArrayList<String> batchIds = new ArrayList<>();
                                        JSONArrayHandler jsonArrayHandler = (JSONArrayHandler) handler;
                                        status = jsonArrayHandler.writeContentItem(mContext, batchIds);

                                        int batchSize = jsonArrayHandler.getBatchSize();
                                        emitItemsArrivedEvent(batchIds, status, type, promise, batchSize);

                                        //Feedback to source
                                        sendItemArrivedFeedbackToSource(outSocket, status, null, batchIds, batchSize);
                                    } else {
                                        sendItemArrivedFeedbackToSource(outSocket, status, uuid, null, 0);
                                        removeUuidItemFromMap(uuid);
                                    }
                                }
                            }

                            // Any failure status stops further writes, blocks the uuid so its
                            // remaining chunks are skipped, informs both the source and local
                            // listeners, and removes the item and any partly written media or
                            // document file.
                            if ((status == TransferableContentItemStatus.GeneralError) ||
                                    (status == TransferableContentItemStatus.MissingPermission) ||
                                    status == TransferableContentItemStatus.InsufficientStorage) {
                                Log.e("mce", format("[TransferLink] LinkServer Item arrived error status: " + status.name() + " item: " + payload));
                                if (handler != null) {
                                    handler.setShouldStopWritingChunks(true);
                                }
                                addItemToErrorSet(uuid);
                                sendItemArrivedFeedbackToSource(outSocket, status, uuid, null, 0);
                                emitItemsArrivedEvent(new ArrayList<String>(Collections.singleton(uuid)), status, type, promise, 0);
                                removeItemFromTargetDevice(uuid);
                            }
                        }
                        // Normal path; the break below is reached only after a MessagingException
                        // or a failed resubmission.
                        continue;

                    } catch (MessagingException e) {
                        Log.e("mce", format("[TransferLink] LinkServer ZMQException: " + e));
                    } catch (Exception e) {
                        Log.e("mce", format("[TransferLink] LinkServer Exception: " + e));
                        // Other exceptions hand the same runnable back to the pool and end this
                        // run, so one bad message does not stop the server. If the pool refuses
                        // the task, the loop breaks.
                        try {
                            threadPool.execute(this);
                            return;
                        } catch (Exception exc1) {
                            Log.e("mce", format("[TransferLink] LinkServer Exception 2: " + exc1));
                        }
                    }
                    break;
                }
                // Resolving tells the caller the server stopped; for WiFi Direct it also allows a
                // new server to start.
                promise.resolve(null);
                if (bWifiDirect) {
                    wifiDirectServerRunning = false;
                }
            }
        };
        // A pool shut down by an earlier close is replaced here so a new link can run.
        if (threadPool.isShutdown()) {
            threadPool = initThreadPool(2);
        }
        threadPool.execute(timedTask);
    }

    /**
     * Binds the target's pull socket on a random port from 4000 to 4999 and its push socket on the
     * next port. For LAN and Hotspot both are CURVE servers sharing one fresh key pair. It then
     * starts the loop and records the local WiFi address for getLinkDetails.
     */
    private void startLinkServerOverLAN(Promise promise, LinkConnectionType type) {
        Log.d("mce", format("[TransferLink] (startLinkServerOverLAN) connectionType: " + type));

        SocketChannel inSocket = zContext.createSocket(ConnectionSession.PULL);
        Random rand = new Random();
        int port = TARGET_LAN_IN_SOCKET + rand.nextInt(1000);
        String inAddr = "tcp://*:" + port;
        sockets.put(inAddr, inSocket);
        ZMQ.Curve.KeyPair keys = Transfer.internalGenerateEncKeys();

        if (LinkConnectionType.LAN == type || LinkConnectionType.Hotspot == type) {
            inSocket.setOption(ZMQ_CURVE_SERVER, Boolean.valueOf(true));
            inSocket.setOption(ZMQ_CURVE_PUBLICKEY, keys.publicKey.getBytes(StandardCharsets.UTF_8));
            inSocket.setOption(ZMQ_CURVE_SECRETKEY, keys.secretKey.getBytes(StandardCharsets.UTF_8));
        }
        inSocket.bind(inAddr);
        inSocket.setOption(ZMQ_RCVTIMEO, LINK_SERVER_RECV_TIMEOUT);

        SocketChannel outSocket = zContext.createSocket(ConnectionSession.PUSH);
        int outPort = port + 1;
        String outAddr = "tcp://*:" + outPort;
        sockets.put(outAddr, outSocket);
        if (LinkConnectionType.LAN == type || LinkConnectionType.Hotspot == type) {
            outSocket.setOption(ZMQ_CURVE_SERVER, Boolean.valueOf(true));
            outSocket.setOption(ZMQ_CURVE_PUBLICKEY, keys.publicKey.getBytes(StandardCharsets.UTF_8));
            outSocket.setOption(ZMQ_CURVE_SECRETKEY, keys.secretKey.getBytes(StandardCharsets.UTF_8));
        }
        outSocket.bind(outAddr);
        startLinkServer(inSocket, inAddr, outSocket, outAddr, promise, false);

        String local_address = "";

        if (LinkConnectionType.LAN == type || LinkConnectionType.Hotspot == type) {
            WifiInfo wifiInfo = ConnectivityInfo.getWifiInfo(mContext);
            try {
                InetAddress address = InetAddress.getByAddress(
                        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(wifiInfo.getIpAddress()).array());
                local_address = address.getHostAddress();
            } catch (Exception e) {
                // On failure the loop that already started is told to stop and the promise is
                // rejected; the public startLinkServer sees the cleared flag and skips the ready
                // event.
                promise.reject(null);
                Log.e("mce", format("[TransferLink] (startLinkServerOverLAN) Failed to get ipAddress: " + e));
                serverThreadKeepRunning = false;
                return;
            }
        }
        // The details are recorded only after the loop runs and the address is known, so
        // getLinkDetails reports a live server once ready is emitted.
        serverLinkDetails.type = type;
        serverLinkDetails.address = local_address;
        serverLinkDetails.port = port;
        if (LinkConnectionType.LAN == type || LinkConnectionType.Hotspot == type) {
            serverLinkDetails.serverPublicKey = keys.publicKey;
        }
    }

    /**
     * Opens the source's pull socket (port+1) and starts the feedback reader on the first ping;
     * later pings find the thread set and reuse it.
     */
    private void startTargetFeedbackThread(ConnectionSession zContext, TransferLinkDetails details, Promise promise) {
        if (targetFeedbackThread == null) {
            SocketChannel outSocket = getSocket(zContext, details, false);
            initTargetFeedbackThread(outSocket, promise);
        }
    }

    /**
     * Source side of a transfer notification: the notification array is grouped by type, then each
     * type is sent either as one batch or item by item. The order of types follows the map's
     * iteration order, not the input order.
     */
    private void transferAsSource(ConnectionSession zContext, TransferLinkDetails details, JSONObject item, Promise emitter) {
        String addr = details.address;
        String notification = item.toString();

        JSONArray jsonArray = item.optJSONArray("notification");
        ConcurrentHashMap<SupportedTypes, JSONArray> types = groupJSONArrayByTypes(jsonArray);
        Set<SupportedTypes> keys = types.keySet();
        for (SupportedTypes key : keys) {
            // After the first type, getSocket returns the cached push socket, so every type shares
            // one connection.
            SocketChannel outSocket = getSocket(zContext, details, true);
            JSONArray list = types.get(key);
            boolean canTransferBatches = false;
            // A type with no handler class in the mapping is skipped and nothing is reported for
            // its items.
            Class handler = TransferHandlerUtils.HandlerMapping.get(key);
            if (handler == null) {
                Log.e("mce", format("[TransferLink] (transferAsSource) handler is null for contentType: " + key + " Skipping!"));
                continue;
            }

            try {
                // The handler class has to expose a static canTransferBatches(), since invoke is
                // called with a null receiver; any reflection failure falls back to item-by-item
                // sending.
                Method method = handler.getMethod("canTransferBatches");
                canTransferBatches = (boolean) method.invoke(null);
            } catch (Exception exc) {
                Log.e("mce", format("[TransferLink] (transferAsSource) failed to get canTransferBatches method" + exc));
                canTransferBatches = false;
            }

            if (canTransferBatches) {
                final Promise arrayPromise = sendArrayToTarget(list, key, outSocket);
                arrayPromise.onDone(new TriggerListener() {
                    @Override
                    public void onTrigger(Object response) {
                        Log.d("mce", format("[TransferLink] (transferAsSource) handleSentArrayPromise onDone"));
                    }
                });
                arrayPromise.onFail(new TriggerListener() {
                    @Override
                    public void onTrigger(Object error) {
                        Log.e("mce", format("[TransferLink] (transferAsSource) handleSentArrayPromise onFail"));
                    }
                });
            } else {//not all handlers can handle arrays
                JSONObject contentItem = null;
                for (int i = 0; list != null && i < list.length(); i++) {
                    try {
                        contentItem = list.getJSONObject(i);
                        final JSONObject finalContentItem = contentItem;
                        Promise itemPromise = sendItemToTarget(contentItem, outSocket);
                        itemPromise.onFail(new TriggerListener() {
                            @Override
                            public void onTrigger(Object error) {
                                // sendItemToTarget rejects with the uuid list, which becomes a
                                // MissingContent transferResult for those uuids.
                                if (error instanceof ArrayList) {
                                    ArrayList<String> uuids = (ArrayList<String>) error;
                                    emitTransferResult(emitter, uuids, TransferableContentItemStatus.MissingContent, 0);
                                }
                                Log.d("mce", format("[TransferLink] (transferAsSource) handleItemPromise failed to handle " + finalContentItem));
                            }
                        });
                    } catch (Exception e) {
                        Log.e("mce", format("[TransferLink] (transferAsSource) failed to handle item " + e));
                    }
                }
            }
        }
    }

    /**
     * Sends the control named by jObj's name field through the cached push socket; failures only
     * go to the log. The uuid is a fixed marker for noMoreItems and close, or the ping's own
     * notification string.
     */
    private void transferControlToTarget(ConnectionSession zContext, TransferLinkDetails details, JSONObject jObj, String uuid) {
        Log.d("mce", format("[TransferLink] (transferControlToTarget) handleItemPromise" + uuid + " Socket:" + getAddress(false, details.address, details.port)));
        try {
            String controlItem = jObj.optString("name");
            SocketChannel outSocket = getSocket(zContext, details, true);
            sendControlToTarget(controlItem, outSocket, uuid);
        } catch (Exception exc) {
            Log.d("mce", format("[TransferLink] (transferControlToTarget) handleItemPromise" + exc));
        }
    }

    /**
     * Sends a header-only E chunk and returns {uuid, status ordinal as text, "E"}. The status is
     * Ok only when the send succeeded, and GeneralError when it failed or there is no socket.
     */
    private String[] writeLastChunk(int type, String uuid, SocketChannel outSocket) {
        String chunkIndicator = ChunkIndicator.E.name();
        String headerStr = Integer.toHexString(type);
        byte[] bytes = TransferHandlerUtils.getCombinedByteArray(headerStr, uuid, chunkIndicator, null);
        boolean bLastSent = false;
        if (outSocket != null) {
            bLastSent = outSocket.send(bytes, 0);
        }
        TransferableContentItemStatus status = bLastSent ? TransferableContentItemStatus.Ok : TransferableContentItemStatus.GeneralError;
        return new String[]{uuid, String.valueOf(status.ordinal()), chunkIndicator};
    }

    /**
     * Adding holds the same lock as emitFromEmitQ, so an item is never lost between the drain's
     * emit loop and its clear.
     */
    public void addToEmitQ(JSONObject response) {
        long start = System.currentTimeMillis();
        synchronized (emitQ) {
            emitQ.add(response);
            long total = System.currentTimeMillis() - start;
            Log.e("mce", format("[TransferLink] addToEmitQ: " + total));
        }
    }

    /**
     * Emits and clears under the lock, so items queued meanwhile wait for the next drain;
     * listeners run while the lock is held.
     */
    public void emitFromEmitQ(Promise promise) {
        synchronized (emitQ) {
            if (emitQ.size() > 0) {
                Log.e("mce", format("[TransferLink] emitFromEmitQ size:" + emitQ.size()));
            }
            for (int i = 0; i < emitQ.size(); i++) {
                promise.emit(emitQ.get(i));
            }
            emitQ.clear();
        }
    }

    /**
     * Builds a transferResult event with one {uuid, transferStatus} entry per uuid, and reports a
     * null status as GeneralError. It returns false and emits nothing for a null or empty list; a
     * JSON failure still emits the partly built event.
     */
    public boolean emitTransferResult(Promise emitter, ArrayList<String> uuids, TransferableContentItemStatus transferStatus, int batchSize) {
        Log.e("mce", format("[TransferLink] (emitTransferResult)"));
        JSONObject jsonResponse = new JSONObject();

        JSONArray arrResults = new JSONArray();
        JSONObject jsonResults = new JSONObject();
        if (uuids != null && uuids.size() != 0) {
            try {
                for (String currentUuid : uuids) {
                    JSONObject jsonItemStatus = new JSONObject();
                    jsonItemStatus.put("uuid", currentUuid);
                    int status = TransferableContentItemStatus.GeneralError.ordinal();
                    if (transferStatus != null) {
                        status = transferStatus.ordinal();
                    }
                    jsonItemStatus.put("transferStatus", status);
                    arrResults.put(jsonItemStatus);
                }

                Log.e("mce", format("[TransferLink] (sendTransferResultEvent) Sending event: " + arrResults));
                jsonResults.put("batchSize", batchSize);//0 means it's not array of items
                jsonResults.put("results", arrResults);
                jsonResponse.put("name", "transferResult");
                jsonResponse.put("data", jsonResults);
            } catch (JSONException exc) {
                Log.e("mce", format("[TransferLink] (sendTransferResultEvent) failed to build event " + exc));
            }
            emitter.emit(jsonResponse);
            return true;
        } else {
            Log.e("mce", format("[TransferLink] (sendTransferResultEvent) Ignoring empty uuid!"));
        }

        return false;
    }


    public TransferLinkDetails getLinkDetails() {
        return serverLinkDetails;
    }


    /**
     * Resets to a fresh state on the calling thread: it stops the loops, closes the sockets and
     * replaces the session. Unlike closeLink, it leaves the pool and WiFi Direct untouched.
     */
    public void initLink() {
        Log.d("mce", format("[TransferLink] (initLink) start"));
        joinFeedbackThread();
        closeSockets();
        reInitZMQContext();
        Log.d("mce", format("[TransferLink] (initLink) end"));
    }

    /**
     * Clears both run flags, so server loops also stop at their next check. It then waits without
     * a limit for the feedback thread, which the receive timeout on its socket bounds while the
     * thread sits in recv.
     */
    public void joinFeedbackThread() {
        Log.d("mce", format("[TransferLink] (joinFeedbackThread) start"));
        targetFeedbackThreadKeepRunning = false;
        serverThreadKeepRunning = false;
        if (targetFeedbackThread != null) {
            if (targetFeedbackThread.isAlive()) {
                try {
                    targetFeedbackThread.join();
                } catch (Exception e) {
                    Log.e("mce", format("[TransferLink] (joinFeedbackThread) failed to join targetFeedbackThread" + e));
                }
            }
        }
        targetFeedbackThread = null;
        Log.d("mce", format("[TransferLink] (joinFeedbackThread) end"));
    }

    /**
     * Source entry point: rejects unsupported types, registers the notification listener and emits
     * ready. The listener sets the shared cancel flag at once for a cancel ping, so a
     * sendArrayToTarget already running on the notify thread sees it. All other work is queued on
     * the single notify thread in order.
     */
    public void linkDevice(Promise promise, TransferLinkDetails details) {
        List<LinkConnectionType> preferredTypes = Arrays.asList(LinkConnectionType.WifiDirect, LinkConnectionType.LAN, LinkConnectionType.Hotspot);
        Log.d("mce", format("[TransferLink] (linkDevice) started with: " + details.type + " connection type"));

        if (!preferredTypes.contains(details.type)) {
            promise.reject(details.type + " connection type is not supported!");
            return;
        }

        promise.onNotification(new TriggerListener() {
            @Override
            public void onTrigger(Object evt) {
                final JSONObject jsonData = (JSONObject) evt;
                final String notifyName = jsonData.optString("name");
                Log.d("mce", format("[TransferLink] (linkDevice) executing link notify " + notifyName));
                if (notifyName.equals("ping") && jsonData.optString("notification").equals("00000000-0000-0000-0000-000000000001")) {
                    TransferHandler.transferCanceled = true;
                }

                linkNotifyThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("mce", format("[TransferLink] (linkDevice)  link notify start:" + notifyName));
                        try {
                            if (notifyName.equals("noMoreItems")) {
                                Log.e("mce", format("[TransferLink] (linkDevice) transferPromise:noMoreItems"));
                                transferControlToTarget(zContext, details, jsonData, "00000000-0000-0000-0000-000000000000");
                                noMoreItemsSent = true;
                            } else if (notifyName.equals("close")) {
                                Log.e("mce", format("[TransferLink] (linkDevice) close"));
                                // Once noMoreItems was sent, close only tears the source down.
                                // Otherwise close goes to the target, whose noMoreItems reply
                                // makes a running feedback thread call closeLink.
                                if (noMoreItemsSent) {
                                    Log.e("mce", format("[TransferLink] (linkDevice) handling source only"));
                                    handleCloseSource(false);
                                } else {
                                    Log.e("mce", format("[TransferLink] (linkDevice)  end on  close to target- will handle here on feedback"));
                                    transferControlToTarget(zContext, details, jsonData, "00000000-0000-0000-0000-000000000000");
                                }
                            } else if (notifyName.equals("ping")) {
                                // The feedback thread starts on the first ping, so transfer
                                // results and pongs reach the caller only after a ping has been
                                // sent.
                                startTargetFeedbackThread(zContext, details, promise);
                                String uuid = jsonData.optString("notification");
                                transferControlToTarget(zContext, details, jsonData, uuid);
                            } else if (notifyName.equals("transfer")) {
                                Log.d("mce", format("[TransferLink] (linkDevice) transferAsSource"));
                                transferAsSource(zContext, details, jsonData, promise);
                            }
                        } catch (Exception e) {
                            Log.e("mce", format("[TransferLink] (linkDevice) Exception:" + e));
                        }
                        Log.d("mce", format("[TransferLink] (linkDevice) link notify end:" + notifyName));
                    }
                });
            }
        });
        promise.emitEvent("ready", new JSONObject());
    }

    /**
     * Destroys the current session and installs a new one; closeLink and initLink call
     * closeSockets before this.
     */
    public void reInitZMQContext() {
        Log.d("mce", format("[TransferLink] (reInitZMQContext) start"));
        if (zContext != null) {
            zContext.destroy();
            try {
                zContext.destroy();
            } catch (Exception exc) {
                Log.e("mce", format("[TransferLink] (reInitZMQContext) Exception: " + exc));
            }
        }
        zContext = new ConnectionSession();
        Log.d("mce", format("[TransferLink] (reInitZMQContext) end"));

    }

    public void startLinkServerOverWifiDirect(boolean isServer, String targetDeviceAddress, Promise serverEmitter, Promise wifiDirectEmitter) {
        if (wifiDirectServerRunning) {
            Log.d("mce", format("[TransferLink] startLinkServerOverWifiDirect already running"));
            wifiDirectEmitter.resolve(wifiDirectLinkDetails.toJSONObject());
        } else {
            Log.d("mce", format("[TransferLink] startLinkServerOverWifiDirect"));
            // The arguments reach the background thread through a holder object.
            WifiDirectServerParams params = new WifiDirectServerParams(targetDeviceAddress, isServer, serverEmitter, wifiDirectEmitter);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("mce", format("[TransferLink] (feedback) ServerOverWifiDirect doInBackground"));

                    try {
                        boolean isServer = params.isGroupOwner;
                        boolean isClient = !isServer;
                        String targetDeviceAddress = params.address;
                        Promise serverEmitter = params.serverEmitter;
                        Promise wifiDirectEmitter = params.wifiDirectEmitter;
                        String inAddr = getAddress(isServer, targetDeviceAddress, wifiDirectPort);
                        String outAddr = getAddress(isServer, targetDeviceAddress, wifiDirectPort + 1);
                        boolean inSocketBind = false;
                        boolean outSocketConnect = false;
                        Log.d("mce", format("[TransferLink] (feedback) ServerOverWifiDirect inAddr: " + inAddr + " outAddr: " + outAddr));
                        SocketChannel inSocket = zContext.createSocket(ConnectionSession.PULL);
                        if (!isServer) {
                            inSocketBind = inSocket.endpoint.connect(inAddr);
                            inSocket.checkError();
                        } else {
                            inSocketBind = inSocket.bind(inAddr);
                        }
                        sockets.put(inAddr, inSocket);
                        inSocket.setOption(ZMQ_RCVTIMEO, LINK_SERVER_RECV_TIMEOUT);

                        SocketChannel outSocket = zContext.createSocket(ConnectionSession.PUSH);
                        wifiDirectLinkDetails.type = LinkConnectionType.WifiDirect;
                        wifiDirectLinkDetails.address = targetDeviceAddress;
                        wifiDirectLinkDetails.port = wifiDirectPort;

                        if (!isServer) {
                            outSocketConnect = outSocket.endpoint.connect(outAddr);
                            outSocket.checkError();
                        } else {
                            outSocketConnect = outSocket.bind(outAddr);
                        }
                        sockets.put(outAddr, outSocket);

                        Log.d("mce", format("[TransferLink] (feedback)ServerOverWifiDirect isClient:" + isClient + " inAddr:" + inAddr + " inSocketBind:" + inSocketBind + " outAddr:" + outAddr + " outSocketConnect:" + outSocketConnect));
                        // Set before the loop starts, so a concurrent call already gets the
                        // existing details.
                        wifiDirectServerRunning = true;
                        startLinkServer(inSocket, inAddr, outSocket, outAddr, serverEmitter, true);
                        wifiDirectEmitter.resolve(wifiDirectLinkDetails.toJSONObject());
                    } catch (Exception exc) {
                        Log.d("mce", format("[TransferLink] (startLinkServerOverWifiDirect):" + exc));
                        params.wifiDirectEmitter.reject(null);

                    }
                }
            }).start();
        }
    }

    /**
     * Target entry point for LAN or Hotspot: the first of those two in preferredTypes wins, an
     * empty array means LAN, and a list without either is rejected. A terminated session is
     * replaced first. On a close notification the loop flag is cleared, the pool gets up to five
     * seconds, the target is closed while waiting up to four seconds, and the promise is resolved.
     */
    public void startLinkServer(Promise promise, LinkConnectionType[] preferredTypes) {
        Log.d("mce", format("[TransferLink] (startLinkServer)"));
        // Sets the shared ContactHandler flag that marks this device as the receiving side.
        ContactHandler.isSourceDevice = false;
        LinkConnectionType typeToConnect = preferredTypes.length > 0 ? null : LinkConnectionType.LAN;
        if (zContext.context.terminated.get()) {
            zContext = new ConnectionSession();
        }

        for (LinkConnectionType type : preferredTypes) {
            if ((LinkConnectionType.LAN == type) || (LinkConnectionType.Hotspot == type)) {
                typeToConnect = type;
                break;
            }
        }
        if (typeToConnect == null) {
            promise.reject("None of the preferred types are supported");
            return;
        }

        promise.onNotification(new TriggerListener() {
            @Override
            public void onTrigger(Object evt) {
                JSONObject jsonData = (JSONObject) evt;

                String notifyName = jsonData.optString("name");
                if (notifyName.equals("close")) {
                    Log.e("mce", format("[TransferLink] (startLinkServerOverLAN) On Close"));
                    serverThreadKeepRunning = false;
                    try {
                        threadPool.shutdown();
                        Log.e("mce", format("[TransferLink] (threadPool) bTerminated: " + threadPool.awaitTermination(5, TimeUnit.SECONDS)));
                    } catch (Exception exc) {

                    }

                    handleCloseTarget(true);
                    promise.resolve(null);
                }
            }
        });
        startLinkServerOverLAN(promise, typeToConnect);
        // The flag is cleared when the address lookup failed and the promise was rejected; no
        // ready event follows in that case.
        if (!serverThreadKeepRunning) {
            return;
        }
        promise.emitEvent("ready", new JSONObject());
    }

    /**
     * Plain holder for the arguments of startLinkServerOverWifiDirect; isGroupOwner decides
     * whether the sockets bind or connect.
     */
    public static class WifiDirectServerParams {
        boolean isGroupOwner;
        String address;
        Promise serverEmitter;
        Promise wifiDirectEmitter;

        public WifiDirectServerParams(String deviceAddress, boolean isGroupOwner, Promise serverEmitter, Promise wifiDirectEmitter) {
            this.address = deviceAddress;
            this.serverEmitter = serverEmitter;
            this.wifiDirectEmitter = wifiDirectEmitter;
            this.isGroupOwner = isGroupOwner;
        }
    }

}
