/*
 * Stands in for the remote controller that a tool session links to (the URI of a TOOL_SVC_REQ):
 * a TCP server on 127.0.0.1 (port chosen by the system) speaking the bearer link protocol. It
 * reads FrameA frames, answers the first packet, the AUTH signal, with an ACK that carries
 * LINKKEEPALIVE (any other first packet gets a NAK), answers keep-alive requests (0x04) with 0x05,
 * queues every other payload (a bearer message) for its user and sends bearer messages framed.
 */
package toolcontroller;

import com.lannotia.core.transport.frame.FrameA;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.datatype.UINT_16;
import com.lannotia.messages.datatype.unsigned.UnsignedShort;
import com.lannotia.messages.signal.SignalCode;
import com.lannotia.messages.signal.SignalMessage;
import com.lannotia.messages.signal.SignalParameter;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ToolController implements Closeable {

    /** Module id the controller answers from. */
    public static final int CONTROLLER_MODULE = 0x4000;

    private static final byte ECHO_REQUEST = 0x04;
    private static final byte ECHO_REPLY = 0x05;

    private final ServerSocket server;
    private final int keepAliveSeconds;
    private final FrameA frame = new FrameA();
    private final BlockingQueue<byte[]> bearerMessages = new LinkedBlockingQueue<byte[]>();
    private final CountDownLatch linkClosed = new CountDownLatch(1);
    private volatile Socket socket;
    private volatile SignalMessage auth;
    private volatile int echoesAnswered;

    /**
     * @param keepAliveSeconds the LINKKEEPALIVE the ACK gives, 0 for none
     */
    public ToolController(int keepAliveSeconds) throws IOException {
        this.keepAliveSeconds = keepAliveSeconds;
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "tool-controller");
        thread.setDaemon(true);
        thread.start();
    }

    public String getUri() {
        return "tcp://127.0.0.1:" + server.getLocalPort();
    }

    private void serve() {
        try {
            socket = server.accept();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                frame.bufferUp(Arrays.copyOf(buffer, read), this::onPacket);
            }
        } catch (IOException e) {
            // link gone
        } finally {
            linkClosed.countDown();
        }
    }

    private void onPacket(byte[] data) {
        if (data.length == 1) {
            if (data[0] == ECHO_REQUEST) {
                echoesAnswered++;
                send(new byte[] { ECHO_REPLY });
            }
            return;
        }
        if (auth == null) {
            SignalMessage request = new SignalMessage(CONTROLLER_MODULE);
            try {
                request.parse(data);
            } catch (Exception e) {
                return;
            }
            auth = request;
            SignalMessage answer = SignalMessage.CreateResponseFrom(request, CONTROLLER_MODULE);
            if (request.signalCode == SignalCode.AUTH) {
                answer.signalCode = SignalCode.ACK;
                SignalParameter<UINT_16> keepAlive = new SignalParameter<UINT_16>(ApDataTypeEnum.UINT_16);
                keepAlive.name = "LINKKEEPALIVE";
                keepAlive.value.setData(new UnsignedShort(keepAliveSeconds));
                answer.addParameter(keepAlive);
            } else {
                answer.signalCode = SignalCode.NAK;
            }
            send(answer.getBytes());
            return;
        }
        bearerMessages.add(data);
    }

    /** The AUTH the device sent, or null before it came. */
    public SignalMessage getAuth() {
        return auth;
    }

    public int getEchoesAnswered() {
        return echoesAnswered;
    }

    /** Sends one payload (a bearer message) framed. */
    public synchronized void send(byte[] payload) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(frame.getFrame(payload));
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("link is down", e);
        }
    }

    /** The next bearer message the device sent, or null after the timeout. */
    public byte[] nextBearerMessage(long timeoutMillis) throws InterruptedException {
        return bearerMessages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Waits until the device closed the link. */
    public boolean awaitLinkClosed(long timeoutMillis) throws InterruptedException {
        return linkClosed.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (socket != null) {
            socket.close();
        }
    }
}
