package com.lannotia.diagnostics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.ExecutionPolicy;

/**
 * Binder interface of DiagnosticsEngine, which runs in its own process. Written by hand in the
 * form the aidl tool gives.
 */
public interface IDiagnosticsEngine extends IInterface {

  int createAgent(String caseId, String node, String agent, ExecutionPolicy policy, DataRecord args) throws RemoteException;

  int execAgent(int correlationId, String context) throws RemoteException;

  void register(IStateChangeListener stateListener) throws RemoteException;

  int closeCase(String caseId) throws RemoteException;

  int getStatus(String caseId, String correlationCtx) throws RemoteException;

  void abort(String caseId, String correlationCtx) throws RemoteException;

  /** Local-side IPC implementation stub class. */
  public abstract static class Stub extends Binder implements IDiagnosticsEngine {
    private static final String DESCRIPTOR = "com.lannotia.diagnostics.IDiagnosticsEngine";
    static final int TRANSACTION_createAgent = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_execAgent = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_closeCase = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_abort = IBinder.FIRST_CALL_TRANSACTION + 5;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * In the same process the Stub itself comes back; otherwise a Proxy wraps the remote binder.
     */
    public static IDiagnosticsEngine asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof IDiagnosticsEngine) {
        return (IDiagnosticsEngine) iin;
      }
      return new Proxy(obj);
    }

    @Override public IBinder asBinder() {
      return this;
    }

    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if (code < TRANSACTION_createAgent || code > TRANSACTION_abort) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      int result = 0;
      switch (code) {
        case TRANSACTION_createAgent: {
          String caseId = data.readString();
          String node = data.readString();
          String agent = data.readString();
          ExecutionPolicy policy = data.readInt() != 0 ? ExecutionPolicy.CREATOR.createFromParcel(data) : null;
          DataRecord args = data.readInt() != 0 ? DataRecord.CREATOR.createFromParcel(data) : null;
          result = createAgent(caseId, node, agent, policy, args);
          break;
        }
        case TRANSACTION_execAgent:
          result = execAgent(data.readInt(), data.readString());
          break;
        case TRANSACTION_register:
          register(IStateChangeListener.Stub.asInterface(data.readStrongBinder()));
          break;
        case TRANSACTION_closeCase:
          result = closeCase(data.readString());
          break;
        case TRANSACTION_getStatus:
          result = getStatus(data.readString(), data.readString());
          break;
        case TRANSACTION_abort:
          abort(data.readString(), data.readString());
          break;
      }
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }

    private static class Proxy implements IDiagnosticsEngine {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override public IBinder asBinder() {
        return mRemote;
      }

      private Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
      }

      /**
       * Sends the call and reads back the int every reply carries (0 for the void methods).
       */
      private int call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          mRemote.transact(code, data, reply, 0);
          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      private static void writeParcelable(Parcel data, android.os.Parcelable value) {
        if (value != null) {
          data.writeInt(1);
          value.writeToParcel(data, 0);
        } else {
          data.writeInt(0);
        }
      }

      @Override public int createAgent(String caseId, String node, String agent, ExecutionPolicy policy, DataRecord args) throws RemoteException {
        Parcel data = begin();
        data.writeString(caseId);
        data.writeString(node);
        data.writeString(agent);
        writeParcelable(data, policy);
        writeParcelable(data, args);
        return call(TRANSACTION_createAgent, data);
      }

      @Override public int execAgent(int correlationId, String context) throws RemoteException {
        Parcel data = begin();
        data.writeInt(correlationId);
        data.writeString(context);
        return call(TRANSACTION_execAgent, data);
      }

      @Override public void register(IStateChangeListener stateListener) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(stateListener != null ? stateListener.asBinder() : null);
        call(TRANSACTION_register, data);
      }

      @Override public int closeCase(String caseId) throws RemoteException {
        Parcel data = begin();
        data.writeString(caseId);
        return call(TRANSACTION_closeCase, data);
      }

      @Override public int getStatus(String caseId, String correlationCtx) throws RemoteException {
        Parcel data = begin();
        data.writeString(caseId);
        data.writeString(correlationCtx);
        return call(TRANSACTION_getStatus, data);
      }

      @Override public void abort(String caseId, String correlationCtx) throws RemoteException {
        Parcel data = begin();
        data.writeString(caseId);
        data.writeString(correlationCtx);
        call(TRANSACTION_abort, data);
      }
    }
  }
}
