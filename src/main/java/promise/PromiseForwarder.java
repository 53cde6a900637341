package promise;

/**
 * Settle listener that hands a promise's outcome on to another promise. With a handler, the
 * handler runs first and the outcome of the promise it returns is handed on.
 */
public class PromiseForwarder {

    private final Promise target;
    private final TriggerHandler handler;

    public PromiseForwarder(Promise target) {
        this(target, null);
    }

    public PromiseForwarder(Promise target, TriggerHandler handler) {
        this.target = target;
        this.handler = handler;
    }

    void onSettled(Object value, boolean rejected) {
        if (handler == null) {
            if (rejected) {
                target.reject(value);
            } else {
                target.resolve(value);
            }
            return;
        }
        Promise next = handler.onTrigger(value);
        if (next == null) {
            target.resolve(null);
        } else {
            next.addSettleListener(new PromiseForwarder(target));
        }
    }
}
