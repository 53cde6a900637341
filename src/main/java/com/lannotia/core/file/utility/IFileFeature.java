package com.lannotia.core.file.utility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of FileFeatureService: hands out the reader and the writer of a file (as IFileReader and
 * IFileWriter binders) and keeps their positions.
 */
public interface IFileFeature extends IInterface{
    public IBinder getReader(String filePath) throws RemoteException;
    public IBinder getWriter(String filePath) throws RemoteException;
    public long requestWriteLock(IFileWriter writer) throws RemoteException;
    public long getWritersPosition(String filePath) throws RemoteException;
    public long getReadersPosition(String filePath) throws RemoteException;
    public static abstract class Stub extends Binder implements IFileFeature {
        private static final String DESCRIPTOR = "com.lannotia.core.file.utility.IFileFeature";
        static final int TRANSACTION_getReader = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getWriter = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestWriteLock = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getWritersPosition = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getReadersPosition = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IFileFeature asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFileFeature))) {
                return ((IFileFeature) iin);
            }
            return new IFileFeature.Stub.Proxy(obj);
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
            case TRANSACTION_getReader: {
                data.enforceInterface(DESCRIPTOR);
                IBinder reader = this.getReader(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(reader);
                return true;
            }
            case TRANSACTION_getWriter: {
                data.enforceInterface(DESCRIPTOR);
                IBinder writer = this.getWriter(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(writer);
                return true;
            }
            case TRANSACTION_requestWriteLock: {
                data.enforceInterface(DESCRIPTOR);
                long waitTime = this.requestWriteLock(IFileWriter.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeLong(waitTime);
                return true;
            }
            case TRANSACTION_getWritersPosition: {
                data.enforceInterface(DESCRIPTOR);
                long position = this.getWritersPosition(data.readString());
                reply.writeNoException();
                reply.writeLong(position);
                return true;
            }
            case TRANSACTION_getReadersPosition: {
                data.enforceInterface(DESCRIPTOR);
                long position = this.getReadersPosition(data.readString());
                reply.writeNoException();
                reply.writeLong(position);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFileFeature {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IBinder getReader(String filePath) throws RemoteException {
                return binderCall(Stub.TRANSACTION_getReader, filePath);
            }

            @Override
            public IBinder getWriter(String filePath) throws RemoteException {
                return binderCall(Stub.TRANSACTION_getWriter, filePath);
            }

            @Override
            public long requestWriteLock(IFileWriter writer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(writer != null ? writer.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_requestWriteLock, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getWritersPosition(String filePath) throws RemoteException {
                return longCall(Stub.TRANSACTION_getWritersPosition, filePath);
            }

            @Override
            public long getReadersPosition(String filePath) throws RemoteException {
                return longCall(Stub.TRANSACTION_getReadersPosition, filePath);
            }

            private IBinder binderCall(int transaction, String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    mRemote.transact(transaction, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            private long longCall(int transaction, String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    mRemote.transact(transaction, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
