/*
 * Defines a Binder IPC interface for a board control service: the mask angle, server coordinates
 * and data string, sending commands, the data linker type and connecting a Bluetooth device. The
 * nested Stub is extended on the service side and unpacks incoming transactions into calls on the
 * abstract methods. Its Proxy runs on the client side and packs each call into a Parcel sent
 * through the remote IBinder. For a call to decode correctly, both sides must agree on the
 * descriptor, the transaction codes and the exact order in which fields are written and read.
 */
package com.garnovex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBoardControlManager extends IInterface {
	
	public boolean setMaskAngle(int angle) throws RemoteException;
	
	public int getMaskAngle() throws RemoteException;
	
	public double[] getGarnoVexServerCoord() throws RemoteException;
	
	public String getGarnoVexServerDataString() throws RemoteException;
	
	public boolean sendCommandToGarnoVexServer(String commandString) throws RemoteException;
	
	public int getDataLinkerType() throws RemoteException;
	
	public void connectBluetoothDevice(String address, int UARTPortNmber) throws RemoteException;

	public abstract static class Stub extends Binder implements IBoardControlManager {
		
		/**
		 * The Proxy writes this token as the interface header, and onTransact checks it with
		 * enforceInterface, so a caller using a different descriptor is rejected.
		 */
		private static final String DESCRIPTOR = "com.garnovex.IBoardControlManager";
		
		public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
		
		/**
		 * Returns null for a null binder and the local object itself when it lives in this
		 * process, so no parceling is done. Any other binder is wrapped in a Proxy that marshals
		 * every call.
		 */
		public static IBoardControlManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IBoardControlManager) {
				return (IBoardControlManager)iin;
			} else {
				return new IBoardControlManager.Stub.Proxy(obj);
			}
		}
		
		/**
		 * Codes 1 to 7 are sent by the Proxy and matched in onTransact; renumbering only one side
		 * would route calls to the wrong method.
		 */
		static final int TRANSACTION_setMaskAngle = 1;
		
		static final int TRANSACTION_getMaskAngle = 2;
		
		static final int TRANSACTION_getGarnoVexServerCoord = 3;
		
		static final int TRANSACTION_getGarnoVexServerDataString = 4;
		
		static final int TRANSACTION_sendCommandToGarnoVexServer = 5;
		
		static final int TRANSACTION_getDataLinkerType = 6;
		
		static final int TRANSACTION_connectBluetoothDevice = 7;
		

		/**
		 * Each case checks the interface token and reads arguments in the order the Proxy wrote
		 * them. It then calls the implementation and writes the no-exception header before the
		 * result, which the Proxy's readException expects. Booleans travel as int 1 or 0.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				// Answers the framework's descriptor query without enforcing the token.
				reply.writeString(DESCRIPTOR);
				return true;
				
			case TRANSACTION_setMaskAngle:
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.setMaskAngle(data.readInt());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;

			case TRANSACTION_getMaskAngle:
				data.enforceInterface(DESCRIPTOR);
				int maskAngle = getMaskAngle();
				reply.writeNoException();
				reply.writeInt(maskAngle);
				return true;
				
			case TRANSACTION_getGarnoVexServerCoord:
				data.enforceInterface(DESCRIPTOR);
				double[] serverCoord = getGarnoVexServerCoord();
				reply.writeNoException();
				reply.writeDoubleArray(serverCoord);
				return true;


			case TRANSACTION_getGarnoVexServerDataString:
				data.enforceInterface(DESCRIPTOR);
				String serverDataString = getGarnoVexServerDataString();
				reply.writeNoException();
				reply.writeString(serverDataString);
				return true;


			case TRANSACTION_sendCommandToGarnoVexServer:
				data.enforceInterface(DESCRIPTOR);
				// Reuses the result variable declared in the setMaskAngle case, since all cases
				// share one switch scope.
				result = this.sendCommandToGarnoVexServer(data.readString());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
				
			case TRANSACTION_getDataLinkerType:
				data.enforceInterface(DESCRIPTOR);
				int dataLinkerType = this.getDataLinkerType();
				reply.writeNoException();
				reply.writeInt(dataLinkerType);
				return true;


			case TRANSACTION_connectBluetoothDevice:
				data.enforceInterface(DESCRIPTOR);
				// String first, then int, matching the write order in
				// Proxy.connectBluetoothDevice.
				this.connectBluetoothDevice(data.readString(), data.readInt());
				reply.writeNoException();
				return true;

			default:
				break;
			}
			// Unknown codes fall through to Binder's default handling, which returns false for
			// codes it does not recognise.
			return super.onTransact(code, data, reply, flags);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}


		private static class Proxy implements IBoardControlManager {
			
			private IBinder mRemote;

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
			public boolean setMaskAngle(int angle) throws RemoteException {
				// Every proxy method obtains a request and a reply Parcel and recycles both in
				// finally, so they are returned to the pool even when transact throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(angle);
					// Flags 0 makes this a blocking call that waits for the service's reply.
					mRemote.transact(Stub.TRANSACTION_setMaskAngle, _data, _reply, 0);
					// Rethrows any exception the service wrote into the reply before the result is
					// read.
					_reply.readException();
					result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

			@Override
			public int getMaskAngle() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getMaskAngle, _data, _reply, 0);
					_reply.readException();
					result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}


			@Override
			public double[] getGarnoVexServerCoord() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				double[] result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getGarnoVexServerCoord, _data, _reply, 0);
					_reply.readException();
					// A null array written by the service reads back as null here.
					result = _reply.createDoubleArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

			@Override
			public String getGarnoVexServerDataString() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getGarnoVexServerDataString, _data, _reply, 0);
					_reply.readException();
					result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}
			
			@Override
			public boolean sendCommandToGarnoVexServer(String commandString) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(commandString);
					mRemote.transact(Stub.TRANSACTION_sendCommandToGarnoVexServer, _data, _reply, 0);
					_reply.readException();
					result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}
			
			@Override
			public int getDataLinkerType() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDataLinkerType, _data, _reply, 0);
					_reply.readException();
					result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}


			/**
			 * Nothing is returned, but the reply is still awaited so remote exceptions reach the
			 * caller.
			 */
			@Override
			public void connectBluetoothDevice(String BluetoothAddr,
					int UARTPortNmber) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(BluetoothAddr);
					_data.writeInt(UARTPortNmber);
					mRemote.transact(Stub.TRANSACTION_connectBluetoothDevice, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		} //private static class Proxy implements IBoardControlManager {
		
	} //public abstract static class Stub extends Binder implements IBoardControlManager {
}
