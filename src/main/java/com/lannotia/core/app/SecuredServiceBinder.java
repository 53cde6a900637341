/*
 * Binder stub that hands out Messengers to callers running under this process's uid and tracks
 * their reply handlers. Subclasses build each Messenger and react when a client, or the last
 * client, goes away.
 */
package com.lannotia.core.app;

import android.content.Context;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import com.lannotia.core.utils.StringUtils;

import java.util.HashMap;

public abstract class SecuredServiceBinder extends ICoreBinder.Stub {

    private Context mContext = null;

    private HashMap<String, Messenger> mClients = new HashMap<>();

    public SecuredServiceBinder(Context context) {
        mContext = context;
    }

    @Override
    public Messenger getMessenger(Messenger replyHandler) throws RemoteException {
        // Throws SecurityException for any caller with a different uid. Otherwise the key is this
        // app's own package name, so every caller shares one map entry and a later call replaces
        // the stored reply handler.
        String packageName = checkAuthorised();

        if (StringUtils.isValid(packageName)) {
            Messenger messenger = createMessenger(packageName, replyHandler);
            if (messenger != null) {
                mClients.put(packageName, replyHandler);
                return messenger;
            }
        }
        return null;
    }

    @Override
    public void removeMessenger() {
        String packageName = checkAuthorised();

        if (StringUtils.isValid(packageName) && mClients.containsKey(packageName)) {
            mClients.remove(packageName);
            onClientDisconnected(packageName);
        }
        // Runs even when nothing was removed, so a call with no clients still reports all clients
        // disconnected.
        if (mClients.isEmpty()) {
            onAllClientDisconnected();
        }
    }

    private String checkAuthorised() {
        if (getCallingUid() != Process.myUid()) {
            throw new SecurityException();
        }

        return mContext.getPackageName();
    }

    public int connectedClientsCount() {
        return mClients.size();
    }

    protected abstract Messenger createMessenger (String packageName, Messenger replyHandler);

    protected abstract void onAllClientDisconnected();

    protected abstract void onClientDisconnected(String clientId);

}
