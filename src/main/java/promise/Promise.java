package promise;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;


/**
 * A two-way promise between the native services and their client (the web bridge).
 *
 * It settles once: the first resolve or reject wins and later ones are ignored. While it is open
 * it carries messages both ways:
 * - events, native to client: emit, send, sendEvent, notify, progress, dispatch, emitEvent,
 *   sendNamedEvent. They reach the event listeners (addTriggerListener) and addListener's
 *   listeners; events sent while there is no such listener are kept and handed to the first one
 *   added.
 * - notifications, client to native: sendNotification, shaped {"name":...,"notification":...}.
 *   They reach the notification listeners (setTriggerListener, setNotificationListener,
 *   onNotification) and addListener's listeners.
 *
 * values holds the settled value (one entry once settled, either outcome) and listeners the
 * settle listeners: TriggerHandler, PromiseForwarder and the done/fail listeners. Both are
 * guarded by this promise's monitor.
 */
public class Promise implements PeerListChangedCallback {

    public final List<Object> values = new ArrayList<>();
    public final List<Object> listeners = new ArrayList<>();

    private boolean settled = false;
    private boolean rejected = false;
    private final List<TriggerListener> eventListeners = new ArrayList<>();
    private final List<TriggerListener> notificationListeners = new ArrayList<>();
    private final List<TriggerListener> allListeners = new ArrayList<>();
    private final List<Object> pendingEvents = new ArrayList<>();

    public Promise() {
    }

    // ---------------------------------------------------------------- factories

    public static Promise resolved(Object value) {
        Promise promise = new Promise();
        promise.resolve(value);
        return promise;
    }

    public static Promise rejected(Object reason) {
        Promise promise = new Promise();
        promise.reject(reason);
        return promise;
    }

    public static Promise failed(Object reason) {
        return rejected(reason);
    }

    /**
     * Resolves with the values of all the promises (an Object[] in their order) once all have
     * resolved; rejects with the first rejection.
     */
    public static Promise all(Promise[] promises) {
        final Promise result = new Promise();
        final Object[] results = new Object[promises.length];
        final int[] left = {promises.length};
        if (promises.length == 0) {
            result.resolve(results);
            return result;
        }
        for (int i = 0; i < promises.length; i++) {
            final int index = i;
            promises[i].done(new TriggerListener<Object>() {
                @Override
                public void onTrigger(Object value) {
                    boolean last;
                    synchronized (results) {
                        results[index] = value;
                        last = --left[0] == 0;
                    }
                    if (last) {
                        result.resolve(results);
                    }
                }
            });
            promises[i].fail(new TriggerListener<Object>() {
                @Override
                public void onTrigger(Object reason) {
                    result.reject(reason);
                }
            });
        }
        return result;
    }

    /**
     * Settles when all the given promises have: with the last one's value, or with the first
     * rejection. Null entries are skipped; with none left it resolves with null at once.
     */
    public static Promise concat(Promise... promises) {
        List<Promise> given = new ArrayList<>();
        if (promises != null) {
            for (Promise promise : promises) {
                if (promise != null) {
                    given.add(promise);
                }
            }
        }
        if (given.isEmpty()) {
            return resolved(null);
        }
        final Promise last = given.get(given.size() - 1);
        final Promise result = new Promise();
        all(given.toArray(new Promise[0]))
                .done(new TriggerListener<Object>() {
                    @Override
                    public void onTrigger(Object values) {
                        result.resolve(last.getValue());
                    }
                })
                .fail(new TriggerListener<Object>() {
                    @Override
                    public void onTrigger(Object reason) {
                        result.reject(reason);
                    }
                });
        return result;
    }

    // ---------------------------------------------------------------- settling

    public void resolve(Object value) {
        settle(value, false);
    }

    public void complete(Object value) {
        settle(value, false);
    }

    public void reject(Object reason) {
        settle(reason, true);
    }

    private void settle(Object value, boolean isRejection) {
        List<Object> toCall;
        synchronized (this) {
            if (settled) {
                return;
            }
            settled = true;
            rejected = isRejection;
            values.add(value);
            toCall = new ArrayList<>(listeners);
            notifyAll();
        }
        for (Object listener : toCall) {
            callSettleListener(listener, value, isRejection);
        }
    }

    @SuppressWarnings("unchecked")
    private static void callSettleListener(Object listener, Object value, boolean isRejection) {
        if (listener instanceof PromiseForwarder) {
            ((PromiseForwarder) listener).onSettled(value, isRejection);
        } else if (listener instanceof TriggerHandler) {
            ((TriggerHandler) listener).onTrigger(value);
        } else if (listener instanceof OutcomeListener) {
            OutcomeListener outcomeListener = (OutcomeListener) listener;
            if (outcomeListener.onRejection == isRejection) {
                outcomeListener.listener.onTrigger(value);
            }
        }
    }

    /** Adds a settle listener, or calls it at once when the promise has settled. */
    void addSettleListener(Object listener) {
        Object value;
        boolean isRejection;
        synchronized (this) {
            if (!settled) {
                listeners.add(listener);
                return;
            }
            value = values.get(0);
            isRejection = rejected;
        }
        callSettleListener(listener, value, isRejection);
    }

    private Promise addOutcomeListener(TriggerListener listener, boolean onRejection) {
        if (listener != null) {
            addSettleListener(new OutcomeListener(listener, onRejection));
        }
        return this;
    }

    /** The resolved value, or null while open or when rejected. */
    public synchronized Object getValue() {
        return settled && !rejected ? values.get(0) : null;
    }

    /** The resolved value, as getValue. */
    public Object getResult() {
        return getValue();
    }

    /** Blocks until the promise settles and returns the settled value. */
    public Object await() {
        synchronized (this) {
            while (!settled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return values.get(0);
        }
    }

    // ---------------------------------------------------------------- settle listeners

    public Promise done(TriggerListener listener) {
        return addOutcomeListener(listener, false);
    }

    public Promise then(TriggerListener listener) {
        return addOutcomeListener(listener, false);
    }

    public Promise onSuccess(TriggerListener listener) {
        return addOutcomeListener(listener, false);
    }

    public Promise onResolve(TriggerListener listener) {
        return addOutcomeListener(listener, false);
    }

    public Promise onDone(TriggerListener listener) {
        return addOutcomeListener(listener, false);
    }

    public Promise addResolveListener(TriggerListener listener) {
        return addOutcomeListener(listener, false);
    }

    public Promise fail(TriggerListener listener) {
        return addOutcomeListener(listener, true);
    }

    public Promise onFail(TriggerListener listener) {
        return addOutcomeListener(listener, true);
    }

    public Promise addRejectListener(TriggerListener listener) {
        return addOutcomeListener(listener, true);
    }

    public Promise onReject(TriggerListener listener) {
        return addOutcomeListener(listener, true);
    }

    // ---------------------------------------------------------------- events (native to client)

    /** Sends an event to the client. */
    @SuppressWarnings("unchecked")
    public void emit(Object event) {
        List<TriggerListener> toCall = new ArrayList<>();
        synchronized (this) {
            if (eventListeners.isEmpty() && allListeners.isEmpty()) {
                pendingEvents.add(event);
                return;
            }
            toCall.addAll(eventListeners);
            toCall.addAll(allListeners);
        }
        for (TriggerListener listener : toCall) {
            listener.onTrigger(event);
        }
    }

    /** Sends the changed Wi-Fi Direct peer list as an event. */
    @Override
    public void onPeersChanged(List<?> peers) {
        emit(peers);
    }

    /** Sends {"name":name,"data":data}. */
    public void emit(String name, Object data) {
        emit(named(name, data));
    }

    public void emitEvent(String name, JSONObject data) {
        emit(named(name, data));
    }

    public void sendNamedEvent(String name, JSONObject data) {
        emit(named(name, data));
    }

    public void dispatch(String name, JSONObject data) {
        emit(named(name, data));
    }

    public void send(JSONObject event) {
        emit(event);
    }

    public void sendEvent(JSONObject event) {
        emit(event);
    }

    public void notify(JSONObject event) {
        emit(event);
    }

    public void progress(JSONObject event) {
        emit(event);
    }

    private static JSONObject named(String name, Object data) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            // put fails only for a non-finite number, which is then left out
        }
        return event;
    }

    /** Adds a listener for the events sent to the client; it first gets those kept so far. */
    public Promise addTriggerListener(TriggerListener listener) {
        addEventListener(listener, eventListeners);
        return this;
    }

    @SuppressWarnings("unchecked")
    private void addEventListener(TriggerListener listener, List<TriggerListener> list) {
        List<Object> kept;
        synchronized (this) {
            list.add(listener);
            kept = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (Object event : kept) {
            listener.onTrigger(event);
        }
    }

    // ---------------------------------------------------------------- notifications (client to native)

    /** Delivers a notification from the client. */
    @SuppressWarnings("unchecked")
    public void sendNotification(JSONObject notification) {
        List<TriggerListener> toCall = new ArrayList<>();
        synchronized (this) {
            toCall.addAll(notificationListeners);
            toCall.addAll(allListeners);
        }
        for (TriggerListener listener : toCall) {
            listener.onTrigger(notification);
        }
    }

    /** Delivers a notification, as sendNotification. */
    public void update(JSONObject notification) {
        sendNotification(notification);
    }

    public synchronized Promise setTriggerListener(TriggerListener listener) {
        notificationListeners.add(listener);
        return this;
    }

    public synchronized Promise setNotificationListener(TriggerListener listener) {
        notificationListeners.add(listener);
        return this;
    }

    public synchronized Promise onNotification(TriggerListener listener) {
        notificationListeners.add(listener);
        return this;
    }

    /** Adds a listener for both the events and the notifications. */
    public Promise addListener(TriggerListener listener) {
        addEventListener(listener, allListeners);
        return this;
    }

    private static final class OutcomeListener {
        final TriggerListener listener;
        final boolean onRejection;

        OutcomeListener(TriggerListener listener, boolean onRejection) {
            this.listener = listener;
            this.onRejection = onRejection;
        }
    }
}
