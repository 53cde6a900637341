package com.lannotia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.lannotia.core.cert.ApCertHelper;
import com.lannotia.core.interfaces.ApNotification;
import com.lannotia.core.transport.EnumTransportChannel;
import com.lannotia.core.transport.IClientTransportChannel;
import com.lannotia.core.transport.TransportChannel;
import com.lannotia.core.transport.frame.FrameA;
import com.lannotia.diagnostics.Diagnostics;
import com.lannotia.diagnostics.DiagnosticsClassID;
import com.lannotia.diagnostics.messages.bearer.OpenCase;
import com.lannotia.messages.ApDataTypeEnum;
import com.lannotia.messages.bearer.BearerMessage;
import com.lannotia.messages.datatype.ARRAY_RAWBYTE;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.messages.datatype.unsigned.UnsignedInteger;
import com.lannotia.messages.signal.SignalCode;
import com.lannotia.messages.signal.SignalMessage;
import com.lannotia.messages.signal.SignalParameter;
import com.lannotia.tools.dske.NegotiationCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import toolcontroller.ToolController;

@RunWith(RobolectricTestRunner.class)
public class RemoteToolSessionTest {

    private static final int PKOID = 7;
    private static final int PKOI = 1;
    private static final String OAEP = "RSA/NONE/OAEPWITHSHA1ANDMGF1PADDING";

    private PrivateKey controllerKey;

    @Test
    public void aToolRequestRunsTheKeyExchangeOpensTheLinkRelaysAndEndsIdle() throws Exception {
        trustController();

        // the session notification is built once a process with the first caller's context
        Field notification = ApNotification.class.getDeclaredField("apNotification");
        notification.setAccessible(true);
        notification.set(null, null);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        ToolController controller = new ToolController(1);
        ToolClient client = new ToolClient();
        try {
            SignalMessage request = toolRequest(controller.getUri());
            client.send(request);
            answerKeyExchange(client);

            SignalMessage accepted = client.nextSignal();
            assertEquals(SignalCode.ACK, accepted.signalCode);
            assertEquals(request.sequenceNumber, accepted.refSequenceNumber);
            assertEquals(SignalCode.AUTH, controller.getAuth().signalCode);
            // the "Support session in progress" notification while the link is open
            for (int i = 0; i < 100 && shadowOf(notifications).getNotification(0x8000) == null; i++) {
                Thread.sleep(100);
            }
            assertNotNull(shadowOf(notifications).getNotification(0x8000));

            // the controller's bearer request reaches the Diagnostics listener, its answer comes back
            OpenCase.OpenCaseRequest open = new OpenCase.OpenCaseRequest();
            open.setCaseId("remote-case");
            controller.send(open.getBytes());
            byte[] answer = controller.nextBearerMessage(10000);
            assertNotNull(answer);
            BearerMessage response = DiagnosticsClassID.getInstance().parse(answer);
            assertEquals(open.getSequenceNumber() & 0xFFFF, ((OpenCase.OpenCaseResponse) response).getReferenceSequenceNumber());
            assertEquals(1, ((OpenCase.OpenCaseResponse) response).getStatus());

            // keep-alive every second (LINKKEEPALIVE 1), echoed by the controller
            for (int i = 0; i < 50 && controller.getEchoesAnswered() == 0; i++) {
                Thread.sleep(100);
            }
            assertTrue(controller.getEchoesAnswered() > 0);

            SignalMessage disconnect = new SignalMessage(ToolController.CONTROLLER_MODULE);
            disconnect.signalCode = SignalCode.TOOL_SVC_DISCONNECT;
            disconnect.destination = Diagnostics.MODULE_ID;
            disconnect.source = ToolController.CONTROLLER_MODULE;
            client.send(disconnect);
            assertEquals(SignalCode.ACK, client.nextSignal().signalCode);
            assertTrue(controller.awaitLinkClosed(15000));
            // back in idle, it is gone
            for (int i = 0; i < 100 && shadowOf(notifications).getNotification(0x8000) != null; i++) {
                Thread.sleep(100);
            }
            assertNull(shadowOf(notifications).getNotification(0x8000));

            // back to idle: a new request starts a new key exchange instead of a NAK
            client.send(toolRequest(controller.getUri()));
            SignalMessage again = client.nextSignal();
            assertEquals(SignalCode.NEG_REQ, again.signalCode);
        } finally {
            client.close();
            controller.close();
        }
    }

    @Test
    public void aChannelStartedReadingWithACallbackHandsItEachMessage() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FrameA framer = new FrameA();
            IClientTransportChannel channel = TransportChannel.createClientTransportInstance(EnumTransportChannel.TCP, framer);
            CountDownLatch connected = new CountDownLatch(1);
            ((TransportChannel) channel).connect("127.0.0.1", peer.getLocalPort(), (ch, result) -> connected.countDown());
            try (Socket accepted = peer.accept()) {
                assertTrue(connected.await(10, TimeUnit.SECONDS));
                BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
                channel.beginDataRead(received::add);

                accepted.getOutputStream().write(framer.getFrame("hello".getBytes(StandardCharsets.US_ASCII)));
                accepted.getOutputStream().flush();
                byte[] message = received.poll(10, TimeUnit.SECONDS);
                assertNotNull(message);
                assertEquals("hello", new String(message, StandardCharsets.US_ASCII));
            } finally {
                channel.disconnect();
            }
        }
    }

    @Test
    public void aLinkUriOfAnUnknownSchemeIsRefusedAndTheHubGoesBackToIdle() throws Exception {
        trustController();

        ToolClient client = new ToolClient();
        try {
            // a scheme with no transport channel, and one that names none
            for (String uri : new String[] {"udp://127.0.0.1:7/session", "gopher://127.0.0.1:7/session"}) {
                client.send(toolRequest(uri));
                answerKeyExchange(client);

                // the failure callback: retries, then a NAK naming the link failure
                SignalMessage refused = client.nextSignal();
                assertEquals(SignalCode.NAK, refused.signalCode);
                assertTrue(refused.containsParameter("BERLINKCONNFAIL"));
            }
            // back to idle: a new request starts a new key exchange
            client.send(toolRequest("gopher://127.0.0.1:7/session"));
            assertEquals(SignalCode.NEG_REQ, client.nextSignal().signalCode);
        } finally {
            client.close();
        }
    }

    @Test
    public void aNakToTheChallengeFailsTheKeyExchangeAndItIsTriedAgain() throws Exception {
        trustController();

        ToolClient client = new ToolClient();
        try {
            client.send(toolRequest("gopher://127.0.0.1:7/session"));
            refuseChallenge(client);

            // no session seed was agreed: a new challenge, not a session
            assertEquals(SignalCode.NEG_REQ, client.nextSignal().signalCode);
        } finally {
            client.close();
        }
    }

    @Test
    public void aNewRequestAfterARefusedOneGetsItsRetriesAgain() throws Exception {
        trustController();

        ToolClient client = new ToolClient();
        try {
            client.send(toolRequest("gopher://127.0.0.1:7/session"));
            // the first attempt and three retries, then the refusal
            for (int i = 0; i < 4; i++) {
                refuseChallenge(client);
            }
            assertEquals(SignalCode.NAK, client.nextSignal().signalCode);

            client.send(toolRequest("gopher://127.0.0.1:7/session"));
            refuseChallenge(client);
            assertEquals(SignalCode.NEG_REQ, client.nextSignal().signalCode);
        } finally {
            client.close();
        }
    }

    private static void refuseChallenge(ToolClient client) throws Exception {
        SignalMessage challenge = client.nextSignal();
        assertEquals(SignalCode.NEG_REQ, challenge.signalCode);
        SignalMessage refused = answer(challenge, NegotiationCode.RESPONSE);
        refused.signalCode = SignalCode.NAK;
        client.send(refused);
    }

    private static SignalMessage toolRequest(String uri) {
        SignalMessage request = new SignalMessage(ToolController.CONTROLLER_MODULE);
        request.signalCode = SignalCode.TOOL_SVC_REQ;
        request.destination = Diagnostics.MODULE_ID;
        request.source = ToolController.CONTROLLER_MODULE;
        UINT_32 pkoid = new UINT_32();
        pkoid.setData(new UnsignedInteger(PKOID));
        request.addParameter(new SignalParameter<>("PKOID", pkoid));
        UINT_32 pkoi = new UINT_32();
        pkoi.setData(new UnsignedInteger(PKOI));
        request.addParameter(new SignalParameter<>("PKOI", pkoi));
        SignalParameter<STRING_ASCII> handle = new SignalParameter<>(ApDataTypeEnum.STRING_ASCII);
        handle.name = "URI";
        handle.value.setData(uri);
        request.addParameter(handle);
        return request;
    }

    /** The requester's side of the key exchange, with the key whose certificate the device holds. */
    private void answerKeyExchange(ToolClient client) throws Exception {
        SignalMessage challenge = client.nextSignal();
        assertEquals(SignalCode.NEG_REQ, challenge.signalCode);
        byte[] random1 = decrypt(rawBytes(challenge, "DS_CC_ECHAL"));
        byte[] random2 = new byte[32];
        new SecureRandom().nextBytes(random2);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(random1, "HmacSHA256"));
        Cipher signer = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        signer.init(Cipher.ENCRYPT_MODE, controllerKey);
        SignalMessage response = answer(challenge, NegotiationCode.RESPONSE);
        response.addParameter(new SignalParameter<>("DS_CC_RAND", raw(random2)));
        response.addParameter(new SignalParameter<>("DS_CC_SCHALRESP", raw(signer.doFinal(mac.doFinal(random2)))));
        client.send(response);

        SignalMessage result = client.nextSignal();
        assertEquals(SignalCode.NEG_REQ, result.signalCode);
        byte[] seed = decrypt(rawBytes(result, "DS_CC_EMSSSD"));
        SignalMessage commit = answer(result, NegotiationCode.COMMIT);
        commit.addParameter(new SignalParameter<>("DM_CC_MSSSD", raw(seed)));
        client.send(commit);
    }

    private static SignalMessage answer(SignalMessage request, NegotiationCode code) {
        SignalMessage ack = SignalMessage.CreateResponseFrom(request, ToolController.CONTROLLER_MODULE);
        ack.signalCode = SignalCode.ACK;
        ack.addParameter(new SignalParameter<>("NEGOTIATECODE", new UINT_8(NegotiationCode.getByteValue(code))));
        return ack;
    }

    @SuppressWarnings("unchecked")
    private static byte[] rawBytes(SignalMessage message, String name) throws Exception {
        return ((SignalParameter<ARRAY_RAWBYTE>) message.getParameter(name)).value.getData();
    }

    private static ARRAY_RAWBYTE raw(byte[] bytes) {
        ARRAY_RAWBYTE value = new ARRAY_RAWBYTE();
        value.setData(bytes);
        return value;
    }

    private byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(OAEP);
        cipher.init(Cipher.DECRYPT_MODE, controllerKey);
        return cipher.doFinal(data);
    }

    /** The controller's certificate in the app's store (opened once a process with the first caller's context). */
    private void trustController() throws Exception {
        Field store = ApCertHelper.class.getDeclaredField("ourInstance");
        store.setAccessible(true);
        store.set(null, null);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("controller.p12"), "controller".toCharArray());
        controllerKey = (PrivateKey) keys.getKey("controller", "controller".toCharArray());
        ApCertHelper.getInstance(RuntimeEnvironment.getApplication())
                .putCertificate(PKOID, PKOI, (X509Certificate) keys.getCertificate("controller"));
    }
}
