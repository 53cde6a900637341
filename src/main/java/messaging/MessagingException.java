package messaging;

/**
 * A failure of the message link (the ZeroMQ error a socket operation raised), with its error
 * number.
 */
public class MessagingException extends RuntimeException {

    private final int errorCode;

    public MessagingException(String message, int errorCode) {
        super(message + " (errno " + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
