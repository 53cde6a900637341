package messaging;

/** A CURVE key pair of a link end, each key as its 40-character Z85 text. */
public class EncryptionKeys {

    public final String publicKey;
    public final String secretKey;

    public EncryptionKeys(String publicKey, String secretKey) {
        this.publicKey = publicKey;
        this.secretKey = secretKey;
    }
}
