package encoding;

import zmq.util.Z85;

/** Encodes link keys as the Z85 text ZeroMQ's CURVE options take (32 bytes give 40 characters). */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        return Z85.encode(data, data.length);
    }
}
