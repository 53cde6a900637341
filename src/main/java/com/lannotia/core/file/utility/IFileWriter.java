/*
 * Binder contract for a file writer, with a Stub that runs calls on the service side and a Proxy
 * that sends them from another process. The Proxy writes the interface token and arguments into a
 * Parcel and calls transact with a code. Stub.onTransact checks the token, calls the matching
 * method on itself and writes the result back. The transaction codes and the order of values
 * written and read must match on both sides, or replies are misread.
 */
package com.lannotia.core.file.utility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFileWriter extends IInterface{
    public boolean write(byte[] str) throws RemoteException;
    public long getWritePosition() throws RemoteException;
    public void initialize() throws RemoteException;
    public void terminate() throws RemoteException;
    public static abstract class Stub extends Binder implements IFileWriter {
        private static final String DESCRIPTOR = "com.lannotia.core.file.utility.IFileWriter";
        /**
         * Codes start at FIRST_CALL_TRANSACTION, and each Proxy method and its onTransact case
         * must use the same one.
         */
        static final int TRANSACTION_initialize = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_write = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getWritePosition = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_terminate = IBinder.FIRST_CALL_TRANSACTION + 3;
        
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object in its own
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.lannotia.core.file.utility.IFileWriter interface,
         * generating a proxy if needed.
         */
        public static IFileWriter asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the local object is returned, and calls are made directly
            // without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFileWriter))) {
                return ((IFileWriter) iin);
            }
            // Otherwise calls cross processes through a Proxy wrapping the remote binder.
            return new IFileWriter.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers descriptor queries so the caller can check which interface this binder
            // implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_initialize:{
                // Throws SecurityException when the token written by the Proxy does not match
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                this.initialize();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_write: {
                data.enforceInterface(DESCRIPTOR);
                byte[] bytesToWrite = data.createByteArray();
                boolean operationSuccess = this.write(bytesToWrite);
                reply.writeNoException();
                // Booleans travel as an int, 1 for true and 0 for false, and the Proxy reads any
                // non-zero value as true.
                reply.writeInt(operationSuccess ? 1 : 0);
                return true;
            }
            case TRANSACTION_getWritePosition: {
                data.enforceInterface(DESCRIPTOR);
                long writePosition = this.getWritePosition();
                reply.writeNoException();
                reply.writeLong(writePosition);
                return true;
            }
            case TRANSACTION_terminate:{
                data.enforceInterface(DESCRIPTOR);
                this.terminate();
                reply.writeNoException();
                return true;
            }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFileWriter {
            private IBinder mRemote;

            /**
             * Holds the remote binder; every method marshals its call into a fresh pair of
             * Parcels.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public void initialize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_initialize, _data, _reply, 0);
                    // Rethrows on this side any exception the service recorded in the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool and are recycled in finally, even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public boolean write(byte[] bytes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, matching createByteArray in the write case.
                    _data.writeByteArray(bytes);
                    mRemote.transact(Stub.TRANSACTION_write, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getWritePosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWritePosition, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, matching writeNoException followed by writeLong on
                    // the service side.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public void terminate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_terminate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
