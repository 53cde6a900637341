package promise;

/**
 * Called with one value: a settled promise's result, an event the native side sends, or a
 * notification the client sends (see Promise).
 */
public interface TriggerListener<T> {
    void onTrigger(T data);
}
