/*
 * Defines a Binder IPC contract with four calls and the client and service glue for it.
 * asInterface turns an IBinder into the interface: it returns the local object when the service
 * lives in the same process, and otherwise wraps the binder in a Proxy. Each Proxy method writes
 * the descriptor token and any arguments into a Parcel, sends them with a transaction code, then
 * reads an exception marker and the result. Stub.onTransact checks the token, dispatches on the
 * code to the implementing methods, and writes the reply in the order the Proxy reads it. Booleans
 * travel as ints, where 0 is false and anything else is true.
 */
package com.lannotia.core.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApListenerBinder extends IInterface {
	public abstract static class Stub extends Binder implements
			IApListenerBinder {
		private static final String DESCRIPTOR = "com.lannotia.core.interfaces.IApListenerBinder";

		/**
		 * Proxy and onTransact must agree on these codes: isConnected is FIRST_CALL_TRANSACTION,
		 * connect +1, getConnectionStatus +2 and autoConnect +3. Changing one breaks peers built
		 * with the old values.
		 */
		static final int TRANSACTION_autoConnect = (IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_connect = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_getConnectionStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION;

		private static class Proxy implements IApListenerBinder {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public boolean autoConnect() throws RemoteException {
				boolean result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Flags 0 make a blocking call that waits for the reply parcel.
					mRemote.transact(Stub.TRANSACTION_autoConnect, data,
							reply, 0);
					// Rethrows any exception the service wrote. It must run before the result is
					// read, because the stub writes its no-exception marker ahead of the value.
					reply.readException();
					if (reply.readInt() != 0) {
						result = true;
					} else {
						result = false;
					}
					return result;
				} finally {
					// Parcels go back to the pool on every path, including when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			public void connect(String sessionHandle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// The handle follows the token, which is the order onTransact reads it with
					// readString.
					data.writeString(sessionHandle);
					mRemote.transact(Stub.TRANSACTION_connect, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return Stub.DESCRIPTOR;
			}

			public int getConnectionStatus() throws RemoteException {
				int result = 0;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getConnectionStatus,
							data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public boolean isConnected() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isConnected, data,
							reply, 0);
					reply.readException();
					return reply.readInt() == 0 ? false : true;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub() {
			// Registering this object lets queryLocalInterface in asInterface return it directly
			// for in-process callers, so no parceling happens.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder whose local interface is missing or of another type
		 * is wrapped in a Proxy.
		 */
		public static IApListenerBinder asInterface(IBinder obj) {
			IApListenerBinder resultProxy = null;
			if (obj == null) {
				resultProxy = null;
			} else {
				IInterface localIInterface = obj.queryLocalInterface(DESCRIPTOR);
				if ((localIInterface != null)
						&& ((localIInterface instanceof IApListenerBinder))) {
					resultProxy = (IApListenerBinder) localIInterface;
				} else {
					resultProxy = new Proxy(obj);
				}
			}
			return resultProxy;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without any token check.
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isConnected:
				// Rejects parcels whose interface token differs from DESCRIPTOR before the
				// implementation runs.
				data.enforceInterface(DESCRIPTOR);
				boolean connected = isConnected();
				reply.writeNoException();
				reply.writeInt((connected) ? 1 : 0);
				return true;
			case TRANSACTION_connect:
				data.enforceInterface(DESCRIPTOR);
				String msg = data.readString();
				connect(msg);
				reply.writeNoException();
				return true;
			case TRANSACTION_getConnectionStatus:
				data.enforceInterface(DESCRIPTOR);
				int connStatus = getConnectionStatus();
				reply.writeNoException();
				reply.writeInt(connStatus);
				return true;
			case TRANSACTION_autoConnect:
				data.enforceInterface(DESCRIPTOR);
				boolean autoConnStatus = autoConnect();
				reply.writeNoException();
				reply.writeInt((autoConnStatus) ? 1 : 0);
				return true;
			}
			// Codes not handled here fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	public boolean autoConnect() throws RemoteException;

	public void connect(String sessionHandle) throws RemoteException;

	public int getConnectionStatus() throws RemoteException;

	public boolean isConnected() throws RemoteException;
}
