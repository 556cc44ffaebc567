/*
 * Binder IPC contract in the AIDL style for a key-value and state service. Stub.asInterface turns
 * an IBinder into an IAnalyticsCore: either the in-process object, or a Proxy that packs each call
 * into a Parcel. Each Parcel carries the interface token, then the arguments, under a fixed
 * transaction code. On the serving side, Stub.onTransact reads the same code and arguments in the
 * same order, calls the matching method and writes the reply. Proxy and onTransact must agree on
 * every code, on argument order and on how each type is encoded, or calls reach the wrong method
 * or misread their data.
 */
package com.miui.analytics.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAnalyticsCore extends IInterface {

    /**
     * A service subclasses Stub to implement the nine methods; onTransact routes incoming
     * transactions to them.
     */
    abstract class Stub extends Binder implements IAnalyticsCore {

        /**
         * The client-side wrapper. Each method obtains two pooled Parcels, writes the token and
         * its arguments, and calls transact synchronously with flags 0. It then rethrows any
         * remote exception, reads the result, and recycles both Parcels in finally, so they return
         * to the pool even when transact or readException throws.
         */
        private static class Proxy implements IAnalyticsCore {

            /**
             * The binder that all calls go through; asBinder hands it back unchanged.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token must equal the descriptor that onTransact checks with
                    // enforceInterface; on a mismatch the serving side throws SecurityException
                    // instead of running the call.
                    data.writeInterfaceToken("com.miui.analytics.ICore");
                    // Code 2 is dispatched to getDeviceId by onTransact.
                    remote.transact(2, data, reply, 0);
                    // The reply starts with an exception header written by writeNoException or by
                    // a failure. It must be read before the result, which follows it.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeKey(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.miui.analytics.ICore");
                    // onTransact case 9 reads exactly one string, the key.
                    data.writeString(key);
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void putValue(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.miui.analytics.ICore");
                    // Key then value. Case 7 reads them in this order, so swapping these writes
                    // would swap the arguments at the service.
                    data.writeString(key);
                    data.writeString(value);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasValue(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                // Declared outside try so it can be returned after finally has recycled the
                // parcels.
                boolean result;

                try {
                    data.writeInterfaceToken("com.miui.analytics.ICore");
                    data.writeString(key);
                    data.writeString(value);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                    // The boolean travels as an int: case 8 writes 1 or 0, and any nonzero value
                    // reads as true.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getValue(String key, String defaultValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.miui.analytics.ICore");
                    data.writeString(key);
                    data.writeString(defaultValue);
                    // defaultValue is sent to the service rather than applied here; whatever
                    // string the service writes back is returned.
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUserId(String userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.miui.analytics.ICore");
                    data.writeString(userId);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.miui.analytics.ICore");
                    // Code 1 carries no arguments beyond the token; the reply is a single int.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.miui.analytics.ICore");
                    // Encoded as 1 or 0; case 4 decodes with != 0.
                    data.writeInt(enable ? 1 : 0);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFilters(String[] filters) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.miui.analytics.ICore");
                    // writeStringArray writes the length and then each element. A null array is
                    // written with length -1, and createStringArray on the serving side turns that
                    // back into null.
                    data.writeStringArray(filters);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Null in gives null out. queryLocalInterface returns a non-null object when the binder
         * lives in this process and was attached under this descriptor; calls then go straight to
         * it with no marshalling. Any other binder is wrapped in a Proxy.
         */
        public static IAnalyticsCore asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.miui.analytics.ICore");
                return iin != null && iin instanceof IAnalyticsCore ? (IAnalyticsCore) iin : new Proxy(obj);
            }
        }

        /**
         * Each numbered case checks the token first, reads the arguments in the order Proxy wrote
         * them, and calls the method. It then writes the no-exception header and then any result,
         * and returns true to mark the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.miui.analytics.ICore");
                    int state = getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case 2:
                    data.enforceInterface("com.miui.analytics.ICore");
                    String deviceId = getDeviceId();
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                case 3:
                    data.enforceInterface("com.miui.analytics.ICore");
                    // Java evaluates arguments left to right, so the first read string is the key
                    // and the second is defaultValue, matching Proxy's write order.
                    String value = getValue(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                case 4:
                    data.enforceInterface("com.miui.analytics.ICore");
                    setEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.miui.analytics.ICore");
                    setUserId(data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.miui.analytics.ICore");
                    // createStringArray reads the length and elements written by writeStringArray,
                    // giving null for length -1.
                    setFilters(data.createStringArray());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.miui.analytics.ICore");
                    putValue(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.miui.analytics.ICore");
                    boolean result = hasValue(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 9:
                    data.enforceInterface("com.miui.analytics.ICore");
                    removeKey(data.readString());
                    reply.writeNoException();
                    return true;
                // Binder's descriptor query. It replies with the descriptor only and skips
                // enforceInterface, since the caller may not know the token yet.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.miui.analytics.ICore");
                    return true;
                default:
                    // Codes outside 1–9 go to Binder's default handling, which covers its standard
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Declaration order does not set transaction codes. Each code is the constant hard-coded in
     * both Proxy and onTransact; for example, getState is 1, getValue 3 and setUserId 5.
     */
    int getState() throws RemoteException;

    String getValue(String key, String defaultValue) throws RemoteException;

    void setUserId(String userId) throws RemoteException;

    void setEnabled(boolean enable) throws RemoteException;

    void setFilters(String[] filters) throws RemoteException;

    String getDeviceId() throws RemoteException;

    void removeKey(String key) throws RemoteException;

    void putValue(String key, String value) throws RemoteException;

    boolean hasValue(String key, String value) throws RemoteException;
}
