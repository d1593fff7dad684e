/*
 * Defines a Binder interface for a board service with six calls: enable by id, connect to a serial
 * path, and read a count, a mode, a version string and an array of doubles. Stub receives incoming
 * transactions and sends each code to the matching abstract method, which a subclass must supply.
 * Proxy runs on the caller's side and turns each method into a transaction carrying that same
 * code. Both sides must write and read the descriptor token, the arguments and the result in the
 * same order, because a Parcel carries values by position, not by name.
 */
package com.garnovex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BoardControlManager extends IInterface {

    abstract class Stub extends Binder implements BoardControlManager
    {
        /**
         * Returns null for a null binder. If queryLocalInterface yields an object that already
         * implements this interface, that object is returned and called directly, with no parcels.
         * Otherwise the binder is wrapped in a Proxy that marshals every call.
         */
        public static BoardControlManager asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface iin = b.queryLocalInterface("com.garnovex.IBoardControlManager");
            if (iin != null && iin instanceof BoardControlManager) {
                return (BoardControlManager)iin;
            }

            return new Proxy(b);
        }

        /**
         * Codes are fixed by hand and must match the Proxy: 1 setEnabled, 2 getBoardCount, 3
         * getBoardValues, 4 getBoardVersion, 5 connect, 6 getBoardMode.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers a descriptor query with the same token string that every call below
                // checks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.garnovex.IBoardControlManager");
                    return true;
                }

                case 1: {
                    // enforceInterface reads the token the Proxy wrote first and rejects the call
                    // if it differs, so it must come before any argument is read.
                    data.enforceInterface("com.garnovex.IBoardControlManager");
                    boolean _result = this.setEnabled(data.readInt());
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    // Booleans travel as ints: true becomes 1 and false becomes 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.garnovex.IBoardControlManager");
                    int count = this.getBoardCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                }

                case 3: {
                    data.enforceInterface("com.garnovex.IBoardControlManager");
                    double[] array = this.getBoardValues();
                    reply.writeNoException();
                    // A null array is written as a negative length, and createDoubleArray on the
                    // Proxy side turns that back into null.
                    reply.writeDoubleArray(array);
                    return true;
                }

                case 4: {
                    data.enforceInterface("com.garnovex.IBoardControlManager");
                    String version = this.getBoardVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                }

                case 5: {
                    data.enforceInterface("com.garnovex.IBoardControlManager");
                    String serialPath = data.readString();
                    boolean connected = this.connect(serialPath);
                    reply.writeNoException();
                    reply.writeInt(connected ? 1:0);
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.garnovex.IBoardControlManager");
                    int mode = this.getBoardMode();
                    reply.writeNoException();
                    reply.writeInt(mode);
                    return true;
                }
            }
            // Any other code falls to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side stub: each method obtains two parcels, writes the token and arguments, makes
         * a blocking call, and recycles both parcels in finally whether the call succeeds or
         * throws.
         */
        private static class Proxy implements BoardControlManager
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public int getBoardCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garnovex.IBoardControlManager");

                    // Flags of 0 make this a two-way call, so transact waits until the reply
                    // parcel is filled.
                    mRemote.transact(2, data, reply, 0);
                    // Rethrows an exception the remote side wrote in place of the no-exception
                    // marker, before the missing result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setEnabled(int id)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garnovex.IBoardControlManager");
                    data.writeInt(id);
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true, so the Stub's 1/0 encoding round-trips.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean connect(String serialPath)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Only reached with a real value when the call succeeds; a thrown exception leaves
                // the method before the return.
                boolean state = false;
                try {
                    data.writeInterfaceToken("com.garnovex.IBoardControlManager");
                    data.writeString(serialPath);
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    state = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return state;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not a local object.
                return mRemote;
            }

            @Override
            public double[] getBoardValues() throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garnovex.IBoardControlManager");

                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    // Returns null when the remote returned a null array.
                    return reply.createDoubleArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getBoardVersion()throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garnovex.IBoardControlManager");

                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getBoardMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garnovex.IBoardControlManager");
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The order of these declarations does not set transaction codes; the numbers live only in
     * onTransact and the Proxy.
     */
    boolean setEnabled(int id)
            throws RemoteException;

    boolean connect(String serialPath) throws RemoteException;

    double[] getBoardValues()throws RemoteException;

    String getBoardVersion()throws RemoteException;

    int getBoardCount() throws RemoteException;

    int getBoardMode() throws RemoteException;
}
