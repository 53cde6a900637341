/*
 * Connects one diagnostics session to a DiagnosticsInterface and adds request-response exchanges
 * on top of DiagnosticsEvents. Messages are JSON objects of the form {"action": ..., "args": ...},
 * built and recognised by Notifications. The constructor routes Start events and cancel, skip and
 * back-key posts to the interface. It also hands SendResponse events to whichever send call waits
 * on that UUID. send registers a Waiter, posts a SendEvent, then blocks the caller or starts a
 * thread until the matching response is stored; askUser wraps this for ask messages and extracts
 * args.answer from the reply.
 */
package com.dortatix.mceiotraceagent.diagnostics;

import logging.LogFormatter;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticsProxy {
    public static class Question {
        public static class Type {
            public static final String NORMAL = "normal";
        }

        public static JSONObject option(String caption, String id) {
            JSONObject option = new JSONObject();
            try {
                option.put("caption", caption).put("id", id);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (option) Exception: " + e));
            }

            return option;
        }
    }

    public static class Notifications {
        private static final String ANSWER = "answer";
        private static final String ASK = "ask";
        private static final String CANCEL = "cancel";
        private static final String CANCEL_BACK_KEY = "cancelBackKey";
        private static final String SKIP = "skip";

        /**
         * Produces {"action": "answer", "args": {"answer": answer}}, the shape that askUser reads
         * back through args.answer.
         */
        public static JSONObject answer(final JSONObject answer) {
            JSONObject result = new JSONObject();

            try {
                result = base(ANSWER, new JSONObject().put("answer", answer));
            } catch (JSONException e) {
                Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (answer) Exception: " + e));
            }

            return result;
        }

        public static JSONObject ask(String type, final String title, final String description, final JSONArray options, final Context context) {
            JSONObject result = new JSONObject();

            // A null or empty type falls back to Question.Type.NORMAL, so ask(null, ...) and
            // ask("", ...) both send type "normal".
            String _type = (type == null || type.length() == 0)
                            ? Question.Type.NORMAL
                            : type;

            try {
                result = base(ASK,
                        new JSONObject()
                                .put("type", _type)
                                .put("title", title)
                                .put("description", description)
                                .put("options", options)
                                .put("context", context)
                );
            } catch (JSONException e) {
                Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (ask) Exception: " + e));
            }

            return result;
        }

        /**
         * Errors are logged rather than thrown, so callers always get an object back, though it
         * may lack keys.
         */
        public static JSONObject base(final String action, final JSONObject args) {
            JSONObject result = new JSONObject();

            try {
                result.put("action", action);
                result.put("args", args);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (base) Exception: " + e));
            }

            return result;
        }

        public static JSONObject cancel() {
            return base(CANCEL, new JSONObject());
        }
        public static JSONObject cancelBackKeyPressed() {
            return base(CANCEL_BACK_KEY, new JSONObject());
        }

        private static boolean isAction(JSONObject m, final String action) {
            boolean result = false;

            try {
                // A message without a string "action", or a null m, throws here; the error is
                // logged and the check answers false.
                String _action = m.getString("action");
                result = _action.compareTo(action) == 0;
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (isAction) Exception: " + e));
            }

            return result;
        }
        public static boolean isAnswer(JSONObject m) { return isAction(m, ANSWER); }
        public static boolean isAsk(JSONObject m) { return isAction(m, ASK); }
        public static boolean isCancel(JSONObject m) { return isAction(m, CANCEL); }
        public static boolean isCancelBackKey(JSONObject m) { return isAction(m, CANCEL_BACK_KEY); }
        public static boolean isSkip(JSONObject m) { return isAction(m, SKIP); }

        public static JSONObject skip() { return base(SKIP, new JSONObject()); }
    }

    public DiagnosticsProxy(int nSessionId, DiagnosticsInterface registeredInterface) {
        m_diagEvents = new DiagnosticsEvents(nSessionId);
        m_registeredInterface = registeredInterface;

        m_diagEvents.OnStart(new EventHandler() {
            @Override
            public void onEvent(Object e) {
                // The cast holds because this handler list is only notified with StartEvents.
                DiagnosticsEvents.StartEvent ev = (DiagnosticsEvents.StartEvent)e;
                m_registeredInterface.onTestStart(ev.params);
            }
        });

        m_diagEvents.OnPost(new EventHandler() {
            @Override
            public void onEvent(Object e) {
                DiagnosticsEvents.PostEvent ev = (DiagnosticsEvents.PostEvent)e;

                JSONObject post = ev.post;

                // The checks run in this order, and at most one interface call is made. A post
                // with any other action is ignored, and one without an action logs once per check.
                if (Notifications.isCancel(post)) {
                    m_registeredInterface.onTestCancel();
                } else if (Notifications.isSkip(post)) {
                    m_registeredInterface.onTestSkip();
                } else if (Notifications.isCancelBackKey(post)) {
                    m_registeredInterface.onTestCancelBackKey();
                }
            }
        });

        m_diagEvents.OnSendResponse(new EventHandler() {
            @Override
            public void onEvent(Object e) {
                DiagnosticsEvents.SendResponseEvent ev = (DiagnosticsEvents.SendResponseEvent)e;
                UUID id = ev.id;
                JSONObject sendResponse = ev.sendResponse;

                try {
                    // Get the Waiter for this id.
                    Waiter waiter;
                    // Reads under the map lock because send and takeResponse change the map from
                    // other threads.
                    synchronized (m_sendWaiters) {
                        waiter = m_sendWaiters.get(id);
                    }

                    // With no waiter, the id is unknown or its response was already taken, so the
                    // response is dropped.
                    if (waiter != null) {
                        // Storing and notifying while holding the waiter's lock keeps the response
                        // from landing between the sender's hasResponse check and its wait.
                        // Otherwise the sender would wait for a notify that had already happened.
                        synchronized (waiter.lock) {
                            synchronized (m_sendResponses) {
                                m_sendResponses.put(id, sendResponse);
                            }
                            // notify is enough because each send creates its own lock, with a
                            // single thread waiting on it.
                            waiter.lock.notify();
                        }
                    }
                } catch (Exception exc) {
                    Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (DiagnosticsProxy) Exception: " + exc));
                }
            }
        });
    }
    DiagnosticsEvents m_diagEvents;
    DiagnosticsInterface m_registeredInterface;


    /**
     * Posts the built result as a DoneEvent. The session's DiagnosticsEvents is then unregistered,
     * and this proxy receives no more events.
     */
    public void done(DiagnosticsResultBuilder result) { m_diagEvents.Done(result.build()); }

    public void ready() {
        m_diagEvents.Ready();
    }

    public JSONObject askUser(final String title, final String description, String type, final JSONArray options, final ResponseCallback callback, Context context) {
        JSONObject result = null;

        JSONObject ask = Notifications.ask(type, title, description, options, context);

        // With a callback, send returns at once and this method returns null; the answer reaches
        // the callback later, on a thread that send starts. Without a callback, the call blocks
        // until the reply arrives.
        if (callback != null) {
            send(ask, new ResponseCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A reply that lacks args.answer throws here and is logged, and the
                        // callback is never called.
                        JSONObject resultJson = response.getJSONObject("args").getJSONObject("answer");
                        callback.onResponse(resultJson);
                    } catch (JSONException e) {
                        Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (askUser) Exception_1: " + e));
                    }
                }
            });
        } else {
            JSONObject response = send(ask, null);

            try {
                if (response != null) {
                    result = response.getJSONObject("args").getJSONObject("answer");
                }
            } catch (JSONException e) {
                Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (askUser) Exception_2: " + e));
            }
        }

        return result;
    }

    public class Waiter {
        Object lock;
        public Waiter(Object lock) { this.lock = lock; }
    }
    /**
     * Maps each pending send id to its Waiter. An entry is added just before the SendEvent is
     * posted and removed by takeResponse.
     */
    HashMap<UUID, Waiter> m_sendWaiters = new HashMap<UUID, Waiter>();
    /**
     * Holds responses that have arrived but have not yet been taken, keyed by the same id.
     */
    HashMap<UUID, JSONObject> m_sendResponses = new HashMap<UUID, JSONObject>();

    private boolean hasResponse(UUID sendID) {
        synchronized (m_sendResponses) {
            return m_sendResponses.containsKey(sendID);
        }
    }

    /**
     * Removes the waiter first, so a later second response with the same id finds no waiter and is
     * dropped.
     */
    private JSONObject takeResponse(UUID sendID) {
        synchronized (m_sendWaiters) {
            m_sendWaiters.remove(sendID);
        }
        synchronized (m_sendResponses) {
            return m_sendResponses.remove(sendID);
        }
    }

    private JSONObject send(final JSONObject send, final ResponseCallback callback) {
        JSONObject result = null;

        final UUID sendID = UUID.randomUUID();

        final Object lock = new Object();

        try {

            synchronized (m_sendWaiters) {
                // Must happen before Send. Handlers can run on this thread inside Send, and a
                // SendResponse that found no waiter would be dropped, leaving this call waiting
                // with no response.
                m_sendWaiters.put(sendID, new Waiter(lock));
            }

            m_diagEvents.Send(send, sendID);

            if (callback == null) {
                synchronized (lock) {
                    // The loop rechecks after every wake-up, which also covers a response that
                    // arrived before the first wait. There is no timeout, so without a matching
                    // SendResponse the caller stays blocked.
                    while (!hasResponse(sendID)) {
                        lock.wait();
                    }

                    result = takeResponse(sendID);
                }
            } else {
                // Starts one new thread per callback-style send. It waits the same way, then calls
                // the callback on its own thread while still holding the lock.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            synchronized (lock) {
                                while (!hasResponse(sendID)) {
                                    lock.wait();
                                }

                                JSONObject response = takeResponse(sendID);
                                callback.onResponse(response);
                            }
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (send) Exception_1: " + e));
                        }
                    }
                });

                t.start();
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[DiagnosticsProxy] (send) Exception_2: " + e));
            // Restores the interrupt status that wait cleared; the method then returns null.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        return result;
    }
}
