package keymix;

import com.neilalexander.jnacl.crypto.curve25519;

/** Curve25519 scalar multiplication: mix(out, scalar, BASE_POINT) gives the public key of a secret key. */
public final class KeyMixer {

    /** The curve's base point u = 9. */
    public static final byte[] BASE_POINT = new byte[32];

    static {
        BASE_POINT[0] = 9;
    }

    private KeyMixer() {
    }

    public static int mix(byte[] out, byte[] scalar, byte[] point) {
        return curve25519.crypto_scalarmult(out, scalar, point);
    }
}
