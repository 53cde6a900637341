package result;

/**
 * Outcome of a device request. The ordinal goes to the client as "errorCode": 0 success,
 * 1 general error, 2 not supported, 3 the user goes on on the device (a screen was opened).
 */
public enum ResultCode {
    success,
    generalError,
    notSupported,
    continueOnDevice
}
