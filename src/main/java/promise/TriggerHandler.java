package promise;

/**
 * Settle listener that goes on with another promise: called with the settled value, whether the
 * promise resolved or rejected, and returns the promise of the next step.
 */
public interface TriggerHandler {
    Promise onTrigger(Object object);
}
