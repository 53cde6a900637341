/*
 * Binder interface with no methods of its own. Stub registers itself under DESCRIPTOR, so callers
 * in the same process get the object back directly, while remote callers get a Proxy wrapping the
 * IBinder. Only the descriptor query is answered; every other code falls to Binder's default
 * handling.
 */
package com.lannotia.smartcare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRangerService extends IInterface {
  /** Local-side IPC implementation stub class. */
  public abstract static class Stub extends Binder implements IRangerService {
    private static final String DESCRIPTOR = "com.lannotia.smartcare.IRangerService";
    /** Construct the stub at attach it to the interface. */
    public Stub() {
      // Registering here is what lets queryLocalInterface in asInterface find this stub without
      // building a proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.lannotia.smartcare.IRangerService interface,
     * generating a proxy if needed.
     */
    public static IRangerService asInterface(IBinder obj) {
      if ((obj==null)) {
        return null;
      }
      // A non-null local interface means the binder lives in this process, so the object itself is
      // returned instead of a Proxy.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IRangerService))) {
        return ((IRangerService)iin);
      }
      return new Proxy(obj);
    }
    @Override public IBinder asBinder() {
      return this;
    }
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          // Writing the descriptor lets a client confirm which interface the binder implements.
          reply.writeString(DESCRIPTOR);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements IRangerService {
      private IBinder mRemote;
      Proxy(IBinder remote) {
        mRemote = remote;
      }
      @Override public IBinder asBinder() {
        return mRemote;
      }
      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
    }
  }
}
