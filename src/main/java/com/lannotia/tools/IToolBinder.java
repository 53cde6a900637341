package com.lannotia.tools;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of a ToolService: a client hands its reply Messenger for a module id and gets the
 * Messenger of that module's ToolHub.
 */
public interface IToolBinder extends IInterface {
    public Messenger getMessenger(int moduleId, Messenger replyTo) throws RemoteException;
    public void removeMessenger(int moduleId) throws RemoteException;

    public static abstract class Stub extends Binder implements IToolBinder {
        private static final String DESCRIPTOR = "com.lannotia.tools.IToolBinder";
        static final int TRANSACTION_getMessenger = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeMessenger = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IToolBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IToolBinder) {
                return (IToolBinder) iin;
            }
            return new IToolBinder.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getMessenger: {
                data.enforceInterface(DESCRIPTOR);
                int moduleId = data.readInt();
                Messenger replyTo = Messenger.readMessengerOrNullFromParcel(data);
                Messenger result = this.getMessenger(moduleId, replyTo);
                reply.writeNoException();
                Messenger.writeMessengerOrNullToParcel(result, reply);
                return true;
            }
            case TRANSACTION_removeMessenger: {
                data.enforceInterface(DESCRIPTOR);
                this.removeMessenger(data.readInt());
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IToolBinder {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Messenger getMessenger(int moduleId, Messenger replyTo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(moduleId);
                    Messenger.writeMessengerOrNullToParcel(replyTo, _data);
                    mRemote.transact(Stub.TRANSACTION_getMessenger, _data, _reply, 0);
                    _reply.readException();
                    return Messenger.readMessengerOrNullFromParcel(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeMessenger(int moduleId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(moduleId);
                    mRemote.transact(Stub.TRANSACTION_removeMessenger, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
