/*
 * Declares the two basket callbacks as a Binder interface so another process can report them here.
 * A receiver extends Stub, whose onTransact maps each transaction code to onBasketValidated or
 * onBasketCancelled. A sender wraps an IBinder with asInterface and gets either the local object
 * or a Proxy that marshals each call into a Parcel. When the remote side does not handle a code,
 * Proxy reroutes the call to the one process-wide default set through setDefaultImpl.
 */
package com.alnolix.sdk.customerscreen.basket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Internal class use only.
 */
@SuppressWarnings("unused")
public interface BasketValidationListener extends IInterface {
    void onBasketValidated() throws RemoteException;

    void onBasketCancelled() throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, so it has no IPC channel of its own; it
     * can serve as the fallback given to setDefaultImpl.
     */
    class Default implements BasketValidationListener {

        @Override
        public void onBasketValidated() throws RemoteException {
        }

        @Override
        public void onBasketCancelled() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements BasketValidationListener {
        /**
         * Interface token that Proxy writes before each call and onTransact checks with
         * enforceInterface; both processes must use the same string for calls to be accepted.
         */
        private static final String DESCRIPTOR = "com.alnolix.sdk.customerscreen.basket.BasketValidationListener";
        /**
         * Only these numbers cross the process boundary, so both sides must agree that validated
         * is the first call code and cancelled the next one.
         */
        static final int TRANSACTION_onBasketValidated = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onBasketCancelled = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. When the binder lives in this process, queryLocalInterface
         * finds the Stub attached in the constructor and returns it with no marshalling; otherwise
         * a Proxy wraps the binder.
         */
        public static BasketValidationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface == null || !(iInterface instanceof BasketValidationListener)) {
                    return new BasketValidationListener.Stub.Proxy(obj);
                } else {
                    return (BasketValidationListener) iInterface;
                }
            }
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
                case TRANSACTION_onBasketValidated:
                    data.enforceInterface(DESCRIPTOR);
                    this.onBasketValidated();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onBasketCancelled:
                    data.enforceInterface(DESCRIPTOR);
                    this.onBasketCancelled();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements BasketValidationListener {
            /**
             * Process-wide fallback shared by every Proxy, written only through setDefaultImpl.
             */
            public static BasketValidationListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onBasketValidated() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only with a default set, does the call run locally. Otherwise
                    // readException rethrows any exception the remote side put in the reply.
                    if (mRemote.transact(TRANSACTION_onBasketValidated, data, reply, 0)
                            || BasketValidationListener.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    BasketValidationListener.Stub.getDefaultImpl().onBasketValidated();
                } finally {
                    // Both pooled parcels are recycled in finally, so they are returned even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onBasketCancelled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(TRANSACTION_onBasketCancelled, data, reply, 0)
                            || BasketValidationListener.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    BasketValidationListener.Stub.getDefaultImpl().onBasketCancelled();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Succeeds once: after a non-null impl is stored, any further call throws
         * IllegalStateException. A null impl leaves the slot empty and returns false.
         */
        public static boolean setDefaultImpl(BasketValidationListener impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static BasketValidationListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
