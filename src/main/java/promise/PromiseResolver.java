package promise;

/**
 * Runnable that acts on a promise later (for example posted to a Handler): EVENT sends the value
 * as an event, RESOLVE resolves and REJECT rejects the promise with it.
 */
public class PromiseResolver implements Runnable {

    public static final int EVENT = 0;
    public static final int RESOLVE = 1;
    public static final int REJECT = 2;

    private final Promise promise;
    private final int action;
    private final Object value;

    public PromiseResolver(Promise promise, int action, Object value) {
        this.promise = promise;
        this.action = action;
        this.value = value;
    }

    @Override
    public void run() {
        if (action == RESOLVE) {
            promise.resolve(value);
        } else if (action == REJECT) {
            promise.reject(value);
        } else {
            promise.emit(value);
        }
    }
}
