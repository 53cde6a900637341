/*
 * Sends requests over a bridge adapter and blocks the caller on a per-request wait handle until
 * the adapter's callback delivers the response with the matching reference sequence number.
 * onBearerMessageReceived parses incoming bytes, hands responses to handles registered in resCache
 * and queues anything unclaimed in msgQueue for getMessage. The handshake matches
 * DiagnosticsController, but no send times are kept and sendRequest is public.
 */
package com.lannotia.sandy.core;

import com.lannotia.core.logger.ApLog;
import com.lannotia.genie.GenieClassId;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.bearer.BearerMessageProcessor;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.sandy.sandbag.IBridgeAdapter;
import com.lannotia.sandy.sandbag.OnBearerMessageReceived;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GenieController implements OnBearerMessageReceived {
    IBridgeAdapter bridgeAdapter ;
    BearerMessageProcessor msgProcessor;
    ConcurrentLinkedQueue<BearerMessage> msgQueue = new
            ConcurrentLinkedQueue<BearerMessage>();
    /**
     * Keyed by request sequence number; an entry exists only while sendRequest waits.
     */
    ConcurrentHashMap<Long, ResponseWaitHandle> resCache = new
            ConcurrentHashMap<Long, ResponseWaitHandle>();


    protected GenieController(IBridgeAdapter adapter)
    {


        bridgeAdapter = null;
        msgProcessor = GenieClassId.getInstance();
        bridgeAdapter = adapter;
        // Registers this object as the adapter's receive callback, so incoming bytes reach
        // onBearerMessageReceived.
        bridgeAdapter.setOnBearerMessageReceived(this);
    }


    /**
     * A response goes to its wait handle while its caller still awaits it. All other messages
     * go to msgQueue. Parse errors are logged and the message is dropped.
     */
    @Override
    public void onBearerMessageReceived(byte[] bearerMsg) {
        try {
            BearerMessage bearerMessage = msgProcessor.parse(bearerMsg);
            if (bearerMessage.isResponse()) {
                BearerResponseMessage responseMessage = (BearerResponseMessage) bearerMessage;
                if (resCache.containsKey(responseMessage.getReferenceSequenceNumber())) {
                    ResponseWaitHandle waitHandle = resCache.get(responseMessage.getReferenceSequenceNumber());
                    if (waitHandle != null) {
                        synchronized (waitHandle) {
                            if (waitHandle.isWaiting) {
                                waitHandle.setResponseMessage((BearerResponseMessage) bearerMessage);
                                return;
                            }
                        }
                    }
                }
            }
            msgQueue.add(bearerMessage);
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
    }

    public BearerResponseMessage sendRequest(BearerRequestMessage requestMessage) {

        // Default wait is 10 * 60 * 1000 = 600000 ms, ten minutes.
        return this.sendRequest(requestMessage, 10 * 60 * 1000);
    }

    /**
     * The handle is registered before sending, so an early response is found. Returns null if the
     * wait ends by timeout or interrupt. An ms of 0 waits without limit, and a negative ms makes
     * Object.wait throw.
     */
    public BearerResponseMessage sendRequest(BearerRequestMessage requestMessage,
                                             int ms) {
        BearerResponseMessage responseMessage = null;
        ResponseWaitHandle responseWaitHandle = new ResponseWaitHandle(requestMessage.getSequenceNumber());
        resCache.put(requestMessage.getSequenceNumber(), responseWaitHandle);
        if (!resCache.containsKey(requestMessage.getSequenceNumber())) {
            ms = 0;
        }
        bridgeAdapter.sendBearerMessage(requestMessage.getBytes());
        try {
            responseWaitHandle.makeWait(ms);
        } catch (InterruptedException ex) {
            ApLog.printStackTrace(ex);
            // Sets the interrupt flag again, since catching the exception cleared it, so the
            // caller can still see it.
            Thread.currentThread().interrupt();
        } finally {
            // Runs even when makeWait throws, so the handle does not stay registered.
            resCache.remove(requestMessage.getSequenceNumber());
        }
        // Clearing isWaiting under the lock sends any response arriving from now on to msgQueue,
        // while one already set is still read here.
        synchronized (responseWaitHandle) {
            responseWaitHandle.isWaiting = false;
            responseMessage = responseWaitHandle.getResponseMessage();
        }
        return responseMessage;
    }

    /**
     * One-shot handle. Both sides synchronize on it, and isWaiting tells the receiving thread
     * whether a caller still awaits the response.
     */
    class ResponseWaitHandle {

        ResponseWaitHandle(long sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
        }

        public BearerResponseMessage getResponseMessage() {
            return responseMessage;
        }

        public void setResponseMessage(BearerResponseMessage responseMessage) {
            if (sequenceNumber != responseMessage.getReferenceSequenceNumber())
                throw new IllegalArgumentException("Response invalid");
            this.responseMessage = responseMessage;
            signal();
        }

        private BearerResponseMessage responseMessage;
        private boolean isWaiting = true;
        public long sequenceNumber;

        public void makeWait(int ms) throws InterruptedException {
            synchronized (this) {
                // The deadline is fixed once, so early wakeups only shorten the next wait; ms 0
                // keeps waiting until a response is set.
                long deadline = System.currentTimeMillis() + ms;
                long remaining = ms;
                while (responseMessage == null) {
                    this.wait(remaining);
                    if (ms != 0) {
                        remaining = deadline - System.currentTimeMillis();
                        if (remaining <= 0) {
                            break;
                        }
                    }
                }
            }
        }

        private void signal() {
            synchronized (this) {
                isWaiting = false;
                this.notify();
            }
        }

    }

    /**
     * Returns the oldest unclaimed message, or null without blocking when none is queued.
     */
    public BearerMessage getMessage() {
        return msgQueue.poll();
    }


}
