/*
 * Gives each diagnostics session its own handler lists on top of the shared default EventBus. Each
 * event kind has an inner event class, a @Subscribe method, a method that posts the event and a
 * method that adds a handler. The bus hands each posted event to every registered instance on the
 * posting thread, and NotifyRunnables runs only the handlers of the instance whose session
 * matches. The constructor registers the instance, and handling a DoneEvent of its own session
 * unregisters it.
 */
package com.dortatix.mceiotraceagent.diagnostics;

import logging.LogFormatter;

import android.util.Log;

import java.util.UUID;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticsEvents {
    int m_nSessionId;

    public DiagnosticsEvents(int nSessionId) {
        m_nSessionId = nSessionId;

        // Register this instance's event handlers on the shared event bus.
        m_eventBus = EventBus.getDefault();
        m_eventBus.register(this);
    }

    EventBus m_eventBus;

    // StartEvent
    public class StartEvent extends DiagnosticsEvent {
        public JSONObject params;

        public StartEvent(JSONObject params) {
            this.params = params;
        }
    }
    Vector<EventHandler> m_onStartRunnables = new Vector<EventHandler>();
    @Subscribe
    public void onEvent(StartEvent e) { NotifyRunnables(e, m_onStartRunnables); }
    public void Start(JSONObject params) {
        m_eventBus.post(new StartEvent(params));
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
    @Subscribe
    public void onEvent(PostEvent e) { NotifyRunnables(e, m_onPostRunnables); }
    public void Post(final JSONObject post) {
        try {
            // Mutates the caller's object, so the caller and the handlers see the same "type"
            // field. A failed put is only logged, and the event is posted anyway.
            post.put("type", "post");
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[StartEvent] (Post) Exception: " + e));
        }

        m_eventBus.post(new PostEvent(post));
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
    @Subscribe
    public void onEvent(SendEvent e) { NotifyRunnables(e, m_onSendRunnables); }
    public void Send(final JSONObject send, final UUID id) {
        try {
            // _send is the same object as send, so the fields added here travel with the posted
            // SendEvent. id must not be null, because the NullPointerException from toString is
            // not a JSONException and escapes this method.
            JSONObject _send = send;
            _send.put("context", id.toString());
            _send.put("type", "send");
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[SendEvent] (Send) Exception: " + e));
        }

        m_eventBus.post(new SendEvent(send, id));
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
    @Subscribe
    public void onEvent(SendResponseEvent e) { NotifyRunnables(e, m_onSendResponseRunnables); }
    public void SendResponse(final JSONObject sendResponse, final UUID id) {
        m_eventBus.post(new SendResponseEvent(sendResponse, id));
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
    @Subscribe
    public void onEvent(DoneEvent e) {
        // Handlers run first. After the unregister below, this instance receives no further events
        // of any kind from the bus, including ones it posts itself.
        NotifyRunnables(e, m_onDoneRunnables);

        // Unregister this instance from the event bus when the event belongs to its session.
        if(e.GetSessionID() == m_nSessionId) {
            m_eventBus.unregister(this);
        }
    }
    public void Done(final JSONObject doneParams) {
        m_eventBus.post(new DoneEvent(doneParams));
    }
    public void OnDone(EventHandler runnable) {
        m_onDoneRunnables.add(runnable);
    }

    // ReadyEvent
    public class ReadyEvent extends DiagnosticsEvent {

    }
    Vector<EventHandler> m_onReadyRunnables = new Vector<EventHandler>();
    @Subscribe
    public void onEvent(ReadyEvent e) { NotifyRunnables(e, m_onReadyRunnables); }
    public void Ready() {
        m_eventBus.post(new ReadyEvent());
    }
    public void OnReady(EventHandler runnable) {
        m_onReadyRunnables.add(runnable);
    }

    /**
     * Being an inner, non-static class, GetSessionID returns the session of the DiagnosticsEvents
     * instance that created the event, not the session of the instance receiving it.
     */
    public class DiagnosticsEvent {
        public int GetSessionID() { return m_nSessionId; }
    }

    private void NotifyRunnables(DiagnosticsEvent e, Vector<EventHandler> runnables) {
        // Every registered instance receives every event of a given class, so this check keeps
        // sessions apart. If the instance for session 1 posts a StartEvent, the instance for
        // session 2 also gets it, sees 1 != 2 and runs none of its handlers.
        if(e.GetSessionID() == m_nSessionId) {
            // Handlers run in the order they were added, synchronously on the thread that called
            // the posting method.
            for(EventHandler r : runnables) {
                r.onEvent(e);
            }
        }
    }
}
