package transport;

/** The connecting side of a SocketChannel. */
public class SocketEndpoint {

    private final SocketChannel channel;

    public SocketEndpoint(SocketChannel channel) {
        this.channel = channel;
    }

    public boolean connect(String address) {
        return channel.connect(address);
    }
}
