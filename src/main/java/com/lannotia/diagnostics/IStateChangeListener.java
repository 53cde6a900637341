package com.lannotia.diagnostics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives agent state changes from DiagnosticsEngine. Written by hand in the form the aidl tool
 * gives, so a listener can live in another process than the engine.
 */
public interface IStateChangeListener extends IInterface {

  void onStateChanged(String caseId, String correlationCtx, int newState, int type) throws RemoteException;

  /** Local-side IPC implementation stub class. */
  public abstract static class Stub extends Binder implements IStateChangeListener {
    private static final String DESCRIPTOR = "com.lannotia.diagnostics.IStateChangeListener";
    static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * In the same process the Stub itself comes back; otherwise a Proxy wraps the remote binder.
     */
    public static IStateChangeListener asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof IStateChangeListener) {
        return (IStateChangeListener) iin;
      }
      return new Proxy(obj);
    }

    @Override public IBinder asBinder() {
      return this;
    }

    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_onStateChanged:
          data.enforceInterface(DESCRIPTOR);
          onStateChanged(data.readString(), data.readString(), data.readInt(), data.readInt());
          reply.writeNoException();
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IStateChangeListener {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override public IBinder asBinder() {
        return mRemote;
      }

      @Override public void onStateChanged(String caseId, String correlationCtx, int newState, int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(caseId);
          data.writeString(correlationCtx);
          data.writeInt(newState);
          data.writeInt(type);
          mRemote.transact(TRANSACTION_onStateChanged, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
