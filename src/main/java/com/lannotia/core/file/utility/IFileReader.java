package com.lannotia.core.file.utility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFileReader extends IInterface{
    public byte[] read() throws RemoteException;
    public long getReadPosition() throws RemoteException;
    public void initialize() throws RemoteException;
    public void terminate() throws RemoteException;
    public static abstract class Stub extends Binder implements IFileReader {
        private static final String DESCRIPTOR = "com.lannotia.core.file.utility.IFileReader";
        static final int TRANSACTION_initialize = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_read = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getReadPosition = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_terminate = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IFileReader asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFileReader))) {
                return ((IFileReader) iin);
            }
            return new IFileReader.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_initialize:{
                data.enforceInterface(DESCRIPTOR);
                this.initialize();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_read: {
                data.enforceInterface(DESCRIPTOR);
                byte[] bytesRead = this.read();
                reply.writeNoException();
                reply.writeByteArray(bytesRead);
                return true;
            }
            case TRANSACTION_getReadPosition: {
                data.enforceInterface(DESCRIPTOR);
                long readPosition = this.getReadPosition();
                reply.writeNoException();
                reply.writeLong(readPosition);
                return true;
            }
            case TRANSACTION_terminate:{
                data.enforceInterface(DESCRIPTOR);
                this.terminate();
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFileReader {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void initialize() throws RemoteException {
                call(Stub.TRANSACTION_initialize);
            }

            @Override
            public byte[] read() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_read, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getReadPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getReadPosition, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void terminate() throws RemoteException {
                call(Stub.TRANSACTION_terminate);
            }

            private void call(int transaction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(transaction, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
