/*
 * Binder IPC contract for the cash drawer service, with two calls, open and getCashDrawerInfo,
 * each answering with a ServiceResult. Stub is the service side: onTransact checks the interface
 * token, runs the matching method and writes the result into the reply. Proxy is the client side:
 * it writes the token, sends the transaction code and reads the result back in the same layout.
 * Both sides depend on the shared descriptor and transaction codes, and a process-wide default
 * implementation can take over calls the remote side does not handle.
 */
package com.alnolix.sdk.device.accessories.cashdrawer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;

/**
 * IPC interface
 */
public interface CashDrawerInterface extends IInterface {
    ServiceResult open() throws RemoteException;

    ServiceResult getCashDrawerInfo() throws  RemoteException;


    abstract class Stub extends Binder implements CashDrawerInterface {
        private static final String DESCRIPTOR = "com.alnolix.sdk.device.accessories.cashdrawer.CashDrawerInterface";

        // Transaction IDs
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * The codes count up from FIRST_CALL_TRANSACTION in declaration order; a client and a
         * service that disagree on them would run the wrong method.
         */
        static final int TRANSACTION_getCashDrawerInfo = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // callers in the same process skip Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local and
         * implements this interface, and otherwise a Proxy that marshals each call.
         */
        public static CashDrawerInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof CashDrawerInterface) {
                return (CashDrawerInterface) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Set the global default implementation of an AIDL interface.
         */
        public static boolean setDefaultImpl(CashDrawerInterface impl) {
            // The default can be set only once; any later call throws, even with null. A null
            // argument while unset returns false and leaves it unset.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Return the global default implementation instance
         */
        public static CashDrawerInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the standard descriptor query, answered with the
                // descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_open: {
                    // Rejects the call unless the incoming parcel starts with the same descriptor
                    // token that Proxy writes.
                    data.enforceInterface(DESCRIPTOR);

                    ServiceResult _result = this.open();
                    reply.writeNoException();
                    // Reply layout after the no-exception header is int 1 followed by the
                    // ServiceResult, or int 0 for a null result; the flag 1 given to writeToParcel
                    // marks it as a return value.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getCashDrawerInfo: {
                    data.enforceInterface(DESCRIPTOR);

                    ServiceResult _result = this.getCashDrawerInfo();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else reply.writeInt(0);
                    return true;
                }
                default: {
                    // Any other code goes to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements CashDrawerInterface {
            /**
             * Process-wide fallback set through Stub.setDefaultImpl and shared by every Proxy.
             */
            public static CashDrawerInterface sDefaultImpl;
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
            public ServiceResult open() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResult _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default is set, the call is passed to the default
                    // implementation.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {

                        return Stub.getDefaultImpl().open();
                    }

                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    _reply.readException();

                    // A non-zero flag means a ServiceResult follows; zero gives a null result.
                    if ((0 != _reply.readInt())) {
                        _result = ServiceResult.CREATOR.createFromParcel(_reply);
                    } else _result = null;

                } finally {
                    // Parcels come from a shared pool, so both are recycled on every path,
                    // including the default-implementation return and thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ServiceResult getCashDrawerInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResult _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same marshalling as open; only the transaction code differs.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCashDrawerInfo, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCashDrawerInfo();
                    }
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = ServiceResult.CREATOR.createFromParcel(_reply);
                    } else _result = null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }


    }

    /**
     * Implementation in which every call returns null and asBinder returns null; it can be passed
     * to setDefaultImpl.
     */
    class Default implements CashDrawerInterface {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public ServiceResult open() throws RemoteException {
            return null;
        }

        @Override
        public ServiceResult getCashDrawerInfo() throws RemoteException {
            return null;
        }
    }
}
