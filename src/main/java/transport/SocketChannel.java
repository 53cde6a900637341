package transport;

import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

import messaging.MessagingException;

/**
 * One ZeroMQ socket of a ConnectionSession. setOption takes ZeroMQ's option numbers (27 receive
 * timeout, 47 CURVE server, 48/49/50 CURVE public/secret/server key as Z85 text). send takes
 * ZeroMQ's send flags; recv returns null when the receive timeout passes. A bind or connect that
 * fails returns false and leaves its error for checkError; other failures throw
 * MessagingException.
 */
public class SocketChannel {

    public final SocketEndpoint endpoint;
    private final ZContext session;
    private final ZMQ.Socket socket;
    private int lastError = 0;

    public SocketChannel(ZContext session, ZMQ.Socket socket) {
        this.session = session;
        this.socket = socket;
        this.endpoint = new SocketEndpoint(this);
    }

    public boolean bind(String address) {
        try {
            return socket.bind(address);
        } catch (ZMQException e) {
            lastError = e.getErrorCode();
            return false;
        }
    }

    /** Connects to a bound socket (through endpoint.connect). */
    public boolean connect(String address) {
        try {
            return socket.connect(address);
        } catch (ZMQException e) {
            lastError = e.getErrorCode();
            return false;
        }
    }

    /** Throws the error a failed bind or connect left, and clears it. */
    public void checkError() {
        int error = lastError;
        lastError = 0;
        if (error != 0) {
            throw new MessagingException("socket error", error);
        }
    }

    public void setOption(int option, Object value) {
        try {
            if (!socket.base().setSocketOpt(option, value)) {
                throw new MessagingException("option " + option + " refused", socket.base().errno());
            }
        } catch (ZMQException e) {
            throw new MessagingException(e.getMessage(), e.getErrorCode());
        } catch (IllegalArgumentException e) {
            throw new MessagingException("option " + option + ": " + e.getMessage(), ZMQ.Error.EINVAL.getCode());
        }
    }

    public boolean send(byte[] data, int flags) {
        try {
            return socket.send(data, flags);
        } catch (ZMQException e) {
            throw new MessagingException(e.getMessage(), e.getErrorCode());
        }
    }

    /** Sends the first length bytes of data as one frame. */
    public boolean sendWithLength(byte[] data, int length) {
        try {
            return socket.send(data, 0, length, 0);
        } catch (ZMQException e) {
            throw new MessagingException(e.getMessage(), e.getErrorCode());
        }
    }

    public byte[] recv() {
        try {
            return socket.recv(0);
        } catch (ZMQException e) {
            throw new MessagingException(e.getMessage(), e.getErrorCode());
        }
    }

    public void close() {
        session.destroySocket(socket);
    }
}
