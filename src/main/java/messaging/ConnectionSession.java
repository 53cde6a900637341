package messaging;

import java.util.concurrent.atomic.AtomicBoolean;

import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

import transport.SocketChannel;

/**
 * One ZeroMQ context with the sockets made from it. Socket types are numbered as the link code
 * numbers them: 8 is PULL and 9 is PUSH. destroy() closes every socket still open and ends the
 * context; context.terminated tells whether that happened.
 */
public class ConnectionSession {

    public static final int PULL = 8;
    public static final int PUSH = 9;

    /** State of the context shared by the session's sockets. */
    public static final class State {
        public final AtomicBoolean terminated = new AtomicBoolean(false);
    }

    public final State context = new State();
    private final ZContext zContext = new ZContext();

    public SocketChannel createSocket(int type) {
        SocketType socketType;
        switch (type) {
            case PULL:
                socketType = SocketType.PULL;
                break;
            case PUSH:
                socketType = SocketType.PUSH;
                break;
            default:
                throw new MessagingException("unsupported socket type " + type, ZMQ.Error.EINVAL.getCode());
        }
        return new SocketChannel(zContext, zContext.createSocket(socketType));
    }

    public synchronized void destroy() {
        if (context.terminated.getAndSet(true)) {
            return;
        }
        zContext.destroy();
    }
}
