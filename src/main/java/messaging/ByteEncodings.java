package messaging;

import java.nio.charset.Charset;

import org.zeromq.ZMQ;

/** The charset of the text carried in link frames (ZeroMQ's, UTF-8). */
public final class ByteEncodings {

    public static final Charset CHARSET = ZMQ.CHARSET;

    private ByteEncodings() {
    }
}
