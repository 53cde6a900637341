package com.dortatix.mceiotraceagent.diagnostics;

import B3.d_2;
import B3.l_2;
import B3.n_2;

import logging.LogFormatter;

import android.util.Log;

import com.google.android.gms.internal.measurement.L0_2;

import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each event is an inner class, so it carries the session id of the instance that created it.
 * Every registered instance may receive it, but NotifyRunnables runs handlers only when that id
 * matches its own.
 */
public class DiagnosticsEvents {
    int m_nSessionId;

    public DiagnosticsEvents(int nSessionId) {
        m_nSessionId = nSessionId;

        // Lazily create the shared event bus.
        if (d_2.n == null) {
            // The second null test inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (d_2.class) {
                if (d_2.n == null) {
                    d_2.n = new d_2();
                }
            }
        }
        d_2 defaultBus = d_2.n;
        m_eventBus = defaultBus;
        // Register this instance's event handlers.
        synchronized (defaultBus) {
            for (l_2 subscriberMethod : (List<l_2>) defaultBus.g.a(getClass())) {
                defaultBus.g(this, subscriberMethod);
            }
        }
    }

    d_2 m_eventBus;

    // StartEvent
    public class StartEvent extends DiagnosticsEvent {
        public JSONObject params;

        public StartEvent(JSONObject params) {
            this.params = params;
        }
    }
    Vector<EventHandler> m_onStartRunnables = new Vector<EventHandler>();
    public void onEvent(StartEvent e) { NotifyRunnables(e, m_onStartRunnables); }
    public void Start(JSONObject params) {
        m_eventBus.d(new StartEvent(params));
    }
    public void OnStart(EventHandler runnable) {
        m_onStartRunnables.add(runnable);
    }

    // PostEvent
    public class PostEvent extends DiagnosticsEvent {
        public PostEvent(JSONObject post) {
            this.post = post;
        }

        public JSONObject post;
    }
    Vector<EventHandler> m_onPostRunnables = new Vector<EventHandler>();
    public void onEvent(PostEvent e) { NotifyRunnables(e, m_onPostRunnables); }
    public void Post(final JSONObject post) {
        try {
            // This changes the caller's object: any existing "type" is overwritten, and the event
            // is posted even if the put fails.
            post.put("type", "post");
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format(L0_2.p("[StartEvent] (Post) Exception: ", e)));
        }

        m_eventBus.d(new PostEvent(post));
    }
    public void OnPost(EventHandler runnable) {
        m_onPostRunnables.add(runnable);
    }

    // SendEvent
    public class SendEvent extends DiagnosticsEvent {
        public SendEvent(JSONObject send, UUID id) {
            this.send = send;
            this.id = id;
        }

        public JSONObject send;
        public UUID id;
    }
    Vector<EventHandler> m_onSendRunnables = new Vector<EventHandler>();
    public void onEvent(SendEvent e) { NotifyRunnables(e, m_onSendRunnables); }
    public void Send(final JSONObject send, final UUID id) {
        try {
            JSONObject _send = send;
            // This changes the caller's object: "context" becomes the id text and "type" becomes
            // "send". A null id throws NullPointerException, which this catch does not handle.
            _send.put("context", id.toString());
            _send.put("type", "send");
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format(L0_2.p("[SendEvent] (Send) Exception: ", e)));
        }

        m_eventBus.d(new SendEvent(send, id));
    }
    public void OnSend(EventHandler runnable) {
        m_onSendRunnables.add(runnable);
    }

    // SendResponseEvent
    public class SendResponseEvent extends DiagnosticsEvent {
        public SendResponseEvent(JSONObject sendResponse, UUID id) {
            this.sendResponse = sendResponse;
            this.id = id;
        }

        public JSONObject sendResponse;
        public UUID id;
    }
    Vector<EventHandler> m_onSendResponseRunnables = new Vector<EventHandler>();
    public void onEvent(SendResponseEvent e) { NotifyRunnables(e, m_onSendResponseRunnables); }
    public void SendResponse(final JSONObject sendResponse, final UUID id) {
        m_eventBus.d(new SendResponseEvent(sendResponse, id));
    }
    public void OnSendResponse(EventHandler runnable) {
        m_onSendResponseRunnables.add(runnable);
    }

    // DoneEvent
    public class DoneEvent extends DiagnosticsEvent {
        public DoneEvent(JSONObject doneParams) {
            this.doneParams = doneParams;
        }

        public JSONObject doneParams;
    }
    Vector<EventHandler> m_onDoneRunnables = new Vector<EventHandler>();
    public void onEvent(DoneEvent e) {
        // Handlers run first, so Done listeners still see this event. After the removal below,
        // this instance gets no further events.
        NotifyRunnables(e, m_onDoneRunnables);

        // Unregister this instance from the event bus.
        d_2 eventBus = m_eventBus;
        synchronized (eventBus) {
            List subscribedTypes = (List) eventBus.b.get(this);
            if (subscribedTypes != null) {
                for (Class eventType : (List<Class>) subscribedTypes) {
                    List subscriptions = (List) eventBus.a.get(eventType);
                    if (subscriptions != null) {
                        int size = subscriptions.size();
                        for (int i = 0; i < size; i++) {
                            n_2 subscription = (n_2) subscriptions.get(i);
                            if (subscription.a == this) {
                                subscription.c = false;
                                // Removing index i shifts later entries down. The two decrements
                                // revisit the same index so the next entry is not skipped. For
                                // example, if entries 2 and 3 both match, entry 3 moves to index 2
                                // and is checked again.
                                subscriptions.remove(i);
                                i--;
                                size--;
                            }
                        }
                    }
                }
                eventBus.b.remove(this);
            } else {
                Log.w("Event", "Subscriber to unregister was not registered before: " + String.valueOf(getClass()));
            }
        }
    }
    public void Done(final JSONObject doneParams) {
        m_eventBus.d(new DoneEvent(doneParams));
    }
    public void OnDone(EventHandler runnable) {
        m_onDoneRunnables.add(runnable);
    }

    // ReadyEvent
    public class ReadyEvent extends DiagnosticsEvent {

    }
    Vector<EventHandler> m_onReadyRunnables = new Vector<EventHandler>();
    public void onEvent(ReadyEvent e) { NotifyRunnables(e, m_onReadyRunnables); }
    public void Ready() {
        m_eventBus.d(new ReadyEvent());
    }
    public void OnReady(EventHandler runnable) {
        m_onReadyRunnables.add(runnable);
    }

    public class DiagnosticsEvent {
        public int GetSessionID() { return m_nSessionId; }
    }

    private void NotifyRunnables(DiagnosticsEvent e, Vector<EventHandler> runnables) {
        // Only events created by an instance with this session id reach the handlers.
        if(e.GetSessionID() == m_nSessionId) {
            for(EventHandler r : runnables) {
                r.onEvent(e);
            }
        }
    }
}
