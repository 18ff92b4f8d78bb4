/*
 * Defines a Binder interface with four calls (start and stop discovery, read an int status, fetch
 * a list of strings), together with both marshalling halves. A caller gets an instance through
 * Stub.asInterface. Across processes, each call goes through Proxy, which writes the interface
 * token and the arguments into a Parcel and transacts with a numeric code. The remote
 * Stub.onTransact checks the token, calls the concrete implementation, and writes the exception
 * header before any return value. Both sides must agree on the descriptor string, the four codes
 * and the order of fields in each Parcel.
 */
package com.brimenix.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IPaxWifiDetectService extends IInterface {

    void startDiscover(IProbeListener callback) throws RemoteException;

    void stopDiscover() throws RemoteException;

    int getStatus() throws RemoteException;

    List<String> getResults() throws RemoteException;

    abstract class Stub extends Binder implements IPaxWifiDetectService {

        private static final String DESCRIPTOR = "com.brimenix.os.IPaxWifiDetectService";

        /**
         * These codes must match between Proxy and onTransact; renumbering only one side would
         * dispatch calls to the wrong method.
         */
        static final int TRANSACTION_startDiscover = 1;
        static final int TRANSACTION_stopDiscover  = 2;
        static final int TRANSACTION_getStatus     = 3;
        static final int TRANSACTION_getResults    = 4;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
         * returns it directly instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy that sends each call through transact.
         */
        public static IPaxWifiDetectService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPaxWifiDetectService)
                return (IPaxWifiDetectService) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() { return this; }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, so the other side can check which
                // interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_startDiscover: {
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR, so a
                    // call built for another interface never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the caller becomes a null callback here, because
                    // asInterface returns null for null.
                    IProbeListener cb = IProbeListener.Stub.asInterface(data.readStrongBinder());
                    startDiscover(cb);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_stopDiscover:
                    data.enforceInterface(DESCRIPTOR);
                    stopDiscover();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int status = getStatus();
                    // The exception header must come before the result, because Proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                }

                case TRANSACTION_getResults: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> results = getResults();
                    reply.writeNoException();
                    reply.writeStringList(results);
                    return true;
                }
            }
            // Unrecognised codes fall back to Binder's default handling, which calls none of the
            // four methods.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPaxWifiDetectService {
            private IBinder mRemote;
            Proxy(IBinder remote) { mRemote = remote; }
            public IBinder asBinder() { return mRemote; }
            public String getInterfaceDescriptor() { return DESCRIPTOR; }

            @Override
            public void startDiscover(IProbeListener callback) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends a null binder when no callback is given; writing the token before the
                    // binder matches the order in which onTransact reads them.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_startDiscover, _data, _reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply; this must
                    // run before any result is read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopDiscover() throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopDiscover, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Initialised only so the variable is definitely assigned; if transact or
                // readException throws, the exception propagates and this 0 is never returned.
                int _result   = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<String> getResults() throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getResults, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new ArrayList from the reply before finally recycles it; a null
                    // list written by the remote side comes back as null.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
