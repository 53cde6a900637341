package com.lannotia.tools;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lannotia.diagnostics.Diagnostics;
import com.lannotia.messages.ToolMessages;
import com.lannotia.messages.signal.SignalMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A client of the Diagnostics tool service, as a bound app is: binds it through IToolBinder, hands
 * its reply Messenger and collects what comes back.
 */
class ToolClient {
    final IToolBinder binder;
    final Messenger hub;
    private final HandlerThread thread = new HandlerThread("tool-client");
    private final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    ToolClient() throws RemoteException {
        Diagnostics service = Robolectric.buildService(Diagnostics.class).create().get();
        binder = IToolBinder.Stub.asInterface(
                service.onBind(new Intent(RuntimeEnvironment.getApplication(), Diagnostics.class)));
        thread.start();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                inbox.add(copy);
            }
        };
        hub = binder.getMessenger(Diagnostics.MODULE_ID, new Messenger(handler));
    }

    Message next() throws InterruptedException {
        Message message = inbox.poll(15, TimeUnit.SECONDS);
        if (message == null) {
            throw new AssertionError("no reply from the tool service");
        }
        return message;
    }

    /** The next signal message, skipping bearer messages. */
    SignalMessage nextSignal() throws InterruptedException {
        while (true) {
            Message message = next();
            if (message.what == ToolMessages.SIGNAL_MSG) {
                return message.getData().getParcelable(ToolMessages.TOOL_MSG_ARG_SIGNAL_MESSAGE);
            }
        }
    }

    void send(SignalMessage signal) throws RemoteException {
        hub.send(ToolMessages.createToolMessage(signal));
    }

    void close() throws RemoteException {
        binder.removeMessenger(Diagnostics.MODULE_ID);
        thread.quitSafely();
    }
}
